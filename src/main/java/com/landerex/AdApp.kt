/*
 * Tracks the visible activity through the activity callbacks and turns app foreground and
 * background events into launch reports and resume-ad decisions sent to AdSdkFactory.adSdk.
 * onStart leads to onMovedToForeground, which tells a cold launch from a hot one using a one-shot
 * AtomicBoolean in AdDataStore. On a hot launch it either refuses the resume ad with a reason or
 * approves it and starts a timing trace. onStop leads to onMovedToBackground. currentActivity is
 * shared state that both the foreground path and cacheResumeAdWithInterval read.
 */
package com.landerex

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads3.AdAvailability
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.ads3.getLastLoadTime
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.adloader.AdLoaderFactory
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

open class AdApp :
    Application.ActivityLifecycleCallbacks,
    DefaultLifecycleObserver {

    /**
     * Becomes true only at the end of a foreground pass that gets past both early returns;
     * launchState reads it.
     */
    private var wasStarted = false
    private var currentActivity: Activity? = null
    /**
     * Cleared on every move to background; while true, a hot launch refuses the resume ad with
     * reason "notification".
     */
    private var fromNotification = false

    fun cacheResumeAdWithInterval() {
        val activity = currentActivity ?: return
        // An activity with a non-empty tag gets no cache-timing report at all.
        if (AdSdkFactory.adSdk.getActivityTag(activity).isNotEmpty()) return

        val config = findAdRules(AdPosition.AD_I_APP_RESUME)
        // Interval in seconds; a missing rule gives 0, which leads to an immediate report below.
        val intervalSec = config?.minintertimeNew ?: 0L

        val cot = AdPosition.AD_I_APP_OPEN.getLastLoadTime(activity)

        val elapsed = System.currentTimeMillis() - cot

        val demandMs = intervalSec * 1000L
        val timeLeft = demandMs - elapsed

        // Reports at once when the activity is not an AdAvailability, when no interval or load
        // time exists, or when 20 s or less is left. Example: interval 60 s and elapsed 30 000 ms
        // give timeLeft 30 000, so the report waits 10 000 ms.
        if (activity !is AdAvailability || intervalSec <= 0 || cot <= 0 || timeLeft <= 20_000) {
            AdSdkFactory.adSdk.reportCacheTiming(
                AdPosition.AD_I_APP_RESUME.ordinal,
                AD_RULE
            )
            return
        }

        // Report 20 s before the resume-ad interval since the last app-open ad runs out
        CoroutineScope(Dispatchers.Main).launch {
            // Equals timeLeft minus 20 000, which is positive because the check above passed.
            delay(demandMs - elapsed - 20_000)
            AdSdkFactory.adSdk.reportCacheTiming(
                AdPosition.AD_I_APP_RESUME.ordinal,
                AD_RULE
            )
        }
    }

    fun getCurrentActivity(): Activity? = currentActivity

    override fun onStart(owner: LifecycleOwner) = onMovedToForeground()
    override fun onStop(owner: LifecycleOwner) = onMovedToBackground()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // Set on both start and resume, so it holds the most recently started or resumed activity.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // Clears the two flags that onMovedToForeground checks first, so a later foreground event
        // is not blamed on an ad.
        if (AdSdkFactory.adSdk.canShowOnActivity(activity)) {
            val s = AdDataStore
            s.getInterstitialState().setEnabled(false)
            s.getAdLoadingFlag().set(false)
        }
        AdSdkFactory.adSdk.onActivityPaused( activity)
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    fun onMovedToBackground() {
        LogUtil.log(TAG, "App moved to background")
        DataStore2.setFront(false)
        fromNotification = false
    }

    /**
     * Stores a callback that records this hot-open time on the resume loader. After RECORD_WAIT
     * (3000 ms), it runs whatever callback is then set and sets the callback to null.
     */
    private fun traceHotOpen(activity: Activity) {
        val cot = System.currentTimeMillis()
        AdLoaderFactory.getLoader(AdPosition.AD_I_APP_RESUME).setCallback {
            AdLoaderFactory.getLoader(AdPosition.AD_I_APP_RESUME).recordTime(cot)
        }
        CoroutineScope(Dispatchers.Main).launch {
            delay(AdApp.RECORD_WAIT)
            AdLoaderFactory.getLoader(AdPosition.AD_I_APP_RESUME).getCallback()?.invoke()
            AdLoaderFactory.getLoader(AdPosition.AD_I_APP_RESUME).setCallback(null)
        }
    }

    /**
     * Gives "create" until a foreground pass has completed, and "exist" after that.
     */
    fun launchState(): String = if (wasStarted) LAUNCH_EXIST else LAUNCH_CREATE

    open fun onMovedToForeground() {
        LogUtil.log(TAG, "App moved to foreground")
        (DataStore2.applicationInstance as? EventTracker)?.onDestroy()
        DataStore2.setFront(true)
        val activity = currentActivity
        val adStore = AdDataStore
        // Reports the foreground return as hot with source "ad" while an interstitial is enabled
        // or loading. This skips the resume-ad logic and leaves wasStarted unchanged.
        if (adStore.getInterstitialState().isEnabled || adStore.getAdLoadingFlag().get()) {
            AdSdkFactory.adSdk.reportLaunch(LAUNCH_HOT, launchState(), SRC_AD)
            return
        }

        // With no known activity, the launch type is reported as "-" with source "non".
        if (activity == null) {
            AdSdkFactory.adSdk.reportLaunch("-", launchState(), SRC_NONE)
            return
        }

        val adCallback = AdSdkFactory.adSdk
        adCallback.isActivityAllowed(activity)

        // Created as true so the first check below sees true.
        if (adStore.getOpenAdShowing() == null) adStore.setOpenAdShowing(AtomicBoolean(true))

        adStore.getOpenAdShowing()?.get()

        // getAndSet returns the old value. The first pass flips true to false and counts as cold.
        // Later passes see false and count as hot, unless something sets the flag back to true.
        val isOpened = adStore.getOpenAdShowing()?.getAndSet(false) == false

        if (!isOpened) {
            adCallback.reportLaunch(
                LAUNCH_COLD,
                launchState(),
                activity.javaClass.simpleName
            )

            adCallback.onSplashDone()
            // Counts cold launches ("ad_count_one"), which gate the app-open ad and the notification prompt.
            adCallback.updateShowCount()
        } else {
            adCallback.reportLaunch(
                LAUNCH_HOT,
                launchState(),
                activity.javaClass.simpleName
            )

            // Raises this activity's stored count by one on each hot launch.
            adStore.setCountTwo( activity, adStore.getCountTwo(activity) + 1)
            adCallback.onActivityStopped(activity)
            val cfg = AdSdkFactory.createAdConfig(AdPosition.AD_I_APP_RESUME.ordinal)

            adCallback.onAdAvailable(
                AdPosition.AD_I_APP_RESUME.ordinal,
                cfg
            )

            val t = adCallback.getActivityTag(activity)

            // Reason priority runs notification, then the activity tag, then "permission" when the
            // activity reports itself available, and otherwise the empty reason.
            val reason = if (fromNotification) {
                REASON_NOTICE
            } else if (t.isNotEmpty()) {
                t
            } else if (activity is AdAvailability && activity.isAvailable()) {
                REASON_PERMISSION
            } else REASON_NONE

            // Both the notification case and the tag case refuse the ad with "No" and the chosen
            // reason.
            if (fromNotification || (t.isNotEmpty())) {
                adCallback.onAdDenied(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    AD_NO,
                    reason,
                    cfg
                )
                adCallback.onAdNeedsReason(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    AD_NO,
                    reason,
                    cfg
                )
            } else if (activity is AdAvailability && activity.isAvailable()) {
                // An available AdAvailability activity also refuses the ad, with reason
                // "permission".
                adCallback.onAdDenied(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    AD_NO,
                    reason,
                    cfg
                )
                adCallback.onAdNeedsReason(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    AD_NO,
                    reason,
                    cfg
                )
            } else {
                // Only an untagged activity that is not from a notification and not available gets
                // "Yes". That path also starts the timing trace and attaches the activity.
                traceHotOpen(activity)
                adCallback.onAdDenied(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    AD_YES,
                    REASON_NONE,
                    cfg
                )
                adCallback.onAdNeedsReason(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    AD_YES,
                    REASON_NONE,
                    cfg
                )
                adCallback.onActivityAttached(activity)
            }
        }

        // Both cold and hot paths reach this point; the two early returns above do not.
        AdSdkFactory.adSdk.onResume()
        wasStarted = true
    }

    companion object {
        /**
         * Delay in milliseconds that traceHotOpen waits before it runs the stored callback.
         */
        const val RECORD_WAIT = 3000L

        private const val TAG = "AdApp"
        private const val AD_RULE = "ad_rule"
        private const val LAUNCH_EXIST = "exist"
        private const val LAUNCH_CREATE = "create"
        private const val LAUNCH_HOT = "hot"
        private const val LAUNCH_COLD = "cold"
        private const val SRC_AD = "ad"
        private const val SRC_NONE = "non"
        private const val REASON_NOTICE = "notification"
        private const val REASON_PERMISSION = "permission"
        private const val REASON_NONE = ""
        private const val AD_YES = "Yes"
        private const val AD_NO = "No"
    }
}
