/*
 * Settings that TiktokTracker.init maps onto the TikTok SDK config; when disableAutoEvents is
 * true, the install, launch and retention flags are ignored.
 */
package com.calsatra.android.tiktok

data class TiktokEventsConfig(
    val appId: String,
    val tiktokAppIds: String,
    val appSecret: String,
    val autoStartTrack: Boolean = false,
    val enableAutoIapTrack: Boolean = true,
    val disableEnhancedDataPostback: Boolean = true,
    val isLowPerformanceDevice: Boolean = false,
    val disableAutoEvents: Boolean = false,
    val disableInstallLogging: Boolean = false,
    val disableLaunchLogging: Boolean = false,
    val disableRetentionLogging: Boolean = false
)
