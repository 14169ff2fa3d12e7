// Stand-in for the TikTok Business SDK (com.tiktok, not served): sends nothing. It keeps the config,
// the identity and each tracked event in memory for reading back; init succeeds at once.
package com.tiktok

import android.content.Context
import com.tiktok.appevents.base.TTBaseEvent

object TikTokBusinessSdk {
    interface TTInitCallback {
        fun success()
        fun fail(code: Int, msg: String)
    }

    class TTConfig(val context: Context, val appSecret: String) {
        var appId: String? = null
            private set
        var ttAppIds: String? = null
            private set
        /**
         * Each disable call only adds a name to this set and changes nothing else, unlike the real
         * SDK, where it turns that automatic logging off.
         */
        val disabled = mutableSetOf<String>()
        var autoIapTrack = false
            private set
        var lowPerformanceDevice = false
            private set

        fun setAppId(id: String?) = apply { appId = id }
        fun setTTAppId(ids: String?) = apply { ttAppIds = ids }
        fun disableAutoStart() = apply { disabled += "autoStart" }
        fun enableAutoIapTrack() = apply { autoIapTrack = true }
        fun disableAutoEnhancedDataPostbackEvent() = apply { disabled += "enhancedDataPostback" }
        fun setIsLowPerformanceDevice(low: Boolean) = apply { lowPerformanceDevice = low }
        fun disableAutoEvents() = apply { disabled += "autoEvents" }
        fun disableInstallLogging() = apply { disabled += "install" }
        fun disableLaunchLogging() = apply { disabled += "launch" }
        fun disableRetentionLogging() = apply { disabled += "retention" }
    }

    var config: TTConfig? = null
        private set
    var tracking = false
        private set
    var identity: List<String?>? = null
        private set
    val events = mutableListOf<TTBaseEvent>()

    @JvmStatic
    @JvmOverloads
    fun initializeSdk(config: TTConfig, callback: TTInitCallback? = null) {
        this.config = config
        callback?.success()
    }

    @JvmStatic
    fun startTrack() { tracking = true }

    @JvmStatic
    fun identify(externalId: String?, externalUserName: String?, phoneNumber: String?, email: String?) {
        identity = listOf(externalId, externalUserName, phoneNumber, email)
    }

    @JvmStatic
    fun trackTTEvent(event: TTBaseEvent) { events += event }
}
