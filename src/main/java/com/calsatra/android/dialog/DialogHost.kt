package com.calsatra.android.dialog

import android.app.Dialog
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment

/** An activity that fills in the views of the layout dialogs shown over it once they are created. */
interface DialogHost {
    fun onDialogCreated(dataBinding: ViewDataBinding?, dialog: Dialog, dialogFragment: DialogFragment)
}
