package com.android.staticslio.beans;

/** Upload control of one behave fun id: how often its stored records are sent, and until when. */
public class CtrlBean {
    private int funID;
    private long intervalTime;
    private long validTime;

    public CtrlBean(int funID, long intervalTime, long validTime) {
        this.funID = funID;
        this.intervalTime = intervalTime;
        this.validTime = validTime;
    }

    public int getFunID() {
        return funID;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public long getValidTime() {
        return validTime;
    }
}
