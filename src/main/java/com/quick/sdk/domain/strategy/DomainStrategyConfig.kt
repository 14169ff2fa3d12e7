package com.quick.sdk.domain.strategy

import com.quick.sdk.domain.strategy.api.IAppContext
import com.quick.sdk.domain.strategy.api.IFirebaseConfigProvider
import com.quick.sdk.domain.strategy.api.IKeyValueStorage
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.INetworkStatus
import com.quick.sdk.domain.strategy.api.IStatisticsReporter

/**
 * Domain Strategy SDK configuration
 */
data class DomainStrategyConfig(
    val logger: ILogger,
    val networkStatus: INetworkStatus,
    val statisticsReporter: IStatisticsReporter,
    val appContext: IAppContext,
    val firebaseConfigProvider: IFirebaseConfigProvider,
    val keyValueStorage: IKeyValueStorage? = null
)
