package com.calsatra.android.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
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

    /**
     * A dialog showing layoutId (at the bottom when isBottom), already shown; second is the
     * layout's binding, null for a layout without one.
     */
    @JvmStatic
    fun createBindingDialog(activity: Activity, layoutId: Int, isBottom: Boolean = false): Pair<Dialog, ViewDataBinding?> {
        val result = buildLayoutDialog(activity, layoutId, isBottom)
        result.first.show()
        return result
    }

    /**
     * A layout dialog to show with a fragment manager. Once it is created, the host activity
     * (DialogHost) fills in its views through onDialogCreated.
     */
    @JvmStatic
    fun createDialog(activity: Activity, layoutId: Int, isBottom: Boolean, cancelable: Boolean): DialogFragment? {
        if (activity.isFinishing) return null
        return LayoutDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("layout_id", layoutId)
                putBoolean("is_bottom", isBottom)
            }
            isCancelable = cancelable
        }
    }

    private fun buildLayoutDialog(activity: Activity, layoutId: Int, isBottom: Boolean): Pair<Dialog, ViewDataBinding?> {
        val inflater = LayoutInflater.from(activity)
        val binding: ViewDataBinding? = DataBindingUtil.inflate(inflater, layoutId, null, false)
        val dialog = Dialog(activity)
        dialog.setContentView(binding?.root ?: inflater.inflate(layoutId, null))
        if (isBottom) dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog to binding
    }

    /** The fragment behind createDialog(activity, layoutId, ...). */
    class LayoutDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = requireActivity()
            val args = requireArguments()
            val (dialog, binding) = buildLayoutDialog(activity, args.getInt("layout_id"), args.getBoolean("is_bottom"))
            (activity as? DialogHost)?.onDialogCreated(binding, dialog, this)
            return dialog
        }
    }

    interface ButtonCallback {
        fun onLeft(dialog: Dialog?)
        fun onRight(dialog: Dialog?)
    }

    interface CheckedCallback {
        fun onChecked(isChecked: Boolean)
    }

    /**
     * A notice with a left (negative) and a right (positive) button and an optional check box. The
     * callback decides whether a button closes the dialog; without one, both buttons close it.
     */
    class Builder {
        private var title: String? = null
        private var content: String? = null
        private var leftText: String? = null
        private var rightText: String? = null
        private var leftGone = false
        private var needCheckBox = false
        private var checkBoxText: String? = null
        private var checkedCallback: CheckedCallback? = null
        private var callback: ButtonCallback? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null
        private var cancelable = true

        fun setTitle(title: String?) = apply { this.title = title }
        fun setContent(content: String?) = apply { this.content = content }
        fun setLeft(shown: Boolean) = apply { leftGone = !shown }
        fun setLeftButtonGone(gone: Boolean) = apply { leftGone = gone }
        fun setLeftText(text: String?) = apply { leftText = text }
        fun setRightText(text: String?) = apply { rightText = text }
        fun setNeedCheckBox(need: Boolean) = apply { needCheckBox = need }
        fun setCheckBoxText(text: String?) = apply { checkBoxText = text }
        fun setCheckedCallback(checked: CheckedCallback?) = apply { checkedCallback = checked }
        fun setCallback(buttons: ButtonCallback?) = apply { callback = buttons }
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) = apply { dismissListener = listener }
        fun setCancelable(value: Boolean) = apply { cancelable = value }

        /** Shows the dialog and returns it; null when the activity is finishing. */
        fun show(activity: Activity): Dialog? {
            if (activity.isFinishing) return null
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(rightText, null)
            if (!leftGone) builder.setNegativeButton(leftText, null)
            if (needCheckBox) {
                builder.setView(CheckBox(activity).apply {
                    text = checkBoxText
                    setOnCheckedChangeListener { _, isChecked -> checkedCallback?.onChecked(isChecked) }
                })
            }
            val dialog = builder.create()
            dismissListener?.let { dialog.setOnDismissListener(it) }
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                callback?.onRight(dialog) ?: dialog.dismiss()
            }
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
                callback?.onLeft(dialog) ?: dialog.dismiss()
            }
            return dialog
        }
    }

    /** Told when a notice dialog is cancelled (back key, touch outside). */
    fun interface CancelCallback {
        fun onCancel(dialog: DialogInterface?)
    }

    /** Hands a dialog's cancel to its callback, if it has one. */
    @JvmStatic
    fun dispatchCancel(callback: CancelCallback?, dialog: DialogInterface?) {
        callback?.onCancel(dialog)
    }
}
