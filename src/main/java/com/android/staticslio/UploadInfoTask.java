/*
 * Background task that marks a post bean old through uploadManager's statistics manager, saves it
 * into that manager's statDb, then broadcasts an upload notice carrying the given id and this
 * app's package name.
 */
package com.android.staticslio;

import android.content.Intent;

import com.android.staticslio.beans.PostBean;
import com.calsatra.android.task.TaskCallback;

class UploadInfoTask extends OperateStatisticsManager.BackgroundTask {
    final PostBean bean;
    final String id;
    final UploadManager uploadManager;

    /**
     * The statistics manager argument only serves as the enclosing instance; all work goes through
     * uploadManager.manager, and the callback is not kept.
     */
    UploadInfoTask(UploadManager uploadManager, OperateStatisticsManager operateStatisticsManager, PostBean postBean, TaskCallback taskCallback, String str) {
        operateStatisticsManager.super();
        this.uploadManager = uploadManager;
        this.bean = postBean;
        this.id = str;
    }

    @Override
    protected void doWork() {
        this.uploadManager.manager.markOld(this.bean);
        this.uploadManager.manager.statDb.savePostBean(this.bean);
        Intent intent = new Intent("com.android.broadcast.uploaddatainfo");
        intent.putExtra("id", this.id);
        intent.putExtra("pkg_name", this.uploadManager.context.getPackageName());
        // setPackage limits delivery to receivers in this same package.
        intent.setPackage(this.uploadManager.context.getPackageName());
        this.uploadManager.context.sendBroadcast(intent);
    }
}
