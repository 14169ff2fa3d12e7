/*
 * Bridges the ad SDK's callbacks to analytics, key-value storage and a few app flows. Most ad
 * callbacks build a parameter map and pass it to Analytics.track. buildAdParams feeds the generic
 * events. buildInterstitialParams feeds the "da_ad_show" event, where a fixed pull_status or
 * pull_status_ad label marks each step of the interstitial chain. Lifecycle callbacks drive the
 * resume interstitial, the app-launch event, the premium guide and rating prompt on stop, and the
 * jump to the main activity after the app-open ad. Shared state lives in DataStore2, which several
 * methods both read and write, and one instance is reached through getInstance.
 */
package com.calsatra.android.adevent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.ProxyBillingActivityV2
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.GradeUtil
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.landerex.AdApp
import com.landerex.App
import com.calsatra.android.adcontrol.AdCallback
import com.calsatra.android.adcontrol.NoOpAdCallback
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.admob.AdUnitIds
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdAvailability
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.advalue.AdValueStatisticBean
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.logging.Logger
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.util.AppScope
import com.calsatra.android.startup2.AppStartupManager
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tiktok.TiktokTracker
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.ui.activity.AgreementActivity
import com.calsatra.android.ui.activity.InterstitialLoading2Activity
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.ui.activity.Try3DayPayActivity
import com.calsatra.android.ui.activity.VIPFeatureActivity
import com.calsatra.android.ui.activity.VipActivity
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.FirebaseManager
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.ProcessHelper
import com.calsatra.android.utils2.RemoteConfig
import com.calsatra.android.utils2.VipExpiredManager
import com.calsatra.android.utils2.VpnEventReporter
import kotlinx.coroutines.CoroutineScope

/**
 * [AdCallback] implementation that reports ad and app events to [Analytics].
 *
 * Use [getInstance] to obtain the shared instance.
 */
class AdEventProvider : NoOpAdCallback() {

    /**
     * Backs the config property; it is set once here and nothing in this class reassigns it.
     */
    private var adDefaults: AdUnitIds = DefaultAdHooks()

    companion object {
        // With PUBLICATION, threads racing on first access may each run the constructor, but every
        // caller gets the first stored value. That is harmless here because construction only
        // creates a DefaultAdHooks.
        private val lazyInstance: Lazy<AdEventProvider> =
            lazy(LazyThreadSafetyMode.PUBLICATION) { AdEventProvider() }

        // Returns the instance typed as AdCallback, so callers see only the callback interface.
        fun getInstance(): AdCallback = lazyInstance.value
    }

    /**
     * Read from DataStore2 on every access rather than cached, so it follows whatever application
     * instance DataStore2 holds at call time.
     */
    val appContext: Context
        get() = DataStore2.applicationInstance

    /**
     * Base map for the generic ad events: position and its type label, plus tag fields when a
     * config is present. A null config gives just the two position keys.
     */
    private fun buildAdParams(pos: Int, adConfig: AdConfig?): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>(
            Analytics.positionKey to pos,
            "type" to Analytics.typeValue(pos)
        )
        // The tags fall back to an empty string when null, so the keys are always present whenever
        // a config is.
        if (adConfig != null) {
            map["vpn_uv_tag"] = adConfig.uvTag.orEmpty()
            map["vpn_tag"] = adConfig.tag.orEmpty()
            // A nonzero userGroupTime marks a new user. For example, 5 gives user_group "new" and
            // user_group_time 5, while 0 gives "normal" and no time key at all.
            map["user_group"] = if (adConfig.userGroupTime != 0) "new" else "normal"
            if (adConfig.userGroupTime != 0) {
                map["user_group_time"] = adConfig.userGroupTime
            }
        }
        return map
    }

    /**
     * Base map for the "da_ad_show" event. It starts from the config's statistic bean (builder
     * created with 0), applies customValue to the builder before build when one is given, and
     * converts the result with toOriginMap. A null config or a null build result starts from an
     * empty LinkedHashMap instead.
     */
    private fun buildInterstitialParams(
        pos: Int,
        adConfig: AdConfig?,
        customValue: Double? = null
    ): MutableMap<String, Any> {
        // The chain yields null when adConfig is null or build() returns null, and the elvis
        // branch then supplies the empty map.
        val map: MutableMap<String, Any> = adConfig?.toStatisticBuilder(0)?.let { builder ->
            customValue?.let { builder.withValue(it) }
            builder.build()?.toOriginMap(DataStore2.applicationInstance)
        } ?: LinkedHashMap<String, Any>()
        // Positions are matched on AdPosition.ordinal here, as the callbacks pass ordinals.
        // Unknown positions fall back to "pos" plus the number, e.g. 7 becomes "pos7". The labels
        // are fixed strings that reports group on.
        map["ad_position_new"] = when (pos) {
            AdPosition.AD_I_APP_OPEN.ordinal -> "主界面插屏"
            AdPosition.AD_I_APP_RESUME.ordinal -> "home插屏"
            AdPosition.AD_I_CONNECTED.ordinal -> "开始加速"
            AdPosition.AD_DISCONNECT_VPN.ordinal -> "停止加速"
            else -> "pos$pos"
        }
        // Every map from this builder carries the same ad_type_new label, whatever the position.
        map["ad_type_new"] = "插屏广告"
        // is_vip is taken from isSplashShowing, which reads DataStore2.isVipCheckPassed.
        map["is_vip"] = if (isSplashShowing) "是" else "否"
        return map
    }

    /**
     * This is the resume-interstitial flow. The frequency-check event fires first, then a direct
     * show is tried. Only when that returns null is the mutual frequency check reported and
     * InterstitialLoading2Activity launched to load and show the ad.
     */
    override fun onActivityAttached(activity: Activity) {
        val position = AdPosition.AD_I_APP_RESUME
        // One config is created and reused for every event and the launch intent below, so all
        // reports of this attempt describe the same config.
        val adConfig = AdSdkFactory.createAdConfig(position.ordinal)
        AdSdkFactory.adSdk.onFrequencyCheckPassed(position.ordinal, adConfig)
        // An interstitial was shown directly, nothing else to do
        if (AdGate.tryShowAd(activity, position, adConfig) != null) {
            return
        }
        AdSdkFactory.adSdk.onMutualFrequencyCheckPassed(position.ordinal, adConfig)
        // Any exception from building or starting the loading activity is caught and sent to
        // Crashlytics under a fixed ex_context key, so a failed launch does not crash the stopped
        // activity.
        try {
            val intent = Intent(activity, InterstitialLoading2Activity::class.java)
                .putExtra("i_place_id", position.ordinal)
                .putExtra("intent_adconfig", adConfig)
            activity.startActivity(intent)
        } catch (e: Exception) {
            FirebaseManager.recordException(
                e,
                CustomKeysAndValues.Builder()
                    .putString("ex_context", "MyAdStatusProvider: checkResumeAd")
                    .build()
            )
        }
    }

    /**
     * Only hands the activity to ProcessHelper; no ad or analytics work happens on pause.
     */
    override fun onActivityPaused(activity: Activity) {
        ProcessHelper.scheduleDebugCheck(activity)
    }

    override fun onActivityDestroyedHook() {
        ProcessHelper.applyReflectedFlags()
    }

    /**
     * Runs four steps in order: set the launch source, send the launch event when remote config
     * enables it, maybe show the premium guide, then show the rating prompt and mark a hot start.
     */
    override fun onActivityStopped(activity: Activity?) {
        DataStore2.launchSource = "app_launch"
        // The remote value is cast straight to Boolean, so the flag must be stored as a boolean
        // for this check to work.
        if (RemoteConfig.fetch(
                DataStore2.applicationInstance,
                "vpn_app_open_event",
                RemoteConfig.defaultSource
            ).value as Boolean
        ) {
            VpnEventReporter.sendEvent(
                application,
                Analytics.appLaunchEvent,
                Analytics.launchParams(Analytics.launchKey)
            )
        }
        // The guide is considered only when the VIP check has not passed, an activity exists, it
        // is not an excluded screen, and no VIP-expired handling is pending.
        if (!DataStore2.isVipCheckPassed && activity != null && !isActivityExcluded(activity)
            && !VipExpiredManager.isVipExpiredPending()) {
            val now = System.currentTimeMillis()
            // The cutoff comes from CommonUtil.getStartOfDay with the install time and offset 3.
            // Before that moment, the trial pay screen opens only if getPremiumGuide returns true;
            // a null result counts as false.
            val threshold = CommonUtil.getStartOfDay(DataStore2.installTime, 3).time
            if (now < threshold) {
                if ((DataStore2.getPremiumGuide() == true)) {
                    Try3DayPayActivity.start(activity, false, false, null, false, false, false, false, null)
                }
            } else {
                System.currentTimeMillis()
                CommonUtil.getStartOfDay(DataStore2.installTime, 3).time
            }
        }
        // The rating prompt is asked for on every stop with a non-null activity. GradeUtil decides
        // whether it actually appears.
        activity?.let { GradeUtil.showIfNeeded(it, GradeUtil.TYPE_FORCED) }
        // Called last, after the launch event and prompts for this stop have run.
        VipExpiredManager.markHotStart()
    }

    override fun onAppForeground() {
        // compareAndSet lets notifyUserFirstFrame run only once while the flag stays true, even if
        // foreground callbacks repeat or race.
        if (ConnectStateHolder.stopFlag.compareAndSet(false, true)) {
            AppStartupManager.notifyUserFirstFrame()
        }
    }

    override fun onResume() {
        // Only logs; nothing is tracked here.
        if (Logger.enabled) {
            Logger.log(Log.INFO, "AdEventProvider", "KEY_LogEvent_V12,onMoveToForeground,traceEvent vpn_app_open")
        }
    }

    override fun onSplashDone() {
        // The launch report is queued on TaskQueue rather than run inline in the splash callback.
        TaskQueue.post { reportAppLaunch() }
    }

    override fun shouldSkipMessage(msg: String?): Boolean = false

    /**
     * Same launch-source update and gated launch event as the start of onActivityStopped, without
     * the guide, rating or hot-start steps.
     */
    private fun reportAppLaunch() {
        DataStore2.launchSource = "app_launch"
        if (RemoteConfig.fetch(
                DataStore2.applicationInstance,
                "vpn_app_open_event",
                RemoteConfig.defaultSource
            ).value as Boolean
        ) {
            VpnEventReporter.sendEvent(
                application,
                Analytics.appLaunchEvent,
                Analytics.launchParams(Analytics.launchKey)
            )
        }
    }

    override fun onAdFinished(pos: Int) {
        // The parent handling runs first for every position.
        super.onAdFinished(pos)
        if (pos == AdPosition.AD_I_APP_OPEN.ordinal) {
            // The flag is cleared before the launch, so the main activity opens at most once per
            // pending cold launch. If no activity is current at that moment, the flag is still
            // cleared and nothing opens.
            if (DataStore2.isColdLaunchPending) {
                DataStore2.isColdLaunchPending = false
                val activity = currentActivity
                if (activity != null) {
                    activity.startActivity(
                        Intent(activity, ActivityRouter.getAppMainActivityClass())
                            .putExtra("trigger", "cold_launch")
                    )
                }
            }
        }
    }

    /**
     * True only for a Splash2Activity whose isHoldingAd returns true; any other activity gives
     * false.
     */
    override fun shouldHoldAd(it: Activity): Boolean {
        return (it as? Splash2Activity)?.isHoldingAd() == true
    }

    override val coroutineScope: CoroutineScope
        get() = AppScope.scope

    override val config: AdUnitIds
        get() = adDefaults

    /**
     * beginTime comes from getStartOfDay with offset firstShowDay - 1. Before that moment the
     * position is blocked with CHECK_FIRST_SHOW_FALSE and a detail string; from then on it returns
     * null, meaning no block. For example, firstShowDay 3 gives the detail "2,<install time
     * text>".
     */
    override fun getFirstShowDayStatus(position: AdPosition, firstShowDay: Int): Pair<AdStatus, String>? {
        val beginTime = CommonUtil.getStartOfDay(
            DataStore2.installTime, firstShowDay - 1
        ).time
        return if (System.currentTimeMillis() < beginTime) {
            AdStatus.CHECK_FIRST_SHOW_FALSE to "${firstShowDay - 1},${DataStore2.getInstallTimeText()}"
        } else {
            null
        }
    }

    override val sourceName: String
        get() = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Only the four activity types listed get a tag; every other activity gets an empty string.
     */
    override fun getActivityTag(activity: Activity): String {
        return when {
            activity is Splash2Activity -> "splashOrAgreement"
            activity is AgreementActivity -> "agreement"
            activity is ProxyBillingActivity -> "billing"
            activity is ProxyBillingActivityV2 -> "billing2"
            else -> ""
        }
    }

    /**
     * Only platform 9 returns true; null and every other value return false.
     */
    override fun isPlatformEnabled(plat: Int?): Boolean {
        return plat?.toInt() == 9
    }

    /**
     * Null when the application is not an App.
     */
    override val adApp: AdApp?
        get() = (DataStore2.applicationInstance as? App)?.getAdApp()

    /**
     * Null when the application does not implement EventTracker.
     */
    override val currentActivity: Activity?
        get() = (DataStore2.applicationInstance as? EventTracker)?.currentActivity

    override val isSplashShowing: Boolean
        get() = DataStore2.isVipCheckPassed

    override val application: Application
        get() = DataStore2.applicationInstance

    /**
     * The event name comes from the position's adTypeToKey, and the caller's map is sent
     * unchanged.
     */
    override fun trackEvent(pos: AdPosition, trackMap: MutableMap<String, Any>) {
        Analytics.track(appContext, pos.adTypeToKey(), trackMap)
    }

    /**
     * A null activity matches none of the type checks, so it returns false. An AdAvailability
     * activity is excluded only while isAvailable returns true.
     */
    override fun isActivityExcluded(activity: Activity?): Boolean {
        return activity is ProxyBillingActivity
            || activity is ProxyBillingActivityV2
            || activity is Splash2Activity
            || activity is AgreementActivity
            || activity is Try3DayPayActivity
            || activity is VipActivity
            || activity is VIPFeatureActivity
            || (activity is AdAvailability && activity.isAvailable())
    }

    /**
     * Ads may show only on BaseActivity subclasses.
     */
    override fun canShowOnActivity(activity: Activity): Boolean {
        return activity is BaseActivity
    }

    /**
     * String, Boolean and removeKey use the file named by PreferenceFile.PACKAGE.fileName. Int and
     * Long use a file named after the package name, so a key written with one kind of getter is
     * not seen by the other.
     */
    override fun getString(key: String, defaultValue: String): String? =
        KeyValueStore.getInstance(appContext, PreferenceFile.PACKAGE.fileName).getString(key, defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int =
        KeyValueStore.getInstance(appContext, appContext.packageName).getInt(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long =
        KeyValueStore.getInstance(appContext, appContext.packageName).getLong(key, defaultValue)

    /**
     * This store is opened from the ad SDK's application rather than appContext, but it uses the
     * same PACKAGE file as getString.
     */
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        KeyValueStore.getInstance(AdSdkFactory.adSdk.application, PreferenceFile.PACKAGE.fileName)
            .getBoolean(key, defaultValue)

    override fun putInt(key: String, value: Int) {
        KeyValueStore.getInstance(appContext, appContext.packageName).putInt(key, value)
    }

    override fun putLong(key: String, value: Long) {
        KeyValueStore.getInstance(appContext, appContext.packageName).putLong(key, value)
    }

    override fun putBoolean(key: String, value: Boolean) {
        KeyValueStore.getInstance(AdSdkFactory.adSdk.application, PreferenceFile.PACKAGE.fileName)
            .putBoolean(key, value)
    }

    override fun putString(key: String, value: String) {
        KeyValueStore.getInstance(appContext, PreferenceFile.PACKAGE.fileName)
            .putString(key, value)
    }

    override fun removeKey(key: String) {
        KeyValueStore.getInstance(appContext, PreferenceFile.PACKAGE.fileName)
            .remove(key)
    }

    /**
     * The generic lifecycle events below differ only in the event constant; each sends the plain
     * buildAdParams map.
     */
    override fun onAdReady(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.readyEvent, buildAdParams(pos, config))
    }

    override fun onAdAvailable(pos: Int, adConfig: AdConfig?) {
        Analytics.track(appContext, Analytics.availableEvent, buildAdParams(pos, adConfig))
    }

    override fun onAdShowStart(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.showStartEvent, buildAdParams(pos, config))
    }

    override fun onAdShowEnd(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.showEndEvent, buildAdParams(pos, config))
    }

    override fun onAdLoadEnd(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.loadEndEvent, buildAdParams(pos, config))
    }

    /**
     * Nothing is requested when no activity is current.
     */
    override fun reportCacheTiming(pos: Int, cacheTiming: String) {
        val activity = currentActivity ?: return
        SplashAdManager.requestCache(activity, pos, cacheTiming)
    }

    /**
     * The same event name is sent to both Analytics and the TikTok tracker, each with a map from
     * toAnalyticsParams.
     */
    override fun reportAdValue(adValueStatisticBean: AdValueStatisticBean) {
        // toAnalyticsParams is called once for each receiver, so each one gets its own map.
        Analytics.track(appContext, Analytics.adValueEvent, adValueStatisticBean.toAnalyticsParams())
        TiktokTracker.trackEvent(Analytics.adValueEvent, null, adValueStatisticBean.toAnalyticsParams())
    }

    override fun requestAdWithSource(activity: Activity, cacheTiming: String, from: () -> String) {
        // Always requests the cache for the parallel-cache position, using the given timing.
        SplashAdManager.requestCache(activity, AdPosition.AD_I_PARALLEL_CACHE.ordinal, cacheTiming)
    }

    /**
     * This overload tracks asynchronously through TaskQueue and sends no position keys.
     */
    override fun reportLaunch(clientLaunchType: String, processType: String, pageType: String) {
        TaskQueue.post {
            Analytics.track(
                DataStore2.applicationInstance,
                Analytics.launchEvent,
                mutableMapOf<String, Any>(
                    "client_launch_type" to clientLaunchType,
                    "process_type" to processType,
                    "page_type" to pageType
                )
            )
        }
    }

    /**
     * This overload tracks immediately, to the skip event, with the position, its type label and
     * the reason.
     */
    override fun reportLaunch(adPosition: Int, reason: String) {
        Analytics.track(
            DataStore2.applicationInstance, Analytics.skipEvent,
            mutableMapOf(
                Analytics.positionKey to adPosition,
                "type" to Analytics.typeValue(adPosition),
                "reason" to reason
            )
        )
    }

    /**
     * The "da_ad_show" callbacks from here on each add one fixed status label to the interstitial
     * base map. Reports tell the steps apart by that label.
     */
    override fun onAdBegin(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "广告填充")
        })
    }

    override fun onAdRequested(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.requestEvent, buildAdParams(pos, config))
    }

    override fun onAdLoadStart(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.loadStartEvent, buildAdParams(pos, config))
    }

    override fun onAdLoaded(pos: Int, adConfig: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, adConfig).apply {
            put("pull_status_ad", "广告链路-实时广告平台填充")
        })
    }

    override fun onAdTimedLoad(
        pos: Int, platform: Int, adConfig: AdConfig?, loadTime: Long?, timeout: Boolean
    ) {
        // c_time is added only when loadTime is non-null. The timeout flag is written as "Yes" or
        // "No" rather than as a boolean.
        Analytics.track(appContext, Analytics.timedLoadEvent, buildAdParams(pos, adConfig).apply {
            loadTime?.let { put("c_time", it) }
            put("timeout", if (timeout) "Yes" else "No")
            put(Analytics.platformKey, platform)
        })
    }

    override fun onAdPreloaded(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.preloadedEvent, buildAdParams(pos, config))
    }

    override fun onAdLoadError(
        pos: Int, loadTime: Long, adPlatform: Int, requestId: String,
        errorMsg: String?, config: AdConfig?
    ) {
        Analytics.track(appContext, Analytics.loadErrorEvent, buildAdParams(pos, config).apply {
            put("load_time", loadTime)
            put("ad_platform", adPlatform)
            put("request_id", requestId)
            // A null error message becomes "-", so the key is always present.
            put("errorMsg", errorMsg ?: "-")
        })
    }

    override fun onAdLoadSuccess(
        pos: Int, loadTime: Int, adPlatform: Int, mediation: String, adunitId: String,
        requestId: String, value: Double, adConfig: AdConfig?
    ) {
        // The mediation value is written under both "mediation" and Analytics.mediationKey.
        Analytics.track(appContext, Analytics.loadSuccessEvent, buildAdParams(pos, adConfig).apply {
            putAll(
                mapOf(
                    "load_time" to loadTime,
                    "ad_platform" to adPlatform,
                    "mediation" to mediation,
                    Analytics.mediationKey to mediation,
                    "adunit_id" to adunitId,
                    "request_id" to requestId,
                    "value" to value
                )
            )
        })
    }

    override fun onAdLoadCancelled(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "广告展示回调")
        })
    }

    override fun onAdLoadFailed(pos: Int, config: AdConfig?, reason: String) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            // The status value is fixed, but "type" carries the caller's reason.
            put("pull_status", "频控2判断不满足")
            put("type", reason)
        })
    }

    override fun onPlaceConfigured(placeId: Int, config: AdConfig) {
        // The statistic map is built with builder code 23 from the config's platform, price and
        // start time. Its keys are merged over the base map after the adjustments below.
        Analytics.track(appContext, Analytics.placeConfiguredEvent, buildAdParams(placeId, config).apply {
            putAll(
                config
                    .toStatisticBuilder(23)
                    .withPlatform(config.platform)
                    .withValue(config.beanPrice)
                    .withStartLoadTime(config.startTime)
                    .build()
                    .toStatMap(DataStore2.applicationInstance)
                    .apply {
                        // cache_duration is renamed to duration. A missing or non-Long value
                        // becomes 0.
                        val cacheDuration = remove("cache_duration")
                        put("duration", (cacheDuration as? Long).orZero())
                        // mediation copies sub_platform, or "-" when it is absent; refer is
                        // dropped entirely.
                        put("mediation", get("sub_platform") ?: "-")
                        remove("refer")
                        put("request_id", nullToDash(config.requestId))
                    }
            )
        })
    }

    override fun onAdFailed(pos: Int, adConfig: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, adConfig).apply {
            put("pull_status_ad", "广告链路-实时广告超时填充")
        })
    }

    override fun onAdClicked(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "点击")
        })
    }

    override fun onAdBorrowed(pos: Int, refer: String, adConfig: AdConfig?, borrow: Int) {
        Analytics.track(appContext, Analytics.borrowedEvent, buildAdParams(pos, adConfig).apply {
            put("borrow", borrow)
        })
    }

    override fun onPlatformSelected(pos: Int, platform: Int, config: AdConfig?) {
        Analytics.track(appContext, Analytics.platformSelectedEvent,
            buildAdParams(pos, config).apply {
                putAll(
                    mapOf(
                        Analytics.platformKey to platform,
                        "time" to if (config == null) -1L else (System.currentTimeMillis() - config.startTime) / 1000
                    )
                )
            }
        )
    }

    override fun onAdRevenue(pos: Int, config: AdConfig?, value: Double?) {
        Analytics.track(appContext, "da_ad_show",
            buildInterstitialParams(pos, config, value).apply {
                put("pull_status", "广告支付")
            }
        )
    }

    override fun onAdImpression(pos: Int, adConfig: AdConfig?) {
        Analytics.track(appContext, Analytics.impressionEvent, buildAdParams(pos, adConfig))
    }

    override fun onAdTimeout(
        pos: Int, platform: Int, requestId: String, adConfig: AdConfig?, timeout: Boolean
    ) {
        Analytics.track(appContext, Analytics.timeoutEvent, buildAdParams(pos, adConfig).apply {
            putAll(
                mapOf(
                    Analytics.platformKey to platform,
                    "request_id" to requestId,
                    "timeout" to if (timeout) "Yes" else "No"
                )
            )
        })
    }

    override fun onConfigCheckPassed(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "广告配置存在")
        })
    }

    override fun onAdNeedsReason(pos: Int, needs: String, reason: String, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show",
            buildInterstitialParams(pos, config).apply {
                put("pull_status", "广告展示机会")
                // needs values other than "Yes" and "No" add no type key.
                when (needs) {
                    "Yes" -> put("type", "可正常展示广告")
                    "No" -> put("type", reason)
                }
            }
        )
    }

    override fun onAdRetry(pos: Int, config: AdConfig?, checkCount: Int) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status_ad", "广告链路-检查缓存")
            // The count is embedded in a label string rather than sent as a number.
            put("check_count", "检查缓存次数$checkCount")
        })
    }

    override fun onAdCheck(pos: Int, config: AdConfig?, checkCount: Int) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status_ad", "广告链路-检查缓存有效")
            put("check_count", "检查缓存次数$checkCount")
        })
    }

    override fun onAdSwitched(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status_ad", "广告链路-SDK初始化完成")
        })
    }

    override fun onRealtimeRequestStarted(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status_ad", "广告链路-发起实时请求")
        })
    }

    override fun onBidWon(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "广告比价成功")
        })
    }

    override fun onMutualFrequencyCheckPassed(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "频控2判断满足")
        })
    }

    override fun onAdRequestStarted(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "发起请求动作")
        })
    }

    override fun onFrequencyCheckPassed(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "频控1判断满足")
        })
    }

    override fun onAdShowing(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", "广告展示")
        })
    }

    // The show chain's other steps (AdGate), reported like the steps above under their own status.
    private fun reportShowStep(pos: Int, config: AdConfig?, status: String) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status", status)
        })
    }

    override fun reportVipCheckPassed(pos: Int, config: AdConfig?) = reportShowStep(pos, config, "vip判断满足")
    override fun reportTimingCheckStarted(pos: Int, config: AdConfig?) = reportShowStep(pos, config, "开始展示时机判断")
    override fun reportTimingCheckPassed(pos: Int, config: AdConfig?) = reportShowStep(pos, config, "开始展示时机满足")
    override fun reportGdprCheckPassed(pos: Int, config: AdConfig?) = reportShowStep(pos, config, "gdpr满足")
    override fun reportShowingCheckPassed(pos: Int, config: AdConfig?) = reportShowStep(pos, config, "无广告展示中")
    override fun onAdExpired(pos: Int, config: AdConfig?) = reportShowStep(pos, config, "广告过期")
    /**
     * Uses UNKNOWN's ordinal and a null config. The map therefore starts empty, and
     * ad_position_new becomes "pos" followed by that ordinal.
     */
    override fun reportEmptyPlaceId() = reportShowStep(AdPosition.UNKNOWN.ordinal, null, "广告位为空")

    /**
     * The needs and reason values are sent as given, with no mapping.
     */
    override fun onAdDenied(pos: Int, needs: String, reason: String, config: AdConfig?) {
        Analytics.track(appContext, Analytics.deniedEvent, buildAdParams(pos, config).apply {
            putAll(mapOf("needs" to needs, "reason" to reason))
        })
    }

    override fun reportCheck(pos: Int, check: String, reason: String, config: AdConfig?) {
        Analytics.track(appContext, Analytics.showCheckEvent, buildAdParams(pos, config).apply {
            putAll(mapOf("check" to check, "reason" to reason))
        })
    }

    override fun onAdPrepare(pos: Int, config: AdConfig?) {
        Analytics.track(appContext, "da_ad_show", buildInterstitialParams(pos, config).apply {
            put("pull_status_ad", "广告链路-检查SDK初始化")
        })
    }

    /**
     * Built by hand instead of through buildAdParams, so user_group keys never appear. Both tags
     * default to an empty string when the config or the tag is null.
     */
    override fun reportCacheRequest(
        pos: Int, cacheSource: String, cacheTiming: String,
        reqeustId: String, adConfig: AdConfig?
    ) {
        Analytics.track(DataStore2.applicationInstance, Analytics.cacheRequestEvent,
            mutableMapOf<String, Any>().apply {
                putAll(
                    mapOf(
                        Analytics.positionKey to pos,
                        "type" to Analytics.typeValue(pos),
                        "cache_source" to cacheSource,
                        "request_id" to reqeustId,
                        "vpn_tag" to (adConfig?.tag ?: "")
                    )
                )
                put("vpn_uv_tag", adConfig?.uvTag ?: "")
                put("cache_timing", cacheTiming)
            }
        )
    }

    /**
     * Same hand-built layout as reportCacheRequest, adding the platform and ad unit.
     */
    override fun reportCacheFill(
        pos: Int, cacheSource: String, cacheTiming: String, adPlatform: Int,
        adunitId: String, requestId: String, adConfig: AdConfig?
    ) {
        Analytics.track(DataStore2.applicationInstance, Analytics.cacheFillEvent,
            mutableMapOf<String, Any>().apply {
                putAll(
                    mapOf(
                        Analytics.positionKey to pos,
                        "type" to Analytics.typeValue(pos),
                        "cache_source" to cacheSource,
                        "cache_timing" to cacheTiming,
                        Analytics.platformKey to adPlatform,
                        "vpn_tag" to (adConfig?.tag ?: "")
                    )
                )
                put("vpn_uv_tag", adConfig?.uvTag ?: "")
                put("request_id", requestId)
                put("adunit_id", adunitId)
            }
        )
    }

    /**
     * The cache flag strings are passed through unchanged on top of the base map.
     */
    override fun reportCacheCheck(
        pos: Int, cache: Int, iscached: String,
        reason: String, isAdditionalCheck: String, adConfig: AdConfig?
    ) {
        Analytics.track(appContext, Analytics.cacheCheckEvent,
            buildAdParams(pos, adConfig).apply {
                putAll(
                    mapOf(
                        "cache" to cache,
                        "iscached" to iscached,
                        "reason" to reason,
                        "is_additional_check" to isAdditionalCheck
                    )
                )
            }
        )
    }

    /**
     * Hand-built like the other cache reports. Mediation goes under both keys, as in
     * onAdLoadSuccess.
     */
    override fun reportCacheHit(
        pos: Int, cacheSource: String, cacheTiming: String, adPlatform: Int,
        mediation: String, adunitId: String, loadTime: Int, requestId: String,
        adConfig: AdConfig?
    ) {
        Analytics.track(DataStore2.applicationInstance, Analytics.cacheHitEvent,
            mutableMapOf<String, Any>().apply {
                putAll(
                    mapOf(
                        Analytics.positionKey to pos,
                        "type" to Analytics.typeValue(pos),
                        "cache_source" to cacheSource,
                        "cache_timing" to cacheTiming,
                        Analytics.platformKey to adPlatform,
                        "mediation" to mediation,
                        Analytics.mediationKey to mediation,
                        "adunit_id" to adunitId,
                        "request_id" to requestId,
                        "vpn_tag" to (adConfig?.tag ?: "")
                    )
                )
                put("vpn_uv_tag", adConfig?.uvTag ?: "")
                put("load_time", loadTime)
            }
        )
    }

    /**
     * A null isAdditionalCheck is converted with nullToDash before it is sent.
     */
    override fun reportAdRefer(
        pos: Int, refer: String, iscached: String, reason: String,
        isAdditionalCheck: String?, borrow: Int, config: AdConfig?
    ) {
        Analytics.track(appContext, Analytics.referEvent,
            buildAdParams(pos, config).apply {
                putAll(
                    mapOf(
                        "iscached" to iscached,
                        "reason" to reason,
                        "is_additional_check" to nullToDash(isAdditionalCheck),
                        "borrow" to borrow,
                        "refer" to refer
                    )
                )
            }
        )
    }

    /**
     * Each ID delegates to the AdUnitIds default implementation through super, so the interface
     * defaults are what config returns.
     */
    class DefaultAdHooks : AdUnitIds {
        override val firstAdUnitId: String
            get() = super.firstAdUnitId

        override val secondAdUnitId: String
            get() = super.secondAdUnitId

        override val thirdAdUnitId: String
            get() = super.thirdAdUnitId
    }
}
