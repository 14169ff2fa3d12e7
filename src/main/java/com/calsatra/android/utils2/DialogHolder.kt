package com.calsatra.android.utils2

import androidx.fragment.app.DialogFragment
import java.lang.ref.WeakReference

/** Holds the open "server slow" dialog weakly, so that no second one is shown over it. */
object DialogHolder {
    private var dialogRef: WeakReference<DialogFragment>? = null

    fun setDialogRef(ref: WeakReference<DialogFragment>) {
        dialogRef = ref
    }

    fun isDialogShowing(): Boolean = dialogRef?.get()?.dialog?.isShowing == true
}
