/*
 * One row of stream_info: a count per action type and channel, with mState and lastTime.
 */
package com.android.staticslio.beans;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

/** Adv data row of stat id 4001. */
@TableName("stream_info")
public class StreamBean extends AdvBean {
    @ID(isPrimaryKey = true)
    @Column("actionType")
    private int actionType;
    /**
     * channelId is the only String key part; the key is actionType, channelId and mState together.
     */
    @ID(isPrimaryKey = true)
    @Column("channelId")
    private String channelId;
    /**
     * streamCount is plain data, not part of the key.
     */
    @Column("streamCount")
    private int streamCount;
    @ID(isPrimaryKey = true)
    @Column("mState")
    private int mState;
    @Column("lastTime")
    private long lastTime;

    @Override
    public int getTypeID() {
        // AdvBean reports this as the fun id, so checkConformControl looks up the control for 4001
        // with app id 0.
        return 4001;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    @Override
    public int getmState() {
        return mState;
    }

    @Override
    public void setmState(int mState) {
        this.mState = mState;
    }

    @Override
    public long getLastTime() {
        return lastTime;
    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
