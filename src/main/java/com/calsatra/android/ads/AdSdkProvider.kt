/*
 * Holds the ConfigProvider for ad unit ids and creates a DefaultAdSdk on first use. Its config is
 * an AdUnitIds object that overrides nothing.
 */
package com.calsatra.android.ads

import com.calsatra.android.adcontrol.ConfigProvider
import com.calsatra.android.admob.AdUnitIds

object AdSdkProvider {

    private var adSdkInstance: ConfigProvider? = null

    private var defaultBridge: AdUnitIds = object : AdUnitIds { }

    fun getDefaultBridge(): AdUnitIds {
        return defaultBridge
    }

    fun getAdSdk(): ConfigProvider {
        if (adSdkInstance == null) {
            adSdkInstance = DefaultAdSdk()
        }
        return adSdkInstance!!
    }

    /**
     * AdSdkFactory.setAdSdk also calls this, so both objects hold the same instance.
     */
    fun setAdSdk(instance: ConfigProvider) {
        adSdkInstance = instance
    }

    class DefaultAdSdk() : ConfigProvider {
        override val config: AdUnitIds
            get() = getDefaultBridge()
    }
}
