/*
 * Startup task that initialises Core on the main thread after PrivacyConsent, passing a lambda
 * that resolves the main activity class from ActivityRouter.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.github.shadowsocks.Core
import com.landerex.App
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupTask

class CoreInitStartupTask : StartupTask {
    override val name: String = "CoreInit"

    override val dependencies: List<String> = listOf("PrivacyConsent")

    override val runOnMainThread: Boolean = true

    override val timeoutMillis: Long = 5000L

    override suspend fun run(context: Context): StartupResult {
        // There is no try/catch here, so a failed cast or a Core.init error propagates out of run.
        val app = context.applicationContext as App
        Core.init(app) { ActivityRouter.getAppMainActivityClass() }
        return StartupResult.Success
    }
}
