/*
 * Callback for showing a cached ad. A show resets the failure count for cacheId. A show failure
 * runs both actions, requests a refill for the config's place with reason show_failed, and records
 * a failure. A dismissal requests a refill, then runs the dismiss action. The other callbacks go
 * to AdCallback's defaults.
 */
package com.calsatra.android.ads

import android.app.Activity
import com.galtenor.kxqp.util.LogUtil
import kotlin.jvm.internal.Ref
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.adbean.AdRevenue
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants

/**
 * sentFlag is a shared Ref that is read only at dismissal. A holder that changes it after
 * construction changes the refill reason. Failure counts are keyed by cacheId, while refills use
 * adConfig.placeId.
 */
class CacheShowListener internal constructor(
    private val cacheId: Int,
    private val onShowAction: () -> Unit,
    private val onDismissAction: () -> Unit,
    private val activity: Activity,
    private val adConfig: AdConfig,
    private val sentFlag: Ref.BooleanRef
) : AdCallback {
    override fun onAdLoaded(adInfo: AdInfo) {
        super.onAdLoaded(adInfo)
    }

    override fun onAdExtras(map: Map<String, Any?>?) {
        super.onAdExtras(map)
    }

    /**
     * Only this callback clears the failure count; onAdShown keeps the default behaviour.
     */
    override fun onAdShowInfo(adShowInfo: AdConstants) {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_$cacheId",
            "checkCacheAndShow: onAdShow: "
        )
        SplashAdManager.resetFailedCount(
            cacheId
        )
    }

    override fun onAdPaid(revenue: AdRevenue) {
        super.onAdPaid(revenue)
    }

    /**
     * onShowAction runs before onDismissAction, and the refill is requested before the failure is
     * recorded.
     */
    override fun onAdShowFailed(adError: AdError2) {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_$cacheId",
            "checkCacheAndShow: onAdShowError: "
        )
        onShowAction()
        onDismissAction()
        SplashAdManager.requestCache(
            activity,
            adConfig.placeId,
            "show_failed"
        )
        SplashAdManager.recordFailedCount(
            cacheId
        )
    }

    override fun onAdTypes(list: List<Int>) {
        super.onAdTypes(list)
    }

    override fun onAdFailed(e: AdError2) {
        super.onAdFailed(e)
    }

    override fun onAdShown() {
        super.onAdShown()
    }

    override fun onAdClick() {
        super.onAdClick()
    }

    override fun onAdDismissed() {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_$cacheId",
            "checkCacheAndShow: onAdDismissed: "
        )
        // The refill reason is "used" when sentFlag.element is true, otherwise "self". The refill is
        // requested before onDismissAction runs.
        SplashAdManager.requestCache(
            activity,
            adConfig.placeId,
            if (sentFlag.element) "used" else "self"
        )
        onDismissAction()
    }
}
