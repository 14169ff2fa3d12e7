/*
 * Runs consent and permission steps for the host fragment. requestGdprConsent warms ad caches
 * unless the splash screen is in front and clears the ad SDK's loading value. For non-VIP users it
 * then asks the SDK to gather consent, caching ads again in the callback.
 * checkNotificationPermission schedules a Core restart 1 s later once the privacy agreement is
 * accepted. On API 33 and up, with notifications off, it also schedules a permission request gated
 * by the stored last-request time and a count. requestNotificationPermission stores the request
 * time before asking, and that time feeds the next check.
 */
package com.calsatra.android.home

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.Core
import com.landerex.App
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ui.activity.Splash2Activity

/**
 * Handles GDPR consent collection, the notification permission request flow
 * and the delayed Core call once the privacy agreement is accepted.
 */
class ConsentPermissionManager(
    private val fragment: Fragment,
    private val connectedAdManager: ConnectAdController,
    private val isResumed: () -> Boolean
) {

    // ---- private helpers ---------------------------------------------------------

    private fun getAppContext(): Context {
        // Falls back to the application instance when the fragment is detached.
        return fragment.context ?: DataStore2.applicationInstance
    }

    /** GDPR consent block — callback inside requestConsent */
    private fun recordGdprConsent(activity: FragmentActivity) {
        SplashAdManager.requestCache(activity, AdPosition.AD_I_PARALLEL_CACHE.ordinal, "gdpr")
        connectedAdManager.cacheParallelAds("gdpr")
    }

    private fun restartCore() {
        Core.restart(DataStore2.applicationInstance)
    }

    /** Requests the notification permission while the host is resumed. */
    private fun requestNotificationPermission(activity: Activity) {
        // Checked when the delayed call fires, so a host paused during the 1 s delay gets no
        // request and no time is stored.
        if (!isResumed()) return
        if (LogUtil.isLoggingEnabled()) LogUtil.logDebug(TAG, "requestNotificationPermission: requesting")
        // Stored before asking, so the next gate in checkNotificationPermission counts from this
        // attempt whatever the user answers.
        DataStore2.setLastNotificationTime(System.currentTimeMillis())
        // The result reaches the activity's permission callback with request code 4.
        ActivityCompat.requestPermissions(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), 4)
    }

    // ---- public API --------------------------------------------------------------

    /**
     * Request GDPR consent.
     */
    fun requestGdprConsent(from: String) {
        val appInstance = DataStore2.applicationInstance
        // Cache warming is skipped only when the app's current activity is the splash screen.
        val isSplashActivity = (appInstance as? App)?.currentActivity is Splash2Activity
        if (!isSplashActivity) {
            val currentActivity = (DataStore2.applicationInstance as? App)?.currentActivity
            if (currentActivity != null) {
                SplashAdManager.requestCache(currentActivity, AdPosition.AD_I_PARALLEL_CACHE.ordinal, "gdpr")
            }
            connectedAdManager.cacheParallelAds("gdpr")
        }

        val adSdk = AdSdkFactory.getAdSdk()
        // Cleared before the VIP check, so VIP users also get the reset.
        adSdk.loadingLiveData.setValue(null)

        // VIP users stop here and are never asked for consent.
        if (DataStore2.isVipCheckPassed()) {
            return
        }

        val activity = fragment.activity
        if (activity != null) {
            // The callback caches ads with the activity captured here, not a fresh lookup.
            AdSdkFactory.getAdSdk().gatherConsent(activity) {
                recordGdprConsent(activity)
            }
        }
    }

    /**
     * Calls Core once the privacy agreement is accepted and requests the
     * notification permission when notifications are disabled.
     */
    fun checkNotificationPermission(activity: Activity) {
        if (PrivacyHelper.checkAgreed(activity)) {
            ThreadUtils.postDelayed({
                restartCore()
            }, 1000L)
        }

        // Request notification permission if notifications are disabled
        if (Build.VERSION.SDK_INT >= 33) {
            val notificationManager = getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationsEnabled = notificationManager.areNotificationsEnabled()

            if (!notificationsEnabled) {
                val currentTime = System.currentTimeMillis()
                val lastNotifyTime = DataStore2.getLastNotificationTime()
                val startOfDay = CommonUtil.getStartOfDay(lastNotifyTime, 3).time
                // Both must hold: now is past the time CommonUtil derives from the last request,
                // and getCountOne exceeds 1. Example: a count of 1 never schedules a request.
                if (currentTime > startOfDay && AdDataStore.getCountOne(DataStore2.applicationInstance) > 1) {
                    ThreadUtils.postDelayed({
                        requestNotificationPermission(activity)
                    }, 1000L)
                }
            }
        }
    }

    companion object {
        private const val TAG = "ConsentPermissionManager"
    }
}
