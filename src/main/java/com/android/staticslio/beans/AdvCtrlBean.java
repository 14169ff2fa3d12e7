/*
 * Holds one row of adv_ctrl_info. The no-argument constructor leaves every field zero, and the
 * full constructor sets all five.
 */
package com.android.staticslio.beans;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

/** Upload control of one adv stat id: behave bits, upload cycle (ms) and valid time (ms). */
@TableName("adv_ctrl_info")
public class AdvCtrlBean {
    /**
     * appId and statId together key the row. AdvStatisticsManager looks controls up by a stat id
     * and app id pair, using app id 0 for stat ids from 2000 up.
     */
    @ID(isPrimaryKey = true)
    @Column("appId")
    private int appId;
    @ID(isPrimaryKey = true)
    @Column("statId")
    private int statId;
    @Column("behav")
    private int behav;
    @Column("uploadCycle")
    private long uploadCycle;
    @Column("validTime")
    private long validTime;

    public AdvCtrlBean() {
    }

    public AdvCtrlBean(int appId, int statId, int behav, long uploadCycle, long validTime) {
        this.appId = appId;
        this.statId = statId;
        this.behav = behav;
        this.uploadCycle = uploadCycle;
        this.validTime = validTime;
    }

    public int getAppId() {
        return appId;
    }

    public int getStatId() {
        return statId;
    }

    public int getBehaveFlag() {
        return behav;
    }

    public long getUploadCycle() {
        return uploadCycle;
    }

    /**
     * Zero means the control never expires; any other value is compared with
     * System.currentTimeMillis.
     */
    public long getValidTime() {
        return validTime;
    }
}
