package com.calsatra.android.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.calsatra.android.R
import com.calsatra.android.widget.LoadingDialog

/** Shows the app's loading dialog with a message. */
class PDUtil private constructor() {

    /** Shows the dialog and returns it; onDismiss runs when the user dismisses it (when cancelable). */
    fun showLoading(activity: Activity, message: String, cancelable: Boolean, onDismiss: () -> Unit): Dialog =
        LoadingDialog(activity).apply {
            findViewById<TextView>(R.id.tv_progress_message)?.text = message
            setCancelable(cancelable)
            setOnCancelListener { onDismiss() }
            show()
        }

    companion object {
        @JvmStatic
        fun create(): PDUtil = PDUtil()
    }
}
