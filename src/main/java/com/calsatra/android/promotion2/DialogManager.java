/*
 * Builds and shows modal loading dialogs from a single lazily created shared instance. The caller
 * gets the dialog back and is responsible for dismissing it. When a dialog is built as a progress
 * dialog, the manager remembers it until that same dialog is dismissed.
 */
package com.calsatra.android.promotion2;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.R$anim;
import com.base.common.R$drawable;
import com.base.common.R$id;
import com.base.common.R$layout;
import com.base.common.R$style;

public class DialogManager {
    private static DialogManager instance;
    private Dialog currentDialog = null;

    private DialogManager() {}

    /**
     * Double-checked locking, so only the first calls race for the lock and later calls return the
     * existing instance without locking.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public Dialog showDialog(Activity activity, String message, boolean isShowProgress) {
        return buildDialog(activity, message, isShowProgress, null);
    }

    public interface CancelCallback {
        void onCancel();
    }

    public Dialog buildDialog(Activity activity, String message, boolean isShowProgress, CancelCallback cancelCallback) {
        // A null or finishing activity gets no dialog, so callers must handle a null return.
        if (activity == null || activity.isFinishing()) return null;

        View dialogView = LayoutInflater.from(activity).inflate(R$layout.a, null);

        ImageView imageView = dialogView.findViewById(R$id.a);
        imageView.setImageResource(R$drawable.e);

        // The rotate animation is started on the icon before the dialog is shown, so the icon is
        // already spinning when the dialog appears.
        Animation rotate = AnimationUtils.loadAnimation(activity, R$anim.a);
        imageView.startAnimation(rotate);

        TextView tvMessage = dialogView.findViewById(R$id.f);
        tvMessage.setText(message);

        Dialog dialog = new Dialog(activity, R$style.a);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R$drawable.a);
        }

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // The back key cancels the dialog only when a callback exists; without one, the dialog
        // stays up until it is dismissed in code.
        dialog.setCancelable(cancelCallback != null);
        dialog.setOnCancelListener(dialogInterface -> {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
        });

        if (!dialog.isShowing()) {
            // Any exception from show is printed and swallowed, and the dialog is still returned
            // even though it may not be visible.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isShowProgress) {
            currentDialog = dialog;
            dialog.setOnDismissListener(dialogInterface -> {
                // The identity check stops an older progress dialog's dismissal from clearing the
                // reference to a newer one.
                if (currentDialog == dialog) {
                    currentDialog = null;
                }
            });
        }
        return dialog;
    }
}
