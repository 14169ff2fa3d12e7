package com.android.staticslio.beans;

/**
 * Upload state shared by the adv data beans; each subclass declares its own table columns, since the
 * DAOs read only a class's declared fields.
 */
public abstract class AdvBean extends BaseBean {
    private String mData;
    private int mDataOption = DATAHANDLECODE_NONE;
    private BaseBean mNext;
    private int mReTryCount;

    @Override
    public int getmFunId() {
        return getTypeID();
    }

    @Override
    public void setmFunId(int funId) {
    }

    @Override
    public String getmData() {
        return mData;
    }

    @Override
    public void setmData(String data) {
        mData = data;
    }

    @Override
    public int getmDataOption() {
        return mDataOption;
    }

    @Override
    public void setmDataOption(int dataOption) {
        mDataOption = dataOption;
    }

    @Override
    public BaseBean getmNext() {
        return mNext;
    }

    @Override
    public void setmNext(BaseBean next) {
        mNext = next;
    }

    @Override
    public int getmReTryCount() {
        return mReTryCount;
    }

    @Override
    public void setmReTryCount(int reTryCount) {
        mReTryCount = reTryCount;
    }
}
