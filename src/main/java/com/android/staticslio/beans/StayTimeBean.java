/*
 * One row of stay_time_info: a stay time per type, plus mState and lastTime.
 */
package com.android.staticslio.beans;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

/** Adv data row of stat id 3001. */
@TableName("stay_time_info")
public class StayTimeBean extends AdvBean {
    /**
     * type and mState are the row's key parts, and stayTime is plain data.
     */
    @ID(isPrimaryKey = true)
    @Column("type")
    private int type;
    @Column("stayTime")
    private long stayTime;
    /**
     * mState is a key column, but checkBeanValue ignores it, so a bean with only a state set
     * counts as empty.
     */
    @ID(isPrimaryKey = true)
    @Column("mState")
    private int mState;
    @Column("lastTime")
    private long lastTime;

    @Override
    public int getTypeID() {
        // AdvBean returns this as the fun id, so the control for this table is looked up as stat
        // id 3001 with app id 0.
        return 3001;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
