package com.galtenor.kxqp.ui.data.model;

import androidx.lifecycle.f0;
import androidx.lifecycle.v;

/**
 * Getters always return the instances made in the constructor, never null; no value is set here.
 */
public class SwitchModle extends f0 {
    private v<Boolean> mSwitch;
    private v<Boolean> existDownloadOrUpdate;


    public SwitchModle() {
        mSwitch = new v<Boolean>();
        existDownloadOrUpdate = new v<Boolean>();
    }

    public v<Boolean> getSwitch() {
        return mSwitch;
    }

    /**
     * @return 是否存在可下载或可更新的游戏
     */
    public v<Boolean> getExistDownloadOrUpdate() {
        return existDownloadOrUpdate;
    }
}
