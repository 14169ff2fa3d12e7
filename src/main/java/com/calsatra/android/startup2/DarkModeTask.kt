/*
 * Startup task that reads the saved dark-mode choice and applies it to the app on the main thread.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.landerex.App
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.store.DataStore2

internal class DarkModeTask : StartupTask {
    override val name = "DarkMode"
    override val runOnMainThread = true
    override val timeoutMillis = 3000L

    override suspend fun run(context: Context): StartupResult {
        // A null from the store means no choice was saved, so it falls back to false and light
        // mode is applied.
        val useDarkMode = DataStore2.isDarkModeEnabled() ?: false
        App.applyDarkMode(useDarkMode)
        return StartupResult.Success
    }
}
