package com.android.staticslio;

import com.android.staticslio.beans.PostBean;

import java.util.LinkedList;

/**
 * Saves posts loaded for an upload key, skipping those marked old, then starts the general post
 * loop; when offline, queued posts move into the database.
 */
class PostListTask extends OperateStatisticsManager.BackgroundTask {
    final LinkedList beans;
    final OperateStatisticsManager manager;

    PostListTask(OperateStatisticsManager manager, LinkedList beans) {
        manager.super();
        this.manager = manager;
        this.beans = beans;
    }

    public void doWork() {
        for (PostBean it : (LinkedList<PostBean>) this.beans) {
            this.manager.saveIfNotOld(it);
        }
        manager.startPostTask(false);
    }
}
