package com.android.staticslio;

import android.content.Context;

import com.android.staticslio.beans.PostBean;
import com.calsatra.android.task.TaskCallback;

/** Hands behave records that are to be posted at once to the main process. */
class UploadManager {
    final Context context;
    final OperateStatisticsManager manager;

    UploadManager(Context context, OperateStatisticsManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /** Saves the record, then its id is broadcast to the main process, which posts it. */
    void upload(PostBean bean, TaskCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        manager.runOnHandleExecutor(new UploadInfoTask(this, manager, bean, callback, bean.id));
    }
}
