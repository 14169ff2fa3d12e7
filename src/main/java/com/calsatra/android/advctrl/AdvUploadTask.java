/*
 * A periodic BaseTask keyed adv_upload_<index> whose first run comes one period after creation.
 * Each run hands the callback the stat ids twice: prefixed with adv_ as the prekey, and bare as
 * the source ids.
 */
package com.calsatra.android.advctrl;

import android.content.Context;

/** Every upload cycle, asks for the stored rows of its stat ids to be posted. */
public class AdvUploadTask extends BaseTask {
    private final String statIds;
    private Callback callback;

    public interface Callback {
        void onUpload(String prekey, String srcids);
    }

    public AdvUploadTask(Context context, long period, String statIds, int index) {
        init(context, "adv_upload_" + index);
        this.statIds = statIds;
        setPeriod(period);
        setNextRunTime(System.currentTimeMillis() + period);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Without a callback a run does nothing and reports nothing.
        if (callback != null) {
            callback.onUpload("adv_" + statIds, statIds);
        }
    }
}
