/*
 * A periodic BaseTask keyed ctrl_upload_<index> whose first run comes one period after creation.
 * Each run hands the callback its fun ids string as the prekey, and a run without a callback does
 * nothing.
 */
package com.calsatra.android.advctrl;

import android.content.Context;

/** Every interval, asks for the stored records of its fun ids (comma-joined) to be posted. */
public class CtrlUploadTask extends BaseTask {
    private final String funIds;
    private CtrlUploadCallback callback;

    public interface CtrlUploadCallback {
        void onUpload(String prekey);
    }

    /**
     * Two tasks built with the same index share a key, so adding the second to RequestScheduler
     * replaces the first.
     */
    public CtrlUploadTask(Context context, long period, String funIds, int index) {
        init(context, "ctrl_upload_" + index);
        this.funIds = funIds;
        setPeriod(period);
        setNextRunTime(System.currentTimeMillis() + period);
    }

    public void setCallback(CtrlUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (callback != null) {
            callback.onUpload(funIds);
        }
    }
}
