/*
 * Defines the contract through which the ad module talks to its host. The host supplies the
 * Application, an optional coroutine scope, the current Activity, a loading LiveData and the unit
 * ids inherited from ConfigProvider, and it answers consent, gating and lifecycle questions. Ad
 * events arrive as calls keyed by an Int placement pos plus an optional AdConfig, and the get/put
 * methods stand in for persistence. Many methods have empty default bodies, and the report*,
 * record* and onAdFill defaults forward one event to another, so overriding a target method also
 * catches every call routed to it. recordShow is the one default that writes state, and it does so
 * through putLong.
 */
package com.calsatra.android.adcontrol

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.landerex.AdApp
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.advalue.AdValueStatisticBean
import kotlinx.coroutines.CoroutineScope

interface AdCallback : ConfigProvider {
    val adApp: AdApp?
    val application: Application
    /**
     * Nullable, so an implementation may offer no scope; coroutineScope returns this value unless
     * it is overridden, so overriding only scope serves both names.
     */
    val scope: CoroutineScope?
    val coroutineScope: CoroutineScope?
        get() = scope
    /** The cache pool's rule id. */
    val sourceName: String
        get() = ""
    val isSplashShowing: Boolean
        get() = false
    val currentActivity: Activity?
    val loadingLiveData: MutableLiveData<Boolean?>

    // Consent & gating
    fun isActivityAllowed(it: Activity): Boolean
    fun isActivityExcluded(activity: Activity?): Boolean
    /**
     * The default lets every activity through; implementations narrow it.
     */
    fun canShowOnActivity(activity: Activity): Boolean {
        return true
    }

    fun requestAdWithSource(activity: Activity, cache_timing: String, from: () -> String)
    fun shouldSkipMessage(msg: String?): Boolean
    fun gatherConsent(activity: Activity, onGathered: () -> Unit)
    fun requestAppOpenAd(activity: Activity)
    fun registerActivity(activity: Activity)
    fun isPrivacyOptionsRequired(): Boolean

    // Activity & app lifecycle
    fun firstShowNextLogic(activity: Activity)
    fun splashNextActivity(activity: Activity)
    fun onActivityAttached(activity: Activity)
    fun onActivityStopped(activity: Activity?)
    fun onActivityPaused(activity: Activity) {}
    fun onActivityDestroyedHook() {}
    /**
     * Defaults to false, so no activity holds an ad unless an implementation says so.
     */
    fun shouldHoldAd(it: Activity): Boolean = false
    fun onAdFinished(pos: Int) {}
    fun getActivityTag(activity: Activity): String
    fun onSplashDone()
    fun onResume()
    fun onAppForeground()
    fun onAppBackground()

    // Ad module state
    fun releaseResources()
    fun clearAdState()
    fun resetAdState()
    fun updateShowCount()
    fun hasCachedAd(): Boolean
    fun hasAppOpenConfig(): Boolean
    fun isPlatformEnabled(plat: Int?): Boolean
    fun getTag(): String
    fun getFirstShowDayStatus(position: AdPosition, firstShowDay: Int): Pair<AdStatus, String>?
    fun trackEvent(pos: AdPosition, trackMap: MutableMap<String, Any>)

    // Storage helpers
    fun removeKey(key: String)
    /**
     * Each getter receives a defaultValue, but whether that value comes back for a missing key is
     * up to the implementation; getString may return null even though its default is non-null.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun getString(key: String, defaultValue: String): String?
    fun putBoolean(key: String, value: Boolean)
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putString(key: String, value: String)
    /**
     * Empty by default; implementations whose put calls need an explicit flush can override it.
     */
    fun sync() {}

    // Reporting
    fun onPlatformRequest(pos: Int, platform: Int, adConfig: AdConfig?) {}

    fun reportCacheHit(
        pos: Int,
        cache_source: String,
        cache_timing: String,
        ad_platform: Int,
        mediation: String,
        adunit_id: String,
        load_time: Int,
        request_id: String,
        adConfig: AdConfig?
    ) {
    }

    fun onPlacementRefreshed(pos: Int) {}

    fun reportCacheRequest(pos: Int, cache_source: String, cache_timing: String, reqeust_id: String, adConfig: AdConfig?) {}

    fun reportCacheCheck(
        pos: Int,
        cache: Int,
        iscached: String,
        reason: String,
        is_additional_check: String,
        adConfig: AdConfig?
    ) {
    }

    fun reportLaunch(ad_position: Int, reason: String) {}

    /**
     * This overload of reportLaunch differs from the one above by its three String parameters;
     * both are empty by default, so each must be overridden separately.
     */
    fun reportLaunch(client_launch_type: String, process_type: String, page_type: String) {}

    fun onPlaceConfigured(placeId: Int, config: AdConfig) {}

    fun reportCacheFill(
        pos: Int,
        cache_source: String,
        cache_timing: String,
        ad_platform: Int,
        adunit_id: String,
        request_id: String,
        adConfig: AdConfig?
    ) {
    }

    fun reportAdRefer(
        pos: Int,
        refer: String,
        iscached: String,
        reason: String,
        is_additional_check: String?,
        borrow: Int,
        config: AdConfig?
    )

    fun reportCheck(pos: Int, check: String, reason: String, config: AdConfig?)
    fun reportCacheTiming(pos: Int, cache_timing: String)
    fun reportAdValue(adValueStatisticBean: AdValueStatisticBean)
    /**
     * This statistics-bearing overload and the two-argument onAdLoadSuccess further down are both
     * abstract, so an implementation must provide each.
     */
    fun onAdLoadSuccess(
        pos: Int,
        load_time: Int,
        ad_platform: Int,
        mediation: String,
        adunit_id: String,
        request_id: String,
        value: Double,
        adConfig: AdConfig?
    )

    fun onAdRevenue(pos: Int, config: AdConfig?, value: Double?)

    // Request/load lifecycle
    fun onAdTimeout(pos: Int, platform: Int, request_id: String, adConfig: AdConfig?, timeout: Boolean)
    fun onAdTimedLoad(pos: Int, platform: Int, adConfig: AdConfig?, time: Long?, timeout: Boolean)
    fun onAdLoadError(pos: Int, load_time: Long, ad_platform: Int, request_id: String, errorMsg: String?, config: AdConfig?)
    fun onAdNeedsReason(pos: Int, needs: String, reason: String, config: AdConfig?)
    fun onAdDenied(pos: Int, needs: String, reason: String, config: AdConfig?)
    fun onAdBorrowed(pos: Int, refer: String, adConfig: AdConfig?, borrow: Int)
    fun onAdLoadFailed(pos: Int, config: AdConfig?, reason: String)
    fun onAdCheck(pos: Int, config: AdConfig?, checkCount: Int)
    fun onAdRetry(pos: Int, config: AdConfig?, checkCount: Int)
    fun onAdLoadStart(pos: Int, config: AdConfig?)
    fun onAdRequested(pos: Int, config: AdConfig?)
    fun onAdLoadSuccess(pos: Int, adConfig: AdConfig?)
    fun onAdLoadEnd(pos: Int, config: AdConfig?)
    fun onAdLoadCancelled(pos: Int, config: AdConfig?)
    fun onAdLoaded(pos: Int, adConfig: AdConfig?)
    fun onAdClicked(pos: Int, config: AdConfig?)
    fun onAdReady(pos: Int, config: AdConfig?)
    fun onAdAvailable(pos: Int, config: AdConfig?)
    fun onAdPrepare(pos: Int, config: AdConfig?)
    fun onAdPreloaded(pos: Int, config: AdConfig?)
    fun onAdBegin(pos: Int, config: AdConfig?)
    fun onAdStarted(pos: Int, config: AdConfig?)
    fun onAdImpression(pos: Int, config: AdConfig?)
    fun onAdOpened(pos: Int, config: AdConfig?)
    fun onBidWon(pos: Int, adConfig: AdConfig?)
    fun onMutualFrequencyCheckPassed(pos: Int, config: AdConfig?)
    fun onConfigCheckPassed(pos: Int, config: AdConfig?)
    fun onAdRewarded(pos: Int, config: AdConfig?)
    fun onAdSwitched(pos: Int, config: AdConfig?)
    fun onAdNext(pos: Int, config: AdConfig?)
    fun onAdSkipped(pos: Int, adConfig: AdConfig?)
    fun onAdPaused(pos: Int, config: AdConfig?)
    fun onAdFailed(pos: Int, adConfig: AdConfig?) {}
    fun onPlatformSelected(pos: Int, platform: Int, config: AdConfig?) {}
    fun onRealtimeRequestStarted(pos: Int, config: AdConfig?) {}
    fun onAdRequestStarted(pos: Int, config: AdConfig?) {}
    fun onFrequencyCheckPassed(pos: Int, config: AdConfig?) {}
    fun onAdShowing(pos: Int, config: AdConfig?) {}
    fun onAdShowStart(pos: Int, config: AdConfig?) {}
    fun onAdShowEnd(pos: Int, config: AdConfig?) {}
    fun onAdExpired(pos: Int, config: AdConfig?) {}

    // Show-chain steps, each reported under the event its label names
    fun reportCheckFailed(pos: Int, config: AdConfig?, reason: String) = onAdLoadFailed(pos, config, reason)
    fun reportConfigCheckPassed(pos: Int, config: AdConfig?) = onConfigCheckPassed(pos, config)
    /**
     * Forwards to onFrequencyCheckPassed, whose default is empty, so by default this step reports
     * nothing, unlike the config and mutual-frequency steps whose targets are abstract.
     */
    fun reportFrequencyCheckPassed(pos: Int, config: AdConfig?) = onFrequencyCheckPassed(pos, config)
    fun reportMutualFrequencyCheckPassed(pos: Int, config: AdConfig?) = onMutualFrequencyCheckPassed(pos, config)
    /**
     * These steps, and reportEmptyPlaceId, have empty defaults with no forwarding target; an
     * implementation that wants them reported overrides each one directly.
     */
    fun reportVipCheckPassed(pos: Int, config: AdConfig?) {}
    fun reportTimingCheckStarted(pos: Int, config: AdConfig?) {}
    fun reportTimingCheckPassed(pos: Int, config: AdConfig?) {}
    fun reportGdprCheckPassed(pos: Int, config: AdConfig?) {}
    fun reportShowingCheckPassed(pos: Int, config: AdConfig?) {}
    fun reportEmptyPlaceId() {}
    /**
     * A fill is reported as onAdBegin, so overriding onAdBegin also receives fills.
     */
    fun onAdFill(pos: Int, config: AdConfig?) = onAdBegin(pos, config)
    /** A show also stamps the shown placement's last-show time, which AdGate's interval rules read. */
    fun recordShow(pos: Int, config: AdConfig?) {
        // pos is read as an AdPosition ordinal, so the order of AdPosition.values() must match the
        // pos values callers use: pos 0 stamps the first constant, and a pos past the last
        // constant passes null to getLastShowKey. The timestamp is wall-clock milliseconds and is
        // written before onAdShowing, so that callback can already read it through getLong. It
        // lasts only as long as putLong actually stores it.
        putLong(AdGate.getLastShowKey(AdPosition.values().getOrNull(pos)), System.currentTimeMillis())
        onAdShowing(pos, config)
    }
    /**
     * Paid events and clicks are forwarded unchanged to onAdRevenue and onAdClicked, and value
     * stays nullable along the way.
     */
    fun recordPaid(pos: Int, config: AdConfig?, value: Double?) = onAdRevenue(pos, config, value)
    fun recordClick(pos: Int, config: AdConfig?) = onAdClicked(pos, config)
}
