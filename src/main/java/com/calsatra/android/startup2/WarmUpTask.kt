/*
 * Calls WarmUpHelper.warmUp once PrivacyConsent completes and returns Success when it finishes; an
 * exception from warmUp is not caught here.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.warmup.WarmUpHelper

class WarmUpTask : StartupTask {
    override val name: String = "WarmUp"
    override val stage: StartupStage = StartupStage.UserFirstFrame
    override val dependencies: List<String> = listOf("PrivacyConsent")
    override val timeoutMillis: Long = 3000

    override suspend fun run(context: Context): StartupResult {
        WarmUpHelper.warmUp(context)
        return StartupResult.Success
    }
}
