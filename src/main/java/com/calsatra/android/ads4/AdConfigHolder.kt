/*
 * Keeps a copy of the ad config, made by copyWithBean in applyConfig. Because the field is
 * lateinit, getConfig throws until applyConfig has run at least once.
 */
package com.calsatra.android.ads4

import com.calsatra.android.adbean.AdConfig

abstract class AdConfigHolder {
    /**
     * 获取广告是否可用的方法
     * 
     * 默认返回 true，表示当前 Presenter 可用，子类可以重写此方法。
     * 
     * @return 是否可用，true 表示当前广告适配器可用，false 表示不可用
     */
    open fun isAvailable(): Boolean = true

    protected lateinit var mCacheAdConfig: AdConfig

    fun getConfig(): AdConfig = mCacheAdConfig

    fun applyConfig(config: AdConfig) {
        this.mCacheAdConfig = config.copyWithBean()
    }
}
