/*
 * Runs the ad steps around starting the VPN from the home screen, and opens the disconnect report
 * page. tryShowAd checks the click counter and the rule's stoptime before showAdWithTimeout builds
 * a connect AdConfig into pendingAd, reports whether it can be shown, and may fetch a splash ad
 * whose result is stored in connectedAd before the caller's continuation runs. showAdThenConnect
 * later reads both fields, may replace connectedAd with a higher-priced entry from the two
 * parallel caches, hands it to SplashAdManager, then starts the VPN and clears connectedAd.
 * cacheParallelAds fills the caches that this step polls.
 */
package com.calsatra.android.home

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.github.shadowsocks.preference.DataStore
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.ads.AdCacheState
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.CacheRegistry
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.ads5.AdConfigHelper
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.extension.orZero
import com.calsatra.android.ads3.AdLoadState
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.ThemedActivity
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.report.ReportTracker
import com.calsatra.android.report.ReportPage
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import java.util.concurrent.atomic.AtomicInteger

/**
 * VPN connect ad flow and disconnect report page for the home screen.
 *
 * ## Flow
 * 1. [tryShowAd] — checks the user action count and the rule's stoptime, calls [showAdWithTimeout]
 * 2. [showAdWithTimeout] — builds AdConfig, decides show/deny, invokes callback
 * 3. [showAdThenConnect] — shows the connected ad, replacing it with a higher-priced ad from cache-1 / cache-2
 * 4. [disconnectWithReport] — the AD_DISCONNECT_VPN report page
 * 5. [cacheParallelAds] — parallel bidding cache for both cache-1 and cache-2
 *
 * ## State
 * - [pendingAd] — built by showAdWithTimeout, used by showAdThenConnect
 * - [connectedAd] — ad returned by the show callback, OR a bidding winner from cache
 */
class ConnectAdController(
    private val fragment: Fragment,
    private val clickOrSwitchToConnectAd: AtomicInteger,
    private val checkConnectedAd: AtomicInteger
) : ThemedActivity {

    // ========== State ==========

    /** The ad built by showAdWithTimeout. Used by showAdThenConnect. */
    private var pendingAd: AdConfig? = null

    /**
     * The ad returned by the show callback (or a bidding winner from cache).
     * Shown and cleared by showAdThenConnect.
     */
    private var connectedAd: AdConfig? = null
    private var connectState = AdLoadState.IDLE

    // ========== Timeout check ==========

    private fun resolveFirstConnectReason(currentConnectedCount: Int, config: AdConfig?): String? {
        // Returns "first_2_connections" only when the connect count is 0 or 1, the config fails
        // AdConfigHelper.isConfigValid, and the strategy labels lack "SD2"; any other input gives
        // null, meaning no first-connect reason to deny.
        val firstConnect = currentConnectedCount <= 1
        if (firstConnect) {
            val isConfigValid = AdConfigHelper.isConfigValid(config)
            if (!isConfigValid) {
                val attrLabels = DataStore2.attrStrategyLabel.value
                if (!attrLabels.contains("SD2")) {
                    return "first_2_connections"
                }
            }
        }
        return null
    }

    /**
     * Builds the connect AdConfig, reports whether it can be shown and shows it
     * when the host activity is visible.
     *
     * @param timeoutMillis the ad timeout from the ad rules (not used here)
     * @param realMock invoked after the show callback or if skipped
     */
    private fun showAdWithTimeout(timeoutMillis: Long, realMock: () -> Unit) {
        val pos = AdGate.getConnectedPos()
        val rule = findAdRules(pos)

        // With no rule the show limit is 2; for example, a combined daily count of 1 with SD3
        // allowed gives overrideConnected = -1, while a count of 2 falls back to 0.
        val isSd3Allowed = AdConfigHelper.isSd3AdAllowed(pos)
        val todayTwo = AdDataStore.getCountTwo(DataStore2.applicationInstance) + AdDataStore.getCountOne(DataStore2.applicationInstance)
        val showLimit = rule?.showtimeVal ?: 2
        
        // Below the show limit and allowed: override with the negated count
        val overrideConnected = if (todayTwo < showLimit && isSd3Allowed) {
            -todayTwo
        } else {
            0
        }

        val contentTemp = DataStore.connectCount

        // A user with at most one connection and SD3 allowed gets a positive override of count + 1
        // (0 becomes 1, 1 becomes 2). It takes precedence over the negated daily count below.
        val isConnectNuInterrupt = contentTemp <= 1
        val isNewUser = (isConnectNuInterrupt && isSd3Allowed)
        val overrideCount = if (isNewUser) contentTemp + 1 else 0

        val finalOverride = if (overrideCount != 0) {
            overrideCount
        } else {
            overrideConnected
        }

        // A zero override uses the factory's default config for the position. Any other value
        // builds one with that override and the fallback timeout; for example, connect count 1
        // with SD3 allowed builds with override 2.
        val adResult = if (finalOverride == 0) {
            AdSdkFactory.createAdConfig(pos.ordinal)
        } else {
            AdConfigHelper.buildAdConfig(pos, finalOverride, DynamicInfoUtil.getFallbackTimeoutMillis())
        }
        // Stored before the show decision, so showAdThenConnect sees the built config even when
        // nothing is shown.
        pendingAd = adResult

        AdSdkFactory.adSdk.onAdAvailable(AdGate.getConnectedPos().ordinal, adResult)
        val host = fragment.activity
        var denyReason: String?
        val shownText: String
        val shouldShow: Boolean
        
        // A first-connect reason is reported as "No" with that reason. Otherwise a visible decor
        // view gives "Yes" with an empty reason, and a missing or hidden one gives "No" with
        // "no_activity".
        denyReason = resolveFirstConnectReason(contentTemp, adResult)
        if (denyReason == null) {
            val decorView = host?.window?.decorView
            if (decorView?.visibility == View.VISIBLE) {
                shouldShow = true
                shownText = "Yes"
                denyReason = ""
            } else {
                shouldShow = false
                shownText = "No"
                denyReason = "no_activity"
            }
        } else {
            shouldShow = false
            shownText = "No"
        }
        val currentControllerMock = this
        // Both hooks receive the same shown flag, reason and config.
        AdSdkFactory.adSdk.onAdDenied(AdGate.getConnectedPos().ordinal, shownText, denyReason, adResult)
        AdSdkFactory.adSdk.onAdNeedsReason(AdGate.getConnectedPos().ordinal, shownText, denyReason, adResult)
        if (shouldShow) {
            // shouldShow is only true when the decor view was visible, which requires a non-null
            // host, so this check always passes on that path.
            if (host != null) {
                // On the show path, realMock runs only from this callback, after the fetched ad
                // (possibly null) is stored in connectedAd and pendingAd's userGroupTime is copied
                // onto it.
                SplashAdManager.fetchSplashAd(host, AdPosition.AD_I_CONNECTED.ordinal, {
                    currentControllerMock.connectedAd = it
                    if (it != null) it.userGroupTime = currentControllerMock.pendingAd?.userGroupTime ?: 0
                    Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.connectAdEvent())
                    realMock()
                }, adResult)
            }
        } else {
            // Without a show, the same event is logged and the continuation runs at once.
            Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.connectAdEvent())
            realMock()
        }
    }

    /**
     * Requests cache-2 and then cache-1 under the given timing label; does nothing while the
     * fragment has no activity.
     */
    fun cacheParallelAds(cacheTiming: String) {
        val targetActivity = fragment.activity
        if (targetActivity != null) {
            SplashAdManager.requestCache(targetActivity, AdPosition.AD_I_PARALLEL_CACHE_2.ordinal, cacheTiming)
            SplashAdManager.requestCache(targetActivity, AdPosition.AD_I_PARALLEL_CACHE.ordinal, cacheTiming)
        }
    }

    fun showAdThenConnect(startVPN: () -> Unit) {
        // Same condition as resolveFirstConnectReason: no connected ad is shown; the VPN starts
        // without clearing connectedAd.
        if (!AdConfigHelper.isConfigValid(pendingAd) &&
            !DataStore2.attrStrategyLabel.value.contains("SD2") &&
            DataStore.connectCount <= 1
        ) {
            // Returns early without clearing connectedAd, so an ad stored by the earlier fetch
            // stays in place.
            startVPN()
            return
        }

        val activity = fragment.activity
        val decorView = activity?.window?.decorView

        // ~ 1. 检查生命周期 stage 1
        if (decorView?.visibility == View.VISIBLE) {
            // ~ 2. 尝试从AdChain获取 stage 2
            if (!AdConfigHelper.isConfigValid(pendingAd) && !DataStore2.attrStrategyLabel.value.contains("SD2")) {
                // A non-null result from the ad chain starts the VPN and drops connectedAd without
                // showing anything.
                val resultSd2 =
                    AdGate.checkAdChain(DataStore2.applicationInstance, AdPosition.AD_I_CONNECTED)
                if (resultSd2 != null) {
                    startVPN()
                    connectedAd = null
                    return
                }
            }

            // 3. connectedAd 来自并行缓存时直接使用
            val connectedAdPlaceId = connectedAd?.placeId ?: -1
            // connectedAd?.placeId is -1 when there is no ad, so only an ad whose place is one of
            // the parallel caches takes this branch. Marking it with originPos 1 makes steps 4 and
            // 5 skip further bidding.
            val needDirectCache =
                (connectedAdPlaceId == AdPosition.AD_I_PARALLEL_CACHE.ordinal || connectedAdPlaceId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal)
            if (needDirectCache) {
                AdSdkFactory.adSdk.reportAdRefer(
                    AdPosition.AD_I_CONNECTED.ordinal,
                    "-",
                    "Yes",
                    "-",
                    "No",
                    connectedAd?.placeId.orZero(),
                    pendingAd
                )
                connectedAd?.originPos = 1
            }

            // 4. 尝试从 cache-1 获取
            if (connectedAd?.originPos != 1) {
                // Probes cache-1 with retry tag 3. A miss asks SplashAdManager to refill that
                // cache with timing "check_no"; a hit is retargeted to the connected place before
                // onAdCheck.
                AdSdkFactory.adSdk.onAdRetry(AdPosition.AD_I_CONNECTED.ordinal, pendingAd, 3)
                val cache = CacheRegistry.getCacheForPlace(AdPosition.AD_I_PARALLEL_CACHE.ordinal)
                val cacheAdObj = cache?.pollBestCache()
                val cacheHit = cacheAdObj != null
                AdSdkFactory.adSdk.reportCacheCheck(AdPosition.AD_I_CONNECTED.ordinal, AdPosition.AD_I_PARALLEL_CACHE.ordinal, if (cacheHit) "Yes" else "No", if (cacheHit) "-" else "no_cache", "Yes", pendingAd)
                if (!cacheHit) {
                    fragment.activity?.let {
                        SplashAdManager.requestCache(it, AdPosition.AD_I_PARALLEL_CACHE.ordinal, "check_no")
                    }
                } else {
                    val cachedConfig = cacheAdObj?.config
                    cachedConfig?.overridePlaceId = AdPosition.AD_I_CONNECTED.id()
                    AdSdkFactory.adSdk.onAdCheck(AdPosition.AD_I_CONNECTED.ordinal, cachedConfig, 3)
                }
                // Price bidding, skipped for users who pass the VIP check. If the current ad
                // exists and the cached price is not strictly higher, the cache entry is set back
                // to LOADED. Otherwise the current ad goes to the failed-bidding cache and the
                // cached config replaces it with originPos 2. Example: current 1.0 and cached 1.0
                // keeps the current ad; cached 1.5 replaces it. With no current ad, the cached
                // config always wins.
                if (!DataStore2.isVipCheckPassed() && cacheAdObj?.config != null) {
                    if (connectedAd != null && !(cacheAdObj.config!!.beanPrice > connectedAd!!.beanPrice)) {
                        cacheAdObj.state = AdCacheState.LOADED
                    } else {
                        SplashAdManager.addFailedBiddingToCache(connectedAd)
                        connectedAd = cacheAdObj.config
                        connectedAd?.userGroupTime = pendingAd?.userGroupTime ?: 0
                        connectedAd?.originPos = 2
                        AdSdkFactory.adSdk.reportAdRefer(AdPosition.AD_I_CONNECTED.ordinal, "-", "Yes", "-", "Yes", AdPosition.AD_I_PARALLEL_CACHE.ordinal, pendingAd)
                    }
                }
            }

            // 5. 尝试从 cache-2 获取
            if (connectedAd?.originPos != 1) {
                // Cache-2 is probed only while pendingAd is invalid, with retry tag 4. It bids
                // against whatever step 4 left in connectedAd, using the same price rule.
                if (!AdConfigHelper.isConfigValid(pendingAd)) {
                    AdSdkFactory.adSdk.onAdRetry(AdPosition.AD_I_CONNECTED.ordinal, pendingAd, 4)
                    val cache = CacheRegistry.getCacheForPlace(AdPosition.AD_I_PARALLEL_CACHE_2.ordinal)
                    val cacheAdObj = cache?.pollBestCache()
                    val needParallelCache2 = cacheAdObj != null
                    AdSdkFactory.adSdk.reportCacheCheck(AdPosition.AD_I_CONNECTED.ordinal, AdPosition.AD_I_PARALLEL_CACHE_2.ordinal, if (needParallelCache2) "Yes" else "No", if (needParallelCache2) "-" else "no_cache", "Yes", pendingAd)
                    if (!needParallelCache2) {
                        fragment.activity?.let {
                            SplashAdManager.requestCache(it, AdPosition.AD_I_PARALLEL_CACHE_2.ordinal, "check_no")
                        }
                    } else {
                        val cachedConfig = cacheAdObj?.config
                        cachedConfig?.overridePlaceId = AdPosition.AD_I_CONNECTED.id()
                        AdSdkFactory.adSdk.onAdCheck(AdPosition.AD_I_CONNECTED.ordinal, cachedConfig, 4)
                    }
                    if (!DataStore2.isVipCheckPassed() && cacheAdObj?.config != null) {
                        if (connectedAd != null && !(cacheAdObj.config!!.beanPrice > connectedAd!!.beanPrice)) {
                            cacheAdObj.state = AdCacheState.LOADED
                        } else {
                            SplashAdManager.addFailedBiddingToCache(connectedAd)
                            connectedAd = cacheAdObj.config
                            connectedAd?.userGroupTime = pendingAd?.userGroupTime ?: 0
                            connectedAd?.originPos = 2
                            AdSdkFactory.adSdk.reportAdRefer(AdPosition.AD_I_CONNECTED.ordinal, "-", "Yes", "-", "Yes", AdPosition.AD_I_PARALLEL_CACHE_2.ordinal, pendingAd)
                        }
                    }
                }
            }

            // Ads from another place, or ads that carry a cachePosition, are retargeted to the
            // connected place and given pendingAd's userGroupTime before they are shown.
            if (connectedAd?.placeId != AdPosition.AD_I_CONNECTED.ordinal || connectedAd?.cachePosition!= null)
            {
                connectedAd?.overridePlaceId = AdPosition.AD_I_CONNECTED.ordinal
                connectedAd?.userGroupTime = pendingAd?.userGroupTime?:0
            }
            // Only an ad holding a cache object is shown; startVPN runs once it is handed over, or
            // directly when there is none.
            if (connectedAd?.hasCacheObject() == true) {
                // Begin and bid-won events are reported before loadIfAllowed, which receives an
                // AdCallback that overrides nothing.
                val config = connectedAd ?: return
                AdSdkFactory.adSdk.onAdBegin(AdPosition.AD_I_CONNECTED.id(), config)
                AdSdkFactory.adSdk.onBidWon(AdPosition.AD_I_CONNECTED.id(), config)
                fragment.activity?.let { targetActivity ->
                    SplashAdManager.loadIfAllowed(
                        targetActivity,
                        config,
                        object : AdCallback {
                        }
                    )
                }
            }
            // The VPN starts right after handing the ad over, without waiting for any ad callback,
            // and the slot is cleared for the next connect.
            startVPN()
            connectedAd = null
            return
        }

        // With a hidden or missing activity, no cache is probed; the VPN starts and any fetched ad
        // is discarded.
        startVPN()
        connectedAd = null
    }

    // ========== Disconnect Report (AD_DISCONNECT_VPN) ==========

    /**
     * Opens the disconnect report page when the host activity is visible
     * and reports whether AD_DISCONNECT_VPN was shown.
     */
    fun disconnectWithReport() {
        // Uses the factory default config for the disconnect position, with no override logic.
        val pos = AdPosition.AD_DISCONNECT_VPN
        val adResult = AdSdkFactory.createAdConfig(pos.ordinal)

        AdSdkFactory.adSdk.onAdAvailable(pos.ordinal, adResult)

        val host = fragment.activity
        val showActivity = host != null && host.window?.decorView?.visibility == View.VISIBLE

        val reportPage = ReportPage.ConnectReportPageDisconnect
        // The report page is tracked with a fresh report id whether or not the activity below is
        // opened.
        ReportTracker.forPage(reportPage).show(
            DataStore2.applicationInstance,
            downloadData = true,
            forceNewReportId = true
        )


        // The activity opens only when the host is visible and not excluded by the ad SDK. The
        // extra carries the report page's ordinal so the activity knows which page to open.
        if (fragment.activity != null && showActivity && !AdSdkFactory.adSdk.isActivityExcluded(fragment.activity)) {
            val intent = Intent(fragment.activity, ActivityRouter.getConnectionReportActivityClass())
                .putExtra("key_i_report_open_type", reportPage.ordinal)
            fragment.activity?.startActivity(intent)
            AdSdkFactory.adSdk.onAdDenied(pos.ordinal, "Yes", "-", adResult)
            AdSdkFactory.adSdk.onAdNeedsReason(pos.ordinal, "Yes", "-", adResult)
            
            val targetActivity = fragment.activity
            if (targetActivity != null) {
                // Asks SplashAdManager to load the disconnect ad with the same config after the
                // report activity has been started.
                SplashAdManager.loadAdWithCache(
                    targetActivity, pos.ordinal,
                    config = adResult
                )
            }
        } else {
            // A detached, hidden or excluded host is reported as "No" with reason "no_activity".
            AdSdkFactory.adSdk.onAdDenied(pos.ordinal, "No", "no_activity", adResult)
            AdSdkFactory.adSdk.onAdNeedsReason(pos.ordinal, "No", "no_activity", adResult)
        }
    }

    // ========== Try show ad ==========

    fun tryShowAd(realMock: () -> Unit) {
        // Without a rule, stoptime defaults to 1000. The ad path runs only when the click counter
        // is positive and stoptime is positive; for example, a counter of 0 or a stoptime of 0
        // skips straight to the continuation.
        val rule = findAdRules(AdGate.getConnectedPos())
        val sTimeout = rule?.stoptime ?: 1000L
        if (clickOrSwitchToConnectAd.get() > 0 && sTimeout > 0L) {
            showAdWithTimeout(sTimeout, realMock)
        } else {
            // Logs the same connect event that the ad path logs before realMock, so the event is
            // recorded whether or not the ad path is taken.
            Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.connectAdEvent())
            realMock()
        }
    }
}
