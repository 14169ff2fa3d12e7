/*
 * Sets up TikTok event tracking after PrivacyConsent. It builds a TiktokEventsConfig, passes it to
 * TiktokTracker.init, and then calls identify with the value from PhoneInfoUser.getAid. The task
 * asks to run on the main thread, and it returns any exception as a Failure.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.landerex.App
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.tiktok.TiktokEventsConfig
import com.calsatra.android.tiktok.TiktokTracker
import com.calsatra.android.ads5.DeviceCapabilityChecker

class TiktokTask : StartupTask {
    override val name: String = "Tiktok"
    override val stage: StartupStage = StartupStage.UserFirstFrame
    override val dependencies: List<String> = listOf("PrivacyConsent")
    override val runOnMainThread: Boolean = true
    override val timeoutMillis: Long = 5000

    override suspend fun run(context: Context): StartupResult {
        return try {
            // If the application object is not an App, this cast throws, and the catch below
            // returns the error as a Failure.
            val applicationContext = context.applicationContext as App
            val config = TiktokEventsConfig(
                appId = "com.calsatra.android",
                tiktokAppIds = "YOUR_TIKTOK_APP_ID",
                appSecret = "YOUR_TIKTOK_ACCESS_TOKEN",
                autoStartTrack = true,
                isLowPerformanceDevice = DeviceCapabilityChecker.isLowEndCached(applicationContext),
            )
            TiktokTracker.init(
                application = applicationContext, config = config,
            )
            // Called after init; the three remaining arguments are passed as null.
            TiktokTracker.identify(
                PhoneInfoUser.getAid(applicationContext), null, null, null)
            StartupResult.Success
        } catch (e: Exception) {
            StartupResult.Failure(e)
        }
    }
}
