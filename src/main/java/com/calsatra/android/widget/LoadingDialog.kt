package com.calsatra.android.widget

import android.app.Dialog
import android.content.Context
import com.calsatra.android.R

/** The progress dialog that BaseActivity shows while a screen waits. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.custom_progress_dialog)
    }
}
