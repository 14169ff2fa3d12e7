package com.android.staticslio.beans;

import java.util.UUID;

/** A behave or basic-info record (fun id below 1000), stored by StatDao until it is posted. */
public class PostBean extends AdvBean {
    /** Row key; UploadInfoTask broadcasts it so the main process can load and post the row. */
    public String id = UUID.randomUUID().toString();
    /** Lowest network type (DeviceUtil.getNetworkType2) the record may be sent on. */
    public int mNetwork;
    /** Set once the record is stored, so it is not stored twice. */
    public boolean mIsOld;
    private int mFunId;
    private int mState;
    private long lastTime;

    public PostBean() {
    }

    public PostBean(int funId, String data) {
        mFunId = funId;
        setmData(data);
        lastTime = System.currentTimeMillis();
    }

    @Override
    public int getTypeID() {
        return mFunId;
    }

    @Override
    public void setmFunId(int funId) {
        mFunId = funId;
    }

    @Override
    public int getmState() {
        return mState;
    }

    @Override
    public void setmState(int state) {
        mState = state;
    }

    @Override
    public long getLastTime() {
        return lastTime;
    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public String toString() {
        return "PostBean{id=" + id + ", funId=" + mFunId + ", state=" + mState + ", data=" + getmData() + '}';
    }
}
