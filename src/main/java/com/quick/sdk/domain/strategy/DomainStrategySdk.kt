package com.quick.sdk.domain.strategy

import android.content.Context
import android.util.Log
import com.quick.sdk.domain.strategy.api.AppContextProvider
import com.quick.sdk.domain.strategy.api.FirebaseConfigProviderRegistry
import com.quick.sdk.domain.strategy.api.KeyValueStorageProvider
import com.quick.sdk.domain.strategy.api.LoggerProvider
import com.quick.sdk.domain.strategy.api.NetworkStatusProvider
import com.quick.sdk.domain.strategy.api.StatisticsReporterProvider
import com.quick.sdk.domain.strategy.v2.DomainStrategyInitializer

/**
 * Domain Strategy SDK main entry point
 * Provides initialization and status checking for domain strategy engine
 */
object DomainStrategySdk {

    private const val TAG = "DomainStrategySdk"

    /**
     * Initialize Domain Strategy SDK (registers adapters and runs DomainStrategyInitializer)
     * @param context Application context
     * @param appVersionCode App version code
     * @param config SDK configuration
     * @param autoManage Forwarded to DomainStrategyInitializer
     */
    fun init(context: Context, appVersionCode: Int, config: DomainStrategyConfig, autoManage: Boolean = false) {
        // Every failure, including the one register rethrows, is only logged here. Callers must
        // use isReady() to learn whether init worked.
        try {
            register(config)
            // Runs only after all adapters are registered, because register throws first on
            // failure.
            DomainStrategyInitializer.init(context, appVersionCode, autoManage)
            Log.d(TAG, "Domain Strategy SDK initialized successfully [autoManage=$autoManage]")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize Domain Strategy SDK: ${e.message}")
        }
    }

    /**
     * Register SDK adapters
     * @param config SDK configuration
     */
    fun register(config: DomainStrategyConfig) {
        try {
            // Validate required configurations
            require(config.logger != null) { "Logger cannot be null" }
            require(config.networkStatus != null) { "NetworkStatus cannot be null" }
            require(config.statisticsReporter != null) { "StatisticsReporter cannot be null" }
            require(config.appContext != null) { "AppContext cannot be null" }
            require(config.firebaseConfigProvider != null) { "FirebaseConfigProvider cannot be null" }

            // Register all adapters
            LoggerProvider.logger = config.logger
            // If a setter throws, the providers already set stay registered, so a failed register
            // can leave a partial state.
            NetworkStatusProvider.networkStatus = config.networkStatus
            StatisticsReporterProvider.reporter = config.statisticsReporter
            AppContextProvider.appContext = config.appContext
            FirebaseConfigProviderRegistry.setProvider(config.firebaseConfigProvider)
            // Register KeyValueStorage if provided
            config.keyValueStorage?.let {
                // With no storage given, any storage registered earlier is left in place.
                KeyValueStorageProvider.setStorage(it)
                Log.d(TAG, "KeyValueStorage registered successfully")
            }

            Log.d(TAG, "Domain Strategy SDK adapters registered successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register Domain Strategy SDK adapters: ${e.message}")
            // Rethrown so direct callers of register see the failure, unlike callers of init.
            throw e
        }
    }

    /**
     * Check if SDK is properly registered and ready to use
     */
    fun isReady(): Boolean {
        return validate()
    }

    /**
     * Validate that SDK is properly registered and ready to use
     * @return true if all required adapters are registered, false otherwise
     */
    fun validate(): Boolean {
        // Readiness depends on each getter throwing when its adapter is unset. KeyValueStorage is
        // not checked.
        return try {
            // Try to access all required adapters
            LoggerProvider.logger
            NetworkStatusProvider.networkStatus
            StatisticsReporterProvider.reporter
            AppContextProvider.appContext
            FirebaseConfigProviderRegistry.getProvider()
            // Note: KeyValueStorage is optional, so we don't validate it here
            true
        } catch (e: Exception) {
            Log.d(TAG, "SDK validation failed: ${e.message}")
            false
        }
    }
}
