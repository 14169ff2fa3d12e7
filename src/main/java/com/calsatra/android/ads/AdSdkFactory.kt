/*
 * Holds the process-wide AdCallback and falls back to a NoOpAdCallback when none was set. It also
 * builds AdConfig objects filled with parallel ad beans. setAdSdk forwards the same instance to
 * AdSdkProvider, so an AdCallback must also be a ConfigProvider.
 */
package com.calsatra.android.ads

import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.calsatra.android.adcontrol.AdCallback
import com.calsatra.android.adcontrol.NoOpAdCallback
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.store.DataStore2

object AdSdkFactory {

    private var adSdkCallback: AdCallback? = null

    fun getAdSdk(): AdCallback {
        if (adSdkCallback == null) {
            adSdkCallback = NoOpAdCallback()
        }
        return adSdkCallback!!
    }

    /** The same instance as getAdSdk(), for the callers that read it as a property. */
    val adSdk: AdCallback
        @JvmName("adSdkProperty") get() = getAdSdk()

    fun setAdSdk(instance: AdCallback) {
        adSdkCallback = instance
        AdSdkProvider.setAdSdk(instance)
    }

    /**
     * Fetches the bean list through AdSocketClientProxy, using the application instance and the
     * config's own placeId.
     */
    fun createAdConfig(placeId: Int): AdConfig {
        val adConfig = AdConfig(placeId)
        adConfig.setParallelAdBeanList(
            AdSocketClientProxy.getParallelAdBeans(
                DataStore2.getApplicationInstance(),
                adConfig.placeId
            )
        )
        return adConfig
    }

}
