/*
 * Startup task that calls DataStore2.checkFirstLaunch once the task named SetupGroup is done,
 * within a 5000 ms timeout.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.store.DataStore2

class AbTestStartupTask : StartupTask {
    override val name: String = "ABTest"
    override val dependencies: List<String> = listOf("SetupGroup")
    override val timeoutMillis: Long = 5000L
    override suspend fun run(context: Context): StartupResult {
        // Any exception is returned as a Failure result instead of being thrown.
        return try {
            DataStore2.checkFirstLaunch(context)
            StartupResult.Success
        } catch (e: Exception) {
            StartupResult.Failure(e)
        }
    }
}
