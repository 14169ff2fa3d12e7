/*
 * Works like ShowApiListener, but also records show, paid and click on AdSdkFactory.adSdk, logs
 * extras as their own event, and moves paid reporting onto TaskQueue. On show it enables the
 * interstitial state and cancels loadJob through a suspend helper. When the activity is a ready
 * AdTypeListener it also cancels showJob that way. It then forwards the show, records it and
 * resets the failure count. onAdPaid stores revenue on adConfig and tells callback at once. It
 * then queues analytics, the value report, a user-group preference flag, recordPaid and the
 * tracker event. Clicks are forwarded each time but counted once per shared sentFlag.
 */
package com.calsatra.android.ads

import android.app.Activity
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.store.DataStore2
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdRevenue
import com.calsatra.android.adbean.AdStatisticBean
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.advalue.AdValueReporter
import com.calsatra.android.advalue.AdValueStatisticBean
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.utils2.PreferenceFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShowSdkListener(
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
            "showSdk: onAdShow: adShowInfo = $adShowInfo"
        )
        AdDataStore.getInterstitialState().setEnabled(true)
        // The helper only cancels loadJob; running it in an appScope coroutine keeps the
        // cancellation off this call, as ShowApiListener does.
        AppDispatchers.appScope.launch {
            showSdkAdShowSuspend(loadJob)
        }
        // Types go out only for a ready AdTypeListener activity, and showJob is cancelled only in
        // that case.
        if (activity is AdTypeListener && activity.isReady()) {
            // 预定的回调尚未执行时，立即回调广告类型
            if (!showJob.isCompleted) {
                // The activity receives listOf(1) and the lambda forwards the list it returns to
                // callback.onAdTypes.
                activity.onTypesUpdated(listOf(1)) { callback.onAdTypes(it) }
            }
            AppDispatchers.appScope.launch {
                showSdkImpressionSuspend(showJob)
            }
        }
        callback.onAdShowInfo(adShowInfo)
        // The show is recorded under overridePlaceId when set, otherwise placeId, while
        // resetFailedCount below keeps using placeId.
        AdSdkFactory.adSdk.recordShow(adConfig.overridePlaceId ?: adConfig.placeId, adInfo2)
        AdStatisticTracker.trackEvent(activity, adInfo2.toStatisticBuilder(12).build())
        SplashAdManager.resetFailedCount(adConfig.placeId)
    }

    /**
     * 广告付费
     */
    override fun onAdPaid(adPaidInfo: AdRevenue) {
        val adInfo2 = adConfig
        val bean = adPaidInfo
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adInfo2.sessionId}",
            "showSdk: onAdPaid: adPaidInfo = $bean"
        )
        // Stored before the queued task so the value report and later click events see this
        // revenue.
        adInfo2.setRevenue(bean.revenue)
        // The outer callback hears about the payment before any reporting, which runs on
        // TaskQueue.
        callback.onAdPaid(bean)
        // The task reads adConfig when it runs, not when it is queued, so revenue and cache fields
        // come from that moment.
        TaskQueue.execute {
            bean.run {
                with(DataStore2) {
                    Analytics.logEvent(
                        applicationInstance,
                        Analytics.paidEventName(),
                        adInfo2.toStatisticBuilder(12).withStartLoadTime(adInfo2.startTime).withValue(
                            bean.revenue
                        ).build().toStatMap(applicationInstance).toMutableMap().also {
                            with(adInfo2) {
                                // A non-null overridePlaceId marks a cache-pool ad: ad_position
                                // and type follow the override, borrow is cachePosition or else
                                // placeId, and originPos keeps placeId.
                                if (overridePlaceId != null) {
                                    it.put("ad_position", overridePlaceId.orZero())
                                    it.put("type", Analytics.typeOf(overridePlaceId.orZero()))
                                    it.put("borrow", cachePosition ?: placeId)
                                    it.put("originPos", placeId)
                                    it.put("refer", "cache_pool")
                                    if (originPos != null) {
                                        // originPos 1 gives "No", 2 gives "Yes", any other value
                                        // "-"; a null originPos omits the key.
                                        it.put("is_additional_check", when (originPos) {
                                            1 -> {
                                                "No"
                                            }
                                            2 -> {
                                                "Yes"
                                            }
                                            else -> {
                                                "-"
                                            }
                                        })
                                    }
                                    // A non-zero userGroupTime sets a GLOBAL_CONFIG flag named
                                    // after the override, e.g. overridePlaceId 5 writes
                                    // hasShowUserGroupTime_5 = true.
                                    if (userGroupTime != 0) {
                                        SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                                            .putBoolean("hasShowUserGroupTime_$overridePlaceId", true)
                                    }
                                } else if (userGroupTime != 0) {
                                    // Without an override the flag is keyed by placeId, e.g.
                                    // placeId 3 writes hasShowUserGroupTime_3; a userGroupTime of
                                    // 0 writes nothing.
                                    SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                                        .putBoolean("hasShowUserGroupTime_$placeId", true)
                                }
                                // cache_timing goes into every paid event, cache-pool or not.
                                it.put("cache_timing", cacheTiming.nullToDash())
                            }
                        })
                    Analytics.onPaidEventLogged()
                }
                // 广告收益事件
                AdValueReporter.report(
                    AdSdkFactory.adSdk.application
                    , AdValueStatisticBean(
                        "USD", 0
                        , adInfo2.revenue.let {
                            // Null revenue counts as 0.0; otherwise it is multiplied by 10 and
                            // truncated, e.g. 0.37 gives 3. The position indexes
                            // AdPosition.values() by override or placeId and falls back to UNKNOWN
                            // past the end.
                            it ?: 0.0
                        }.times(10).toLong()
                        , adInfo2.adUnitId, adInfo2.placeId.toString()
                        , AdPosition.values().getOrNull(
                            adInfo2.overridePlaceId.let { it ?: adInfo2.placeId }.orZero()
                        ) ?: AdPosition.UNKNOWN, adInfo2.platform.orZero()
                    )
                )
                // recordPaid uses the same override-or-placeId key as recordShow and recordClick.
                AdSdkFactory.adSdk.recordPaid(adInfo2.overridePlaceId ?: adInfo2.placeId, adInfo2, bean.revenue)
                // The tracker gets code 19 with revenue, while the analytics paid event above uses
                // code 12.
                AdStatisticTracker.trackEvent(activity, adConfig.toStatisticBuilder(19).withValue(
                    bean.revenue
                ).build())
            }
        }
    }

    /**
     * 展示错误
     */
    override fun onAdShowFailed(adError: AdError2) {
        val adInfo2 = adConfig
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "showSdk: onAdShowError: adError = $adError"
        )
        AdDataStore.getInterstitialState().setEnabled(false)
        // Cancelled inline here, unlike the appScope launch in onAdShowInfo.
        loadJob.cancel()
        // 广告展示失败事件
        callback.onAdShowFailed(adError)
        // Keyed by placeId, the same key resetFailedCount clears on a successful show.
        SplashAdManager.recordFailedCount(adInfo2.placeId)
    }

    /**
     * This override and the next two run only the AdCallback default bodies and do not reach
     * callback.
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

    /**
     * Logs one extras event with statistic code 11; the extras are not forwarded to callback.
     */
    override fun onAdExtras(extras: Map<String, Any?>?) {
        val adInfo2 = adConfig
        with(DataStore2) {
            Analytics.logEvent(applicationInstance, Analytics.extrasEventName(),
                adInfo2.toStatisticBuilder(11).build()
                    .toStatMap(applicationInstance).toMutableMap().also {
                        with(adInfo2) {
                            if (overridePlaceId != null) {
                                it.put("ad_position", overridePlaceId.orZero())
                                it.put("type", Analytics.typeOf(overridePlaceId.orZero()))
                                it.put("borrow", cachePosition?: placeId)
                                it.put("originPos", placeId)
                                it.put("refer", "cache_pool")
                                // Here mediation is set only for cache-pool ads, while click
                                // events always set it.
                                it.put("mediation", it["sub_platform"] ?: "-")
                            }
                        }
                        // Null or empty extras add nothing. Otherwise every non-null value is
                        // written after the cache-pool keys, so an extra named like one of them,
                        // e.g. type, replaces it.
                        if (extras.isNullOrEmpty().not()) {
                            extras?.entries?.forEach { (key, value) ->
                                if (value != null) it[key] = value
                            }
                        }
                    }
            )
        }
    }

    override fun onAdClick() {
        val adInfo2 = adConfig
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "showSdk: onAdClick: "
        )
        callback.onAdClick()
        // Once any listener sharing this BooleanRef sets it, later clicks send no statistics.
        if (!sentFlag.element) {
            sentFlag.element = true
            // build() runs once for the tracker event and again for the analytics event.
            with(adInfo2.toStatisticBuilder(24)) {
                AdStatisticTracker.trackEvent(activity, build())
                // This local shadows the config field: it is the override id when present, else
                // placeId.
                val placeId = adInfo2.overridePlaceId ?: adInfo2.placeId
                AdSdkFactory.adSdk.recordClick(placeId, adInfo2)
                with(DataStore2) {
                    build().run {
                        trackEventClick(this, adInfo2)
                    }
                }
            }
        }
    }

    /**
     * Adds the cache-pool keys and request_id, plus value once onAdPaid has stored revenue.
     * mediation is written last, copying sub_platform from the stat map or "-" when it is absent.
     */
    private fun trackEventClick(statBean: AdStatisticBean, adInfo2: AdConfig) {
        Analytics.logEvent(DataStore2.applicationInstance, Analytics.clickEventName(), statBean.toStatMap(
            DataStore2.applicationInstance).also {
            with(adInfo2) {
                if (overridePlaceId != null) {
                    it.put("ad_position", overridePlaceId.orZero())
                    it.put("type", Analytics.typeOf(overridePlaceId.orZero()))
                    it.put("borrow", cachePosition?: placeId)
                    it.put("originPos", placeId)
                    it.put("refer", "cache_pool")
                }
                it.put("request_id", requestId.nullToDash())
                (revenue)?.let { value ->
                    it.put("value", value)
                }
                it.put("mediation", it["sub_platform"] ?: "-")
            }
        })
    }

    /**
     * 关闭广告
     */
    override fun onAdDismissed() {
        LogUtil.logDebug(
            "${SplashAdManager.tag}_${adConfig.sessionId}",
            "showSdk: onAdDismissed: "
        )
        // Dismissal disables the interstitial state before the outer callback is told.
        AdDataStore.getInterstitialState().setEnabled(false)
        callback.onAdDismissed()
    }
}
