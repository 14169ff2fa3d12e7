/*
 * Wraps an outer AdCallback for one ad show: each show-side event is logged, turned into tracker
 * statistics and analytics, and forwarded to callback. A show marks the interstitial state enabled
 * and cancels loadJob, and also cancels showJob when the activity is a ready AdTypeListener; a
 * show failure or a dismissal sets that state back to disabled. onAdPaid stores revenue on
 * adConfig, so the value report and any later click event read it. sentFlag is a BooleanRef passed
 * in from outside, so click statistics are sent only once for every listener given the same
 * reference.
 */
package com.calsatra.android.ads

import android.app.Activity
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.store.DataStore2
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdRevenue
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.advalue.AdValueReporter
import com.calsatra.android.advalue.AdValueStatisticBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShowApiListener(
    private val adConfig: AdConfig,
    private val activity: Activity,
    private val showJob: Job,
    private val callback: AdCallback,
    private val loadJob: Job,
    private val sentFlag: Ref.BooleanRef
) : AdCallback {

    /**
     * 展示广告
     */
    override fun onAdShowInfo(adShowInfo: AdConstants) {
        val adInfo2 = adConfig
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adInfo2.sessionId}",
            "showApi: onAdShow: adShowInfo = $adShowInfo"
        )
        // Enabled on show; onAdShowFailed and onAdDismissed turn it back off.
        AdDataStore.getInterstitialState().setEnabled(true)
        // Cancellation runs in an appScope coroutine, unlike onAdShowFailed, which cancels loadJob
        // inline.
        AppDispatchers.appScope.launch {
            loadJob.cancel()
        }
        // Types are pushed only when the activity implements AdTypeListener and reports ready;
        // otherwise showJob is left running.
        if (activity is AdTypeListener && activity.isReady()) {
            // 预定的回调尚未执行时，立即回调广告类型
            if (!showJob.isCompleted) {
                // The activity receives listOf(1) and hands a list back through the lambda, which
                // passes it on to callback.onAdTypes.
                activity.onTypesUpdated(listOf(1)) { callback.onAdTypes(it) }
            }
            AppDispatchers.appScope.launch {
                showJob.cancel()
            }
        }
        callback.onAdShowInfo(adShowInfo)
        AdStatisticTracker.trackEvent(
            activity,
            adInfo2.toStatisticBuilder(12)
                .build()
        )
        // Success resets the failure counter keyed by placeId, not overridePlaceId; onAdShowFailed
        // increments that same key.
        SplashAdManager.resetFailedCount(adInfo2.placeId)
    }

    /**
     * 广告付费
     */
    override fun onAdPaid(adPaidInfo: AdRevenue) {
        val adInfo2 = adConfig
        val bean = adPaidInfo
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adInfo2.sessionId}",
            "showApi: onAdPaid: adPaidInfo = $bean"
        )
        // Stored first because the value report below and any later click event read
        // adConfig.revenue.
        adInfo2.setRevenue(bean.revenue)
        with(DataStore2) {
            // The paid event reuses statistic code 12 with start time and revenue, and the map is
            // copied into a mutable one so the cache-pool keys can be added.
            Analytics.logEvent(
                applicationInstance,
                Analytics.paidEventName(),
                adInfo2.toStatisticBuilder(12).withStartLoadTime(adInfo2.startTime).withValue(
                    bean.revenue
                ).build().toStatMap(applicationInstance).toMutableMap().also {
                    with(adInfo2) {
                        // A non-null overridePlaceId marks an ad taken from the cache pool:
                        // ad_position and type follow the override, borrow takes cachePosition or
                        // else placeId, and originPos keeps placeId.
                        if (overridePlaceId != null) {
                            it["ad_position"] = overridePlaceId.orZero()
                            it["type"] = Analytics.typeOf(overridePlaceId.orZero())
                            it["borrow"] = cachePosition ?: placeId
                            it["originPos"] = placeId
                            it["refer"] = "cache_pool"
                            if (originPos != null) {
                                // originPos 1 maps to "No", 2 to "Yes", any other value to "-"; a
                                // null originPos leaves the key out.
                                it["is_additional_check"] = when (originPos) {
                                    1 -> {
                                        "No"
                                    }
                                    2 -> {
                                        "Yes"
                                    }
                                    else -> {
                                        "-"
                                    }
                                }
                            }
                        }
                        // Written for every paid event, whether or not the ad came from the cache
                        // pool.
                        it["cache_timing"] = cacheTiming.nullToDash()
                    }
                })
            Analytics.onPaidEventLogged()
        }
        // Null revenue counts as 0.0; otherwise it is multiplied by 10 and truncated, e.g. 0.37
        // becomes 3.7 and then 3. The position indexes AdPosition.values() by overridePlaceId, or
        // else placeId, with null taken as 0; an index past the end gives UNKNOWN.
        bean.run {
            // 广告收益事件
            AdValueReporter.report(
                AdSdkFactory.adSdk.application
                , AdValueStatisticBean(
                    "USD", 0
                    , (adInfo2.revenue.let {
                        it
                    } ?: 0.0).times(10).toLong()
                    , adInfo2.adUnitId, adInfo2.placeId.toString()
                    , AdPosition.values().getOrNull(
                        adInfo2.overridePlaceId.let { it ?: adInfo2.placeId }.orZero()
                    ) ?: AdPosition.UNKNOWN, adInfo2.platform.orZero()
                )
            )
        }
        // Forwarded only after the analytics and value reports have run, whereas ShowSdkListener
        // forwards before its queued reporting.
        callback.onAdPaid(bean)
        // 广告收益事件
        AdStatisticTracker.trackEvent(
            activity,
            adConfig.toStatisticBuilder(19).withValue(
                bean.revenue
            ).build()
        )
    }

    /**
     * 展示错误
     */
    override fun onAdShowFailed(adError: AdError2) {
        val adInfo2 = adConfig
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "showApi: onAdShowError: adError = $adError"
        )
        AdDataStore.getInterstitialState().setEnabled(false)
        // Cancelled inline here, whereas onAdShowInfo launches the cancellation on appScope.
        loadJob.cancel()
        // 广告展示失败事件
        callback.onAdShowFailed(adError)
        // Failure count is keyed by placeId, matching resetFailedCount in onAdShowInfo.
        SplashAdManager.recordFailedCount(adInfo2.placeId)
    }

    /**
     * This override and the next three run only the AdCallback default bodies; none of them is
     * forwarded to callback.
     */
    override fun onAdTypes(adTypeList: List<Int>) {
        super.onAdTypes(adTypeList)
    }

    override fun onAdFailed(adError: AdError2) {
        super.onAdFailed(adError)
    }

    override fun onAdShown() {
        super.onAdShown()
    }

    override fun onAdExtras(extras: Map<String, Any?>?) {
        super.onAdExtras(extras)
    }

    override fun onAdClick() {
        val adInfo2 = adConfig
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "showApi: onAdClick: "
        )
        // Every click is forwarded; only the statistics below are limited to one.
        callback.onAdClick()
        // Once any holder of this BooleanRef sets it, no listener sharing it sends click
        // statistics again.
        if (!sentFlag.element) {
            sentFlag.element = true
            // One built bean feeds both the tracker event and the analytics map.
            val statBean = adInfo2.toStatisticBuilder(24).build()
            AdStatisticTracker.trackEvent(activity, statBean)
            with(DataStore2) {
                Analytics.logEvent(applicationInstance, Analytics.clickEventName(), statBean.toStatMap(applicationInstance).also {
                    with(adInfo2) {
                        if (overridePlaceId != null) {
                            it["ad_position"] = overridePlaceId.orZero()
                            it["type"] = Analytics.typeOf(overridePlaceId.orZero())
                            it["borrow"] = cachePosition ?: placeId
                            it["originPos"] = placeId
                            it["refer"] = "cache_pool"
                        }
                        (revenue)?.let { value ->
                            it["value"] = value
                        }
                        // request_id is always present, with nullToDash applied; value appears
                        // only after onAdPaid has stored revenue.
                        it["request_id"] = requestId.nullToDash()
                        // Copies sub_platform from the stat map into mediation, or "-" when it is
                        // absent; this is read after the other keys have been written.
                        it["mediation"] = it["sub_platform"] ?: "-"
                    }
                })
            }
        }
    }

    /**
     * 关闭广告
     */
    override fun onAdDismissed() {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "showApi: onAdDismissed: "
        )
        // Dismissal disables the interstitial state before the outer callback is told.
        AdDataStore.getInterstitialState().setEnabled(false)
        callback.onAdDismissed()
    }
}
