/*
 * Initializes the statistics SDK after PrivacyConsent by running prepareStatisticSdk and then
 * initStatisticSdk on Dispatchers.IO, off the calling thread. Unlike the network and TikTok tasks,
 * run has no try/catch, so an exception from either call is thrown out of run.
 */
package com.calsatra.android.startup2

import android.app.Application
import android.content.Context
import com.calsatra.android.startup.initStatisticSdk
import com.calsatra.android.startup.prepareStatisticSdk
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StatisticSdkTask : StartupTask {
    override val name: String = "StatisticSdk"
    override val dependencies: List<String> = listOf("PrivacyConsent")
    override val stage: StartupStage = StartupStage.UserFirstFrame
    override val timeoutMillis: Long = 8000

    override suspend fun run(context: Context): StartupResult {
        val app = context.applicationContext as Application
        withContext(Dispatchers.IO) {
            prepareStatisticSdk(app)
            initStatisticSdk(app)
        }
        return StartupResult.Success
    }
}
