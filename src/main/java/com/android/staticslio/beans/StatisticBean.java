/*
 * Row type for the statistics_table_info table: its @Column fields become text columns through
 * BaseBean's reflection mapping, while description, appId, mData, mDataOption, mNext and
 * mReTryCount exist only in memory and reset on reload. Six fields carry @ID(isPrimaryKey = true):
 * id, mState and the four priKey fields. The function id is fixed to
 * StatConstants.STATISTIC_FUN_ID, and the bean keeps no timestamp, so the matching setters discard
 * their arguments. isNewBehave reads the id's low 30 bits together with priKey1.
 */
package com.android.staticslio.beans;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;
import com.calsatra.android.stat.StatConstants;

@TableName("statistics_table_info")
public class StatisticBean extends BaseBean {
    private int appId;
    /**
     * Public and unmapped: not stored and not printed by toString.
     */
    public String description;
    /**
     * isNewBehave looks only at the low 30 bits of this id, through getRealId.
     */
    @ID(isPrimaryKey = true)
    @Column("id")
    private int id;
    /**
     * The ten intKey columns are filled through Integer.parseInt, so a row lacking one of them
     * stops fillField at that field.
     */
    @Column("intKey0")
    private int intKey0;
    @Column("intKey1")
    private int intKey1;
    @Column("intKey2")
    private int intKey2;
    @Column("intKey3")
    private int intKey3;
    @Column("intKey4")
    private int intKey4;
    @Column("intKey5")
    private int intKey5;
    @Column("intKey6")
    private int intKey6;
    @Column("intKey7")
    private int intKey7;
    @Column("intKey8")
    private int intKey8;
    @Column("intKey9")
    private int intKey9;
    /**
     * The long columns are filled with Long.parseLong and fail the same way on a missing value.
     */
    @Column("longKey1")
    private long longKey1;
    @Column("longKey2")
    private long longKey2;
    private String mData;
    /**
     * Defaults to 3, the value of BaseBean.DATAHANDLECODE_ENCODE_ZIP; as a non-column it keeps
     * this default on a bean rebuilt by fillField.
     */
    private int mDataOption = 3;
    /**
     * In-memory link to another bean; not stored, but printed by toString, so a chain prints end
     * to end.
     */
    private BaseBean mNext;
    /**
     * Unlike the retry count, the state is a column and so survives a save and reload.
     */
    @ID(isPrimaryKey = true)
    @Column("mState")
    private int mState;
    /**
     * Not a column: a bean rebuilt from a row starts again at 0 retries.
     */
    private int mReTryCount = 0;
    @ID(isPrimaryKey = true)
    @Column("priKey1")
    private int priKey1;
    @ID(isPrimaryKey = true)
    @Column("priKey2")
    private int priKey2;
    @ID(isPrimaryKey = true)
    @Column("priKey3")
    private int priKey3;
    @ID(isPrimaryKey = true)
    @Column("priKey4")
    private int priKey4;
    /**
     * String columns carry null both ways: toContentValues stores null and fillField sets null
     * back.
     */
    @Column("stringKey1")
    private String stringKey1;
    @Column("stringKey2")
    private String stringKey2;

    @Override // com.android.staticslio.beans.BaseBean
    public int getAppId() {
        return this.appId;
    }

    public int getId() {
        return this.id;
    }

    public int getIntKey0() {
        return this.intKey0;
    }

    public int getIntKey1() {
        return this.intKey1;
    }

    public int getIntKey2() {
        return this.intKey2;
    }

    public int getIntKey3() {
        return this.intKey3;
    }

    public int getIntKey4() {
        return this.intKey4;
    }

    public int getIntKey5() {
        return this.intKey5;
    }

    public int getIntKey6() {
        return this.intKey6;
    }

    public int getIntKey7() {
        return this.intKey7;
    }

    public int getIntKey8() {
        return this.intKey8;
    }

    public int getIntKey9() {
        return this.intKey9;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public long getLastTime() {
        // No timestamp is kept: this returns 0 for every bean, and setLastTime discards its value,
        // so a stamp set before an insert has no effect on this type.
        return 0L;
    }

    public long getLongKey1() {
        return this.longKey1;
    }

    public long getLongKey2() {
        return this.longKey2;
    }

    public int getPriKey1() {
        return this.priKey1;
    }

    public int getPriKey2() {
        return this.priKey2;
    }

    public int getPriKey3() {
        return this.priKey3;
    }

    public int getPriKey4() {
        return this.priKey4;
    }

    public String getStringKey1() {
        return this.stringKey1;
    }

    public String getStringKey2() {
        return this.stringKey2;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public int getTypeID() {
        return StatConstants.STATISTIC_FUN_ID;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public String getmData() {
        return this.mData;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public int getmDataOption() {
        return this.mDataOption;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public int getmFunId() {
        // The function id is the type id, so it cannot change; setmFunId ignores its argument.
        return getTypeID();
    }

    @Override // com.android.staticslio.beans.BaseBean
    public BaseBean getmNext() {
        return this.mNext;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public int getmReTryCount() {
        return this.mReTryCount;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public int getmState() {
        return this.mState;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public boolean isNewBehave() {
        // True when the id's low 30 bits are 0 and priKey1 is at least 1000; e.g. id 0x40000000
        // with priKey1 1200 gives true, while id 7 gives false.
        return BaseBean.getRealId(getId()) == 0 && getPriKey1() >= 1000;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntKey0(int intKey0) {
        this.intKey0 = intKey0;
    }

    public void setIntKey1(int intKey1) {
        this.intKey1 = intKey1;
    }

    public void setIntKey2(int intKey2) {
        this.intKey2 = intKey2;
    }

    public void setIntKey3(int intKey3) {
        this.intKey3 = intKey3;
    }

    public void setIntKey4(int intKey4) {
        this.intKey4 = intKey4;
    }

    public void setIntKey5(int intKey5) {
        this.intKey5 = intKey5;
    }

    public void setIntKey6(int intKey6) {
        this.intKey6 = intKey6;
    }

    public void setIntKey7(int intKey7) {
        this.intKey7 = intKey7;
    }

    public void setIntKey8(int intKey8) {
        this.intKey8 = intKey8;
    }

    public void setIntKey9(int intKey9) {
        this.intKey9 = intKey9;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setLastTime(long lastTime) {
    }

    public void setLongKey1(long longKey1) {
        this.longKey1 = longKey1;
    }

    public void setLongKey2(long longKey2) {
        this.longKey2 = longKey2;
    }

    public void setPriKey1(int priKey1) {
        this.priKey1 = priKey1;
    }

    public void setPriKey2(int priKey2) {
        this.priKey2 = priKey2;
    }

    public void setPriKey3(int priKey3) {
        this.priKey3 = priKey3;
    }

    public void setPriKey4(int priKey4) {
        this.priKey4 = priKey4;
    }

    public void setStringKey1(String stringKey1) {
        this.stringKey1 = stringKey1;
    }

    public void setStringKey2(String stringKey2) {
        this.stringKey2 = stringKey2;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setmData(String mData) {
        this.mData = mData;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setmDataOption(int mDataOption) {
        this.mDataOption = mDataOption;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setmFunId(int funId) {
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setmNext(BaseBean mNext) {
        this.mNext = mNext;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setmReTryCount(int mReTryCount) {
        this.mReTryCount = mReTryCount;
    }

    @Override // com.android.staticslio.beans.BaseBean
    public void setmState(int mState) {
        this.mState = mState;
    }

    @Override
    public String toString() {
        // Prints every field of this class except description, and recurses into mNext through its
        // toString.
        return "StatisticBean{id=" + this.id + ", mState=" + this.mState + ", priKey1=" + this.priKey1 + ", priKey2=" + this.priKey2 + ", priKey3=" + this.priKey3 + ", priKey4=" + this.priKey4 + ", intKey0=" + this.intKey0 + ", intKey1=" + this.intKey1 + ", intKey2=" + this.intKey2 + ", intKey3=" + this.intKey3 + ", intKey4=" + this.intKey4 + ", intKey5=" + this.intKey5 + ", intKey6=" + this.intKey6 + ", intKey7=" + this.intKey7 + ", intKey8=" + this.intKey8 + ", intKey9=" + this.intKey9 + ", longKey1=" + this.longKey1 + ", longKey2=" + this.longKey2 + ", stringKey1='" + this.stringKey1 + "', stringKey2='" + this.stringKey2 + "', mDataOption=" + this.mDataOption + ", mReTryCount=" + this.mReTryCount + ", mNext=" + this.mNext + ", mData='" + this.mData + "', appId=" + this.appId + '}';
    }
}
