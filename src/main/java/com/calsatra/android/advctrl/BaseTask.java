/*
 * Holds what RequestScheduler needs to schedule a task: a key (one live task per key), a period in
 * milliseconds and the absolute time of the next run. The scheduler moves the next run time
 * forward by one period before each execute. Subclasses set these through init and the setters in
 * their constructors.
 */
package com.calsatra.android.advctrl;

import android.content.Context;

/** A task that RequestScheduler runs at its next run time, then every period (0: once). */
public abstract class BaseTask {
    protected Context context;
    private String key;
    private long period;
    private long nextRunTime;

    protected void init(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public long getNextRunTime() {
        return nextRunTime;
    }

    public void setNextRunTime(long nextRunTime) {
        this.nextRunTime = nextRunTime;
    }

    public String getTaskInfo() {
        return "key=" + key + ", period=" + period + ", nextRunTime=" + nextRunTime;
    }

    public abstract void execute();
}
