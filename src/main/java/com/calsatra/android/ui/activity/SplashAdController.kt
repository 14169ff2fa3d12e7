/*
 * Loads and shows the cold-launch app-open ad for the splash screen. startAdLoad runs
 * loadColdLaunchAd in a coroutine, which builds an AdConfig and reports it. It then either skips
 * the ad for notification or mockResumeApp launches, or asks SplashAdManager to fetch one. A
 * fetched ad goes through selectAd, which may swap it for a higher-priced entry from the parallel
 * caches. It is then shown after at least two seconds of splash time. Every path calls
 * callback.onStart before callback.showAd, whose flag is true only when an ad with a cache object
 * will be shown.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.util.Log
import com.galtenor.kxqp.ads.bean.AdRulesBean
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.ads5.AdConfigHelper
import com.calsatra.android.ads.AdCacheState
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.CacheRegistry
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * 处理开屏页广告逻辑（冷启动加载、展示等）。
 */
class SplashAdController(
    activity: Splash2Activity,
    private val callback: AdCallback
) {

    /**
     * The callback receives onStart once a decision exists, then showAd on mainScope;
     * showAd(false) means continue without an ad.
     */
    interface AdCallback {
        fun onStart()
        suspend fun showAd(fromShowAd: Boolean)
    }

    /**
     * Held weakly so a pending coroutine does not keep the activity alive; each use re-reads it
     * and skips the work when it has been collected.
     */
    private val activityRef: WeakReference<Splash2Activity> = WeakReference(activity)

    /**
     * 开启广告加载流程。
     */
    fun startAdLoad(isNotification: Boolean, mockResumeApp: Boolean) {
        // Returns at once; loading happens inside appScope.
        AppDispatchers.appScope.launch {
            loadColdLaunchAd(isNotification, mockResumeApp)
        }
    }

    private fun loadColdLaunchAd(isNotification: Boolean, mockResumeApp: Boolean) {
        // If the activity is already gone, nothing is reported and the callback is never invoked.
        val activity = activityRef.get() ?: return
        val placePos = AdPosition.AD_I_APP_OPEN
        val adRule: AdRulesBean? = findAdRules(placePos)
        val showIndex = AdDataStore.getCountOne(activity)
        val sd3Allowed = AdConfigHelper.isSd3AdAllowed(placePos)
        // With no rule the limit is 2. For example, showIndex 1 gives requestIndex 2 when sd3 is
        // allowed, while showIndex 2 falls back to requestIndex 0 and the default config.
        val underLimit = showIndex < (adRule?.showtimeVal ?: 2)
        // 未达展示次数上限且允许时按序号单独请求，否则使用默认配置
        val requestIndex = if (underLimit && sd3Allowed) showIndex + 1 else 0
        val adConfig = if (requestIndex == 0) {
            AdSdkFactory.createAdConfig(placePos.ordinal)
        } else {
            AdConfigHelper.buildAdConfig(placePos, requestIndex, DynamicInfoUtil.getTimeoutMillis())
        }
        // getAndSet(false) makes only the first load after the flag was set count as cold launch;
        // later loads see false.
        adConfig.withColdLaunch(AdDataStore.getEnabledState().getAndSet(false))
        Log.d(TAG, "autop-ub loadColdLaunchAd2: $adConfig")
        AdSdkFactory.getAdSdk().onAdAvailable(AdPosition.AD_I_APP_OPEN.ordinal, adConfig)

        // Notification or mock-resume launches never fetch an ad; they report "No" and continue.
        if (isNotification || mockResumeApp) {
            handleAdNotNeeded(adConfig, isNotification, mockResumeApp)
        } else {
            AdSdkFactory.getAdSdk().onAdDenied(AdPosition.AD_I_APP_OPEN.ordinal, "Yes", "", adConfig)
            AdSdkFactory.getAdSdk().onAdNeedsReason(AdPosition.AD_I_APP_OPEN.ordinal, "Yes", "", adConfig)
            // Captured before the fetch so showAdWithDelay can subtract the fetch time from the
            // two-second minimum.
            val startTime = System.currentTimeMillis()
            SplashAdManager.fetchSplashAd(
                activity,
                AdPosition.AD_I_APP_OPEN.ordinal,
                { opOrigin ->
                    handleAdLoaded(opOrigin, adConfig, startTime)
                },
                adConfig
            )
        }
    }

    private fun handleAdNotNeeded(config: AdConfig, isNotification: Boolean, mockResumeApp: Boolean) {
        callback.onStart()
        // "notification" wins whenever isNotification is true, even if mockResumeApp is also true.
        val reason = if (mockResumeApp && !isNotification) "cold_launch_count" else "notification"
        AdSdkFactory.getAdSdk().onAdDenied(AdPosition.AD_I_APP_OPEN.ordinal, "No", reason, config)
        AdSdkFactory.getAdSdk().onAdNeedsReason(AdPosition.AD_I_APP_OPEN.ordinal, "No", reason, config)
        AppDispatchers.mainScope.launch {
            callback.showAd(false)
        }
    }

    private fun handleAdLoaded(ad: AdConfig?, config: AdConfig, startTime: Long) {
        callback.onStart()
        val adCui = selectAd(ad, config)
        // A missing ad or one without a cache object continues without an ad.
        if (adCui == null || !adCui.hasCacheObject()) {
            AppDispatchers.mainScope.launch {
                callback.showAd(false)
            }
        } else {
            AdSdkFactory.getAdSdk().onAdBegin(config.placeId, adCui)
            AdSdkFactory.getAdSdk().onBidWon(config.placeId, adCui)
            // The show is only scheduled here; onStart has already run above.
            showAdWithDelay(adCui, startTime)
        }
    }

    private fun selectAd(
        ad: AdConfig?,
        config: AdConfig
    ): AdConfig? {
        var adCui = ad
        // Only for users who have not passed the VIP check. An ad already from the first parallel
        // cache is marked originPos 1, so pickCachedAd returns it untouched instead of polling
        // that cache again.
        if (!DataStore2.isVipCheckPassed() && adCui != null && adCui.placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal) {
            AdSdkFactory.getAdSdk().reportAdRefer(
                AdPosition.AD_I_APP_OPEN.ordinal,
                "-",
                "Yes",
                "-",
                "No",
                adCui.placeId,
                config
            )
            adCui.originPos = 1
        }
        // The second parallel cache is consulted only when the config is invalid, and then with
        // placeId checking on.
        adCui = pickCachedAd(
            adCui,
            !DataStore2.isVipCheckPassed(),
            AdPosition.AD_I_PARALLEL_CACHE,
            config,
            false
        )
        if (!AdConfigHelper.isConfigValid(config)) {
            adCui = pickCachedAd(
                adCui,
                !DataStore2.isVipCheckPassed(),
                AdPosition.AD_I_PARALLEL_CACHE_2,
                config,
                true
            )
        }
        // Any ad that is not a plain app-open ad is retagged to report as app open, with this
        // config's userGroupTime.
        if (adCui == null || adCui.placeId != AdPosition.AD_I_APP_OPEN.ordinal || adCui.cachePosition != null) {
            adCui?.overridePlaceId = AdPosition.AD_I_APP_OPEN.ordinal
            adCui?.userGroupTime = config.userGroupTime
        }
        return adCui
    }

    // 保证开屏至少停留 2 秒后再展示广告
    private fun showAdWithDelay(
        ad: AdConfig,
        startTime: Long
    ) {
        AppDispatchers.mainScope.launch {
            val elapsed = System.currentTimeMillis() - startTime
            // A fetch that took 700 ms gives diff 1300 and waits that long; one that took 2500 ms
            // gives -500 and shows at once.
            val diff = TimeUnit.SECONDS.toMillis(2) - elapsed
            Log.d(TAG, "Splash2Activity,enterMain,startTask1MainPage enterMainBegin delay:$diff")
            if (diff > 0) {
                delay(diff)
            }
            // The callback runs before the activity check, so it fires even if the activity has
            // since been collected.
            callback.showAd(true)
            Log.d(TAG, "Splash2Activity,enterMain,startTask1MainPage enterMainFinish")
            val activity = activityRef.get() ?: return@launch
            SplashAdManager.loadIfAllowed(activity, ad, object : com.calsatra.android.ad.callback.AdCallback {
                override fun onAdDismissed() {
                    AdSdkFactory.getAdSdk().resetAdState()
                    // A cold-launch promotion that came up while the ad showed (PromotionChecker) opens now.
                    if (DataStore2.takeFeatureFlagQ()) {
                        activity.startActivity(Intent(activity, ActivityRouter.getPromotionPayActivityClass()).putExtra("trigger", "cold_launch"))
                    }
                }
            })
        }
    }

    private fun pickCachedAd(
        ad: AdConfig?,
        shouldCheck: Boolean,
        cachePosition: AdPosition,
        config: AdConfig,
        needCheckPlaceId: Boolean
    ): AdConfig? {
        var out = ad
        // Users who passed the VIP check never use the caches.
        if (!shouldCheck) return out
        if (ad != null && ad.originPos == 1) {
            return ad
        }
        if (!AdDataStore.isAdEnabled()) return out
        val posId = AdPosition.AD_I_APP_OPEN.ordinal
        AdSdkFactory.getAdSdk().onAdRetry(
            posId,
            config,
            if (cachePosition == AdPosition.AD_I_PARALLEL_CACHE) 3 else 4
        )
        val cacheManager = CacheRegistry.getCacheForPlace(cachePosition.ordinal)
        // Polling removes the best entry; if it loses the price comparison below, it is marked
        // LOADED rather than discarded here.
        val cache = cacheManager?.pollBestCache()
        AdSdkFactory.getAdSdk().reportCacheCheck(
            posId,
            cachePosition.ordinal,
            if (cache != null) "Yes" else "No",
            if (cache != null) "-" else "no_cache",
            "Yes",
            config
        )
        // An empty cache triggers a refill request tagged "check_no", but the current ad is still
        // returned.
        if (cache == null) {
            activityRef.get()?.let { activity ->
                SplashAdManager.requestCache(
                    activity,
                    cachePosition.ordinal,
                    "check_no"
                )
            }
        } else {
            AdSdkFactory.getAdSdk().onAdCheck(
                posId,
                cache.config.also {
                    // The cached config is retagged as app open before it is reported.
                    it?.overridePlaceId = AdPosition.AD_I_APP_OPEN.ordinal
                },
                if (cachePosition == AdPosition.AD_I_PARALLEL_CACHE) 3 else 4,
            )
        }
        if (cache == null || cache.config == null) {
            return ad
        }
        // The cached ad replaces the current one only when there is none or its beanPrice is
        // strictly higher; on a tie the current ad is kept.
        if (ad == null || cache.config!!.beanPrice > ad.beanPrice) {
            // When needCheckPlaceId is true, the replaced ad goes back to failed bidding only if
            // it exists and belongs to the app-open slot.
            if (!needCheckPlaceId || (ad != null && ad.placeId == posId)) {
                SplashAdManager.addFailedBiddingToCache(ad)
            }
            out = cache.config
            // originPos 2 marks an ad taken from a cache, unlike 1, which is set in selectAd.
            out?.originPos = 2
            AdSdkFactory.getAdSdk().reportAdRefer(
                posId,
                "-",
                "Yes",
                "-",
                "Yes",
                cachePosition.ordinal,
                config
            )
            out?.overridePlaceId = AdPosition.AD_I_APP_OPEN.ordinal
            return out
        } else {
            // On a price tie or a lower cached price, the polled entry is marked LOADED and the
            // current ad wins.
            cache.state = AdCacheState.LOADED
            return ad
        }
    }

    private companion object {
        const val TAG = "SplashAdController"
    }
}
