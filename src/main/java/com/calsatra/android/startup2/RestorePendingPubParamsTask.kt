/*
 * Startup task that runs after the "PrivacyConsent" task and asks PublicParamsUploader to restore
 * pending attributes, with a 30-second timeout.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask

/**
 * Restores pending public params through PublicParamsUploader.
 */
internal class RestorePendingPubParamsTask : StartupTask {
    override val name = "RestorePendingPubPramsTask"
    override val dependencies = listOf("PrivacyConsent")
    override val stage = StartupStage.UserFirstFrame
    override val timeoutMillis = 30_000L

    override suspend fun run(context: Context): StartupResult {
        // There is no try here, so an exception goes to the caller instead of becoming a Failure
        // result.
        PublicParamsUploader.restorePendingAttrs()
        return StartupResult.Success
    }
}
