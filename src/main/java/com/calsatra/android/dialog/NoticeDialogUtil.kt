package com.calsatra.android.dialog

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.calsatra.android.tasks.Cancelable

/** The app's notice dialogs. */
object NoticeDialogUtil {

    /**
     * Shows a two-button notice. The second button runs onConfirm and reports execute() to the
     * callback; the first one only reports cancel(). Both close the dialog.
     */
    @JvmStatic
    fun createDialog(
        activity: Activity,
        title: String,
        content: String,
        onConfirm: Runnable?,
        cancelText: String,
        confirmText: String,
        isLongMsg: Boolean,
        callback: Cancelable?,
        cancelable: Boolean,
    ): Dialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(content)
        .setCancelable(cancelable)
        .setNegativeButton(cancelText) { _, _ -> callback?.cancel() }
        .setPositiveButton(confirmText) { _, _ ->
            onConfirm?.run()
            callback?.execute()
        }
        .show()
}
