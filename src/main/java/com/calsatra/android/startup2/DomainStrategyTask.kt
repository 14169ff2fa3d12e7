/*
 * Startup task that initializes the domain strategy SDK once the "MainThreadReady" task is done.
 * It builds one config from six adapters, which handle logging, network status, statistics
 * reporting, app context, Firebase config and key-value storage. Any exception during init is
 * returned as a failure result instead of being thrown.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.quick.sdk.domain.strategy.DomainStrategyConfig
import com.quick.sdk.domain.strategy.DomainStrategySdk
import com.quick.sdk.domain.strategy.adapter.AppContextAdapter
import com.quick.sdk.domain.strategy.adapter.FirebaseConfigAdapter
import com.quick.sdk.domain.strategy.adapter.KeyValueStorageAdapter
import com.quick.sdk.domain.strategy.adapter.LoggerAdapter
import com.quick.sdk.domain.strategy.adapter.NetworkStatusAdapter
import com.quick.sdk.domain.strategy.adapter.StatisticsReporterAdapter
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask

/**
 * Initializes the domain strategy SDK.
 * Runs during the UserFirstFrame stage.
 */
internal class DomainStrategyTask : StartupTask {
    override val name = "DomainStrategy"
    /**
     * This matches the name declared by MainThreadReadyTask, so this task is ordered after that
     * barrier.
     */
    override val dependencies = listOf("MainThreadReady")
    override val stage = StartupStage.UserFirstFrame
    override val timeoutMillis = 8000L

    override suspend fun run(context: Context): StartupResult {
        return try {
            // The numeric and boolean arguments are fixed literals. The storage adapter is tied to
            // the given context and a fixed store name.
            DomainStrategySdk.init(
                context,
                173,
                DomainStrategyConfig(
                    LoggerAdapter(),
                    NetworkStatusAdapter(),
                    StatisticsReporterAdapter(),
                    AppContextAdapter(),
                    FirebaseConfigAdapter(),
                    KeyValueStorageAdapter(context, "dns")
                ),
                false
            )
            StartupResult.Success
        } catch (e: Exception) {
            StartupResult.Failure(e)
        }
    }
}
