/*
 * ViewModel holding two Boolean LiveData created once in the constructor. The getters return those
 * same instances, whose value stays null until something sets it, so every observer of this
 * ViewModel shares them.
 */
package com.galtenor.kxqp.ui.data.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SwitchModle extends ViewModel {
    private MutableLiveData<Boolean> mSwitch;
    private MutableLiveData<Boolean> existDownloadOrUpdate;


    public SwitchModle() {
        mSwitch = new MutableLiveData<Boolean>();
        existDownloadOrUpdate = new MutableLiveData<Boolean>();
    }

    public MutableLiveData<Boolean> getSwitch() {
        return mSwitch;
    }

    /**
     * @return 是否存在可下载或可更新的游戏
     */
    public MutableLiveData<Boolean> getExistDownloadOrUpdate() {
        return existDownloadOrUpdate;
    }
}
