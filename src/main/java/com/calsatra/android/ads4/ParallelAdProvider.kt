/*
 * Sends the loading and showing of one parallel ad to SDK or API implementations supplied by
 * subclasses. load chooses loadSdk or loadApi from the config's parallel flags, and otherwise
 * fails the callback with AdError2.loadFailed. show is called by subclasses. It moves to the main
 * thread through launchMain and fails when the config has no cache object. Otherwise it dispatches
 * on parallelAdId to showSdk or showApi.
 */
package com.calsatra.android.ads4

import android.app.Activity
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.ad.callback.AdShowListener
import com.calsatra.android.ads.ParallelAdManager
import com.calsatra.android.extension.launchMain
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdError2

abstract class ParallelAdProvider<A : AdConfigHolder, C: AdShowListener> {
    fun load(activity: Activity, adManagerP: ParallelAdManager, config: AdConfig, callback: AdEventListener) {
        LogUtil.logDebug("${logTag()}_${config.sessionId}", "load: ")

        when {
            // This is checked first, so a config that is both active and ready loads through the
            // SDK path.
            config.isParallelActive() -> {
                loadSdk(activity, adManagerP, config, callback)
            }

            config.isParallelReady() -> {
                loadApi(activity, adManagerP, config, callback)
            }

            else -> {
                callback.onAdFailed(AdError2.loadFailed)
            }
        }
    }

    protected fun show(activity: Activity, config: AdConfig, callback: C) {
        LogUtil.logDebug("${logTag()}_${config.sessionId}", "show: ")
        launchMain {
            // Each show failure path also reports onAdTypes(listOf(1)) after onAdShowFailed.
            if (!config.hasCacheObject()) {
                callback.onAdShowFailed(AdError2.loadFailed)
                callback.onAdTypes(listOf(1))
                return@launchMain
            }

            // Only the exact strings "sdk" and "api" match; any other value, such as "SDK", fails
            // with code 1002.
            when (config.parallelAdId) {
                "sdk" -> {
                    showSdk(activity, config, callback)
                }

                "api" -> {
                    showApi(activity, config, callback)
                }

                else -> {
                    callback.onAdShowFailed(AdError2(1002, "config_type_error"))
                    callback.onAdTypes(listOf(1))
                }
            }
        }
    }

    open val tag: String = ""

    // 日志 tag 前缀
    open fun logTag(): String = tag

    abstract fun loadSdk(activity: Activity, adManagerP: ParallelAdManager, config: AdConfig, callback: AdEventListener)

    abstract fun loadApi(activity: Activity, adManagerP: ParallelAdManager, config: AdConfig, callback: AdEventListener)

    abstract fun showSdk(activity: Activity, config: AdConfig, callback: C)

    abstract fun showApi(activity: Activity, config: AdConfig, callback: C)
}
