package com.android.staticslio;

import com.android.staticslio.beans.PostBean;
import com.calsatra.android.task.TaskCallback;

class SaveBeanTask extends OperateStatisticsManager.BackgroundTask {
    final PostBean bean;
    final UploadManager uploadManager;
    final OperateStatisticsManager manager;

    SaveBeanTask(UploadManager uploadManager, OperateStatisticsManager operateStatisticsManager, PostBean postBean, TaskCallback taskCallback) {
        operateStatisticsManager.super();
        this.uploadManager = uploadManager;
        this.manager = operateStatisticsManager;
        this.bean = postBean;
    }

    SaveBeanTask(OperateStatisticsManager manager, PostBean withNetwork, TaskCallback taskCallback) {
        manager.super();
        this.uploadManager = null;
        this.manager = manager;
        this.bean = withNetwork;
    }

    /**
     * Built with an UploadManager: only persists the bean; unlike UploadInfoTask it neither marks
     * it nor sends a broadcast. Otherwise marks the bean old before storing it, so saveIfNotOld
     * will not store it a second time.
     */
    @Override
    protected void doWork() {
        if (uploadManager != null) {
            this.uploadManager.manager.statDb.savePostBean(this.bean);
            return;
        }
        manager.markOld(bean);
        manager.statDb.savePostBean(bean);
    }
}
