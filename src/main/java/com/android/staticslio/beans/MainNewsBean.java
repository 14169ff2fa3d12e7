/*
 * One row of main_news_info, stored through the @Column fields declared here; the AdvBean upload
 * fields are not columns.
 */
package com.android.staticslio.beans;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

/** Adv data row of stat id 4000. */
@TableName("main_news_info")
public class MainNewsBean extends AdvBean {
    /**
     * actionType, position and mState together identify a row. mState is skipped when
     * checkBeanValue decides whether a bean holds data.
     */
    @ID(isPrimaryKey = true)
    @Column("actionType")
    private int actionType;
    @ID(isPrimaryKey = true)
    @Column("position")
    private int position;
    @Column("newsCount")
    private int newsCount;
    @ID(isPrimaryKey = true)
    @Column("mState")
    private int mState;
    @Column("lastTime")
    private long lastTime;

    @Override
    public int getTypeID() {
        // AdvBean.getmFunId also returns this, so it is the stat id in the control lookup. Since
        // it is 2000 or more, that lookup uses app id 0.
        return 4000;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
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
