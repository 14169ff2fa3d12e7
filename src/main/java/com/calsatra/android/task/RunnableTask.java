package com.calsatra.android.task;

import com.calsatra.android.device.StatsUtil;

/** Runs a runnable on a work thread, logging what it throws so the thread goes on. */
public class RunnableTask implements Runnable {
    private Runnable runnable;

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            if (runnable != null) {
                runnable.run();
            }
        } catch (Exception e) {
            StatsUtil.logException(e);
        }
    }
}
