package com.android.staticslio;

import com.android.staticslio.beans.PostBean;
import com.calsatra.android.task.TaskCallback;

class SaveBeanTask extends OperateStatisticsManager.BackgroundTask {
    final PostBean bean;
    final UploadManager uploadManager;

    SaveBeanTask(UploadManager uploadManager, OperateStatisticsManager operateStatisticsManager, PostBean postBean, TaskCallback taskCallback) {
        operateStatisticsManager.super();
        this.uploadManager = uploadManager;
        this.bean = postBean;
    }

    @Override
    protected void doWork() {
        // Only persists the bean; unlike UploadInfoTask it neither marks it nor sends a broadcast.
        this.uploadManager.manager.statDb.save(this.bean);
    }
}
