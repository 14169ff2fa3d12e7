/*
 * Registers a network callback and updates the VPN shortcut after the PrivacyConsent task, in the
 * UserFirstFrame stage. An exception from either call is caught and returned as a Failure rather
 * than thrown out of run.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.galtenor.kxqp.util.NetworkHelper
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.ads5.VpnShortcutHelper

class NetAndShortCutTask : StartupTask {
    override val name: String = "NetAndShortCutTask"
    override val dependencies: List<String> = listOf("PrivacyConsent")
    override val stage: StartupStage = StartupStage.UserFirstFrame
    override val timeoutMillis: Long = 5000

    override suspend fun run(context: Context): StartupResult {
        return try {
            // Runs before the shortcut update, so if registration throws, the shortcut is not
            // updated.
            NetworkHelper.getInstance().registerNetworkCallback(context)
            VpnShortcutHelper.updateShortcut(context)
            StartupResult.Success
        } catch (e: Exception) {
            StartupResult.Failure(e)
        }
    }

}
