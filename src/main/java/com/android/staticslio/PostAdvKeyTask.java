/*
 * Runs one scheduled ad upload for a key. Under syncLock it first merges beans left in posting
 * states back into the database, then marks and queues every bean of the listed stat ids. It
 * starts the ad post loop on this thread unless one is running, and afterwards clears the key's
 * throttle entry and scheduler task.
 */
package com.android.staticslio;

import com.calsatra.android.device.StatsUtil;

class PostAdvKeyTask extends OperateStatisticsManager.BackgroundTask {
    final String key;
    final OperateStatisticsManager manager;
    final String ids;

    PostAdvKeyTask(OperateStatisticsManager manager, String statIdstr, String key) {
        manager.super();
        this.manager = manager;
        this.ids = statIdstr;
        this.key = key;
    }

    public void doWork() {
        synchronized (manager.syncLock) {
            manager.postAdvDataIds(this.ids, true);
            manager.postAdvDataIds(this.ids, false);
        }
        if (!manager.advPosting) {
            manager.advPosting = true;
            manager.postAdvLoop();
        }
        manager.keyUploadTimes.remove(this.key);
        manager.requestScheduler.removeTask(this.key);
        StatsUtil.logPair("OperateStaticsMannager", new StringBuilder("postAdvDatakey: end ").append(this.key).append("\t").toString());
    }
}
