/*
 * Restarts the general post loop from the statistics handler thread, but only when no loop is
 * running at that moment.
 */
package com.android.staticslio;

class RetryPostTask extends OperateStatisticsManager.BackgroundTask {
    final OperateStatisticsManager manager;

    RetryPostTask(OperateStatisticsManager manager) {
        manager.super();
        this.manager = manager;
    }

    public void doWork() {
        if (manager.postLoopIdle) {
            manager.startPostTask(true);
        }
    }
}
