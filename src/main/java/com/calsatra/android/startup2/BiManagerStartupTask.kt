/*
 * Startup task that runs once PrivacyConsent is done and the UserFirstFrame stage applies, with an
 * 8000 ms timeout. It initialises BiManager, marks BI as ready and initialises new-user state. It
 * then flushes common fields and sets up public tracking attributes.
 */
package com.calsatra.android.startup2

import android.app.Application
import android.content.Context
import com.calsatra.android.bi.BiManager
import com.calsatra.android.bi.BiReporter
import com.calsatra.android.nuser.NUserStateManager
import com.calsatra.android.analytics3.TrackProvider
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask

class BiManagerStartupTask : StartupTask {
    override val name: String = "BiManager"
    override val dependencies: List<String> = listOf("PrivacyConsent")
    override val stage: StartupStage = StartupStage.UserFirstFrame
    override val timeoutMillis: Long = 8000L

    override suspend fun run(context: Context): StartupResult {
        return try {
            // A failed cast or any init error is caught below and returned as Failure.
            val app = context.applicationContext as Application
            BiManager.initialize(app)

            BiReporter.setBiInited(true)

            NUserStateManager.initialize()
            BiManager.flushCommonFields()
            TrackProvider.initPublicAttrs(app)

            StartupResult.Success
        } catch (e: Exception) {
            StartupResult.Failure(e)
        }
    }
}
