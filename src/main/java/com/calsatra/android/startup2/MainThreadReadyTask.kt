package com.calsatra.android.startup2

import android.content.Context
import com.calsatra.android.startup3.StartupCallbacks
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupTask
import kotlinx.coroutines.Dispatchers

/**
 * Startup barrier task that other tasks list as a dependency.
 */
internal class MainThreadReadyTask : StartupTask {
    override val name = "MainThreadReady"
    override val timeoutMillis = 5000L

    override suspend fun run(context: Context): StartupResult {
        // Touches the main dispatcher so it is set up before dependent tasks run
        Dispatchers.Main
        // This callback is invoked before Success is returned, so it has already run when this
        // task reports done.
        StartupCallbacks.initializeMainThreadResources()
        return StartupResult.Success
    }
}
