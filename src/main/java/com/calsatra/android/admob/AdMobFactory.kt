/*
 * Supplies AdMob interstitial presenters to the BaseFactory contract and runs the ad SDK startup,
 * reached only through a lazily created singleton. Startup runs config init, SDK init, then
 * showExternalDisabler, before reporting success.
 */
package com.calsatra.android.admob

import android.content.Context
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.ads.MobileAds
import com.calsatra.android.adconfig.AdMobConfig
import com.calsatra.android.ads4.BaseFactory
import com.calsatra.android.ads4.AdPresenter

class AdMobFactory private constructor() : BaseFactory() {

    override fun createPresenter(): AdPresenter {
        // Each call builds a new AdMobInterstitial; no presenter is cached.
        return AdMobInterstitial()
    }

    companion object {
        /**
         * 懒加载单例, 不是实际引用, 代理对象
         */
        private val lazyInstance: Lazy<AdMobFactory> = lazy {
            /**
             * 默认值是LazyThreadSafetyMode.SYNCHRONIZED, 表示是同步模式, 线程安全的
             */
            AdMobFactory()
        }

        fun getInstance(): AdMobFactory = lazyInstance.value
    }

    override fun doInit(
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
    ) {
        // Any Throwable, errors included, is logged by message only and routed to failedCallback;
        // since successCallback sits inside the try, a throw from it also triggers failedCallback.
        try {
            AdMobConfig.init(context)
            MobileAds.initialize(context)
            AdMobConfig.showExternalDisabler(context)
            successCallback()
        } catch (e: Throwable) {
            LogUtil.log("AdMobFactory", "init: e: ${e.message}")
            failedCallback()
        }
    }
}
