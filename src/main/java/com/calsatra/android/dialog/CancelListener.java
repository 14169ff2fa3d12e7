package com.calsatra.android.dialog;

import android.content.DialogInterface;

/**
 * Forwards each dialog cancel to NoticeDialogUtil.dispatchCancel with its callback and the dialog.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    private final NoticeDialogUtil.CancelCallback onCancel;

    public CancelListener(NoticeDialogUtil.CancelCallback onCancel) {
        this.onCancel = onCancel;
    }

    @Override
    public final void onCancel(DialogInterface it) {
        NoticeDialogUtil.dispatchCancel(onCancel, it);
    }
}
