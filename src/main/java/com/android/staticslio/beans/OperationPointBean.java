/*
 * One row of operation_point_info: a type and its count, with mState and lastTime.
 */
package com.android.staticslio.beans;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

/** Adv data row of stat id 3000. */
@TableName("operation_point_info")
public class OperationPointBean extends AdvBean {
    /**
     * type and mState together identify a row.
     */
    @ID(isPrimaryKey = true)
    @Column("type")
    private int type;
    @Column("count")
    private int count;
    @ID(isPrimaryKey = true)
    @Column("mState")
    private int mState;
    @Column("lastTime")
    private long lastTime;

    @Override
    public int getTypeID() {
        // AdvBean.getmFunId uses this as the fun id. Since 3000 is past the 2000 limit,
        // AdvStatisticsManager pairs it with app id 0 when looking up its control.
        return 3000;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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
