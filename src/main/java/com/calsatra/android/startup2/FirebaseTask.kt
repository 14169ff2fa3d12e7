/*
 * Startup task that waits until FirebaseManager reports Firebase as initialized. Only in the main
 * process, it then hands analytics and crash reporting setup to runInBackground. It depends on the
 * "MainThreadReady" and "PrivacyConsent" tasks. Errors from the wait are logged and returned as a
 * Failure result.
 */
package com.calsatra.android.startup2

import android.content.Context
import android.util.Log
import com.galtenor.kxqp.util.FirebaseMessageUtil
import com.calsatra.android.startup3.TaskQueue.runInBackground
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.utils2.FirebaseManager

/**
 * Initializes Firebase.
 */
internal class FirebaseTask(
    private val isMainProcess: Boolean
) : StartupTask {
    override val name = "Firebase"
    override val dependencies = listOf("MainThreadReady", "PrivacyConsent")
    override val stage = StartupStage.UserFirstFrame
    override val timeoutMillis = 8000L

    override suspend fun run(context: Context): StartupResult {
        return try {
            FirebaseManager.awaitInitialized(context.applicationContext, false)
            // Other processes skip analytics and crash reporting and only wait for the base init.
            if (isMainProcess) {
                // The two setups are handed to runInBackground instead of being called inline, so
                // run can return Success without calling them itself.
                runInBackground { initAnalytics() }
                runInBackground { initCrashReporting() }
            }
            StartupResult.Success
        } catch (e: Exception) {
            Log.e("FirebaseTask", "Firebase init failed", e)
            StartupResult.Failure(e)
        }
    }

    private fun initAnalytics() {
        FirebaseMessageUtil.initAnalytics()
    }

    private fun initCrashReporting() {
        FirebaseMessageUtil.initCrashReporting()
    }
}
