/*
 * Process-wide wrapper around the TikTok Business SDK. init builds the SDK config from
 * TiktokEventsConfig and initializes it on the main thread, posting there if called elsewhere.
 * Then it starts tracking. The shared initialized flag gates identify, trackEvent and
 * trackAdRevenue, and calls made before it is set are dropped rather than queued.
 */
package com.calsatra.android.tiktok

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTAdRevenueEvent
import com.tiktok.appevents.base.TTBaseEvent
import org.json.JSONObject

object TiktokTracker {

    /**
     * Volatile because it is written on the main thread but read by tracking calls on any thread.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Passes the caller's callback through unchanged; fail does not touch initialized.
     */
    private class InitCallbackDelegate(private val callback: TikTokBusinessSdk.TTInitCallback) :
        TikTokBusinessSdk.TTInitCallback {
        override fun fail(code: Int, msg: String) {
            callback.fail(code, msg)
        }

        override fun success() {
            callback.success()
        }
    }

    private fun initSdk(ttConfig: TikTokBusinessSdk.TTConfig, callback: TikTokBusinessSdk.TTInitCallback?) {
        if (callback != null) {
            TikTokBusinessSdk.initializeSdk(ttConfig, InitCallbackDelegate(callback))
        } else {
            TikTokBusinessSdk.initializeSdk(ttConfig)
        }
        // Set as soon as initializeSdk returns, without waiting for the callback, so tracking
        // calls are accepted from here on.
        initialized = true
        TikTokBusinessSdk.startTrack()
    }

    private fun initOnMainThread(config: TikTokBusinessSdk.TTConfig, callback: TikTokBusinessSdk.TTInitCallback?) {
        // Rechecked because several background init calls can each post a runnable before the
        // first one runs; only the first initializes.
        if (initialized) return
        initSdk(config, callback)
    }

    fun init(
        application: Application,
        config: TiktokEventsConfig,
        callback: TikTokBusinessSdk.TTInitCallback? = null
    ) {
        if (initialized) return

        val context = application.applicationContext
        val ttConfig = TikTokBusinessSdk.TTConfig(context, config.appSecret)
            .setAppId(config.appId)
            .setTTAppId(config.tiktokAppIds)
            .apply {
                // startTrack is still called in initSdk, so tracking begins at init either way.
                if (!config.autoStartTrack) {
                    disableAutoStart()
                }
                if (config.enableAutoIapTrack) {
                    enableAutoIapTrack()
                }
                if (config.disableEnhancedDataPostback) {
                    disableAutoEnhancedDataPostbackEvent()
                }
                if (config.isLowPerformanceDevice) {
                    setIsLowPerformanceDevice(true)
                }
                // The global switch overrides the three individual logging flags.
                if (config.disableAutoEvents) {
                    disableAutoEvents()
                } else {
                    if (config.disableInstallLogging) disableInstallLogging()
                    if (config.disableLaunchLogging) disableLaunchLogging()
                    if (config.disableRetentionLogging) disableRetentionLogging()
                }
            }

        // The config is built on the calling thread, and only SDK initialization is moved to the
        // main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                initOnMainThread(ttConfig, callback)
            }
        } else {
            initSdk(ttConfig, callback)
        }
    }

    fun identify(
        externalId: String?,
        externalUserName: String?,
        phoneNumber: String?,
        email: String?
    ) {
        if (!initialized) return
        TikTokBusinessSdk.identify(externalId, externalUserName, phoneNumber, email)
    }

    fun trackEvent(
        eventName: String,
        eventId: String?,
        properties: Map<String, Any?>?
    ) {
        // Also drops events sent after an off-thread init call but before its posted runnable has
        // run.
        if (!initialized) return

        val builder = if (eventId == null) {
            TTBaseEvent.newBuilder(eventName)
        } else {
            TTBaseEvent.newBuilder(eventName, eventId)
        }

        // Entries with null values are left out, not sent as nulls.
        properties?.forEach { (key, value) ->
            if (value != null) {
                builder.addProperty(key, value)
            }
        }

        TikTokBusinessSdk.trackTTEvent(builder.build())
    }

    fun trackAdRevenue(adRevenueJson: JSONObject) {
        if (!initialized) return
        // The JSON is handed to the SDK's revenue builder as given, with no validation here.
        val event = TTAdRevenueEvent.newBuilder(adRevenueJson).build()
        TikTokBusinessSdk.trackTTEvent(event)
    }
}
