package com.android.staticslio;

import com.android.staticslio.beans.PostBean;
import com.calsatra.android.task.TaskCallback;

class SaveBeanTask extends OperateStatisticsManager.BackgroundTask {
    final PostBean bean;
    final OperateStatisticsManager manager;

    SaveBeanTask(OperateStatisticsManager manager, PostBean withNetwork, TaskCallback taskCallback) {
        manager.super();
        this.manager = manager;
        this.bean = withNetwork;
    }

    /**
     * Marks the bean old before storing it, so saveIfNotOld will not store it a second time.
     */
    public void doWork() {
        manager.markOld(bean);
        manager.statDb.addPostBean(bean);
    }
}
