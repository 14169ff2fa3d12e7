/*
 * One row of stream_stay_time_info: a stay time per channel, with mState and lastTime.
 */
package com.android.staticslio.beans;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

/** Adv data row of stat id 4002. */
@TableName("stream_stay_time_info")
public class StreamStayTimeBean extends AdvBean {
    /**
     * channelId and mState identify the row; unlike StreamBean, there is no action type.
     */
    @ID(isPrimaryKey = true)
    @Column("channelId")
    private String channelId;
    @Column("stayTime")
    private long stayTime;
    @ID(isPrimaryKey = true)
    @Column("mState")
    private int mState;
    @Column("lastTime")
    private long lastTime;

    @Override
    public int getTypeID() {
        // AdvBean.getmFunId returns this, so checkConformControl looks it up as 4002 with app id
        // 0, because the app id is dropped for ids from 2000 up.
        return 4002;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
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
