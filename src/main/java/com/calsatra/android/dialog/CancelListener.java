package com.calsatra.android.dialog;

import android.content.DialogInterface;

/**
 * Forwards each dialog cancel to NoticeDialogUtil.dispatchCancel with the dialog.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {

    public CancelListener(NoticeDialogUtil.CancelCallback onCancel) {
    }

    @Override
    public final void onCancel(DialogInterface it) {
        NoticeDialogUtil.dispatchCancel(null, it);
    }
}
