/*
 * An OkHttp interceptor, kept as a single shared instance, that either lets each request proceed
 * unchanged or hands it to a StrategyEngine along with the current strategy and test-switch
 * configs from EngineSwitch. init has to run once, with a preloaded CursorStore, before intercept
 * can use the engine. Until then, and whenever EngineSwitch declines or has no strategy config,
 * requests simply proceed.
 */
package com.quick.sdk.domain.strategy.interceptor

import com.quick.sdk.domain.strategy.api.AppContextProvider
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.LoggerProvider
import com.quick.sdk.domain.strategy.v2.EngineSwitch
import com.quick.sdk.domain.strategy.v2.cursor.CursorStore
import com.quick.sdk.domain.strategy.v2.engine.StrategyEngine
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor using strategy engine
 * 
 * Simplified interceptor that merely forwards requests to StrategyEngine
 */
internal class DomainInterceptorV2 private constructor() : Interceptor {

    companion object {
        private const val TAG = "DomainInterceptorV2"

        val INSTANCE = DomainInterceptorV2()
    }

    private val logger: ILogger = LoggerProvider.logger

    private lateinit var strategyEngine: StrategyEngine
    /**
     * Volatile so request threads see the flag once the synchronized init sets it.
     */
    @Volatile
    private var initialized = false

    /**
     * Initialize interceptor
     */
    @Synchronized
    fun init(cursorStore: CursorStore) {
        // Repeat calls are ignored, so the first CursorStore passed in is the one that stays.
        if (initialized) return

        val appContext = AppContextProvider.appContext
        // These lambdas query the app context whenever the engine invokes them, not once here. A
        // null country becomes "-".
        strategyEngine = StrategyEngine(
            cursorStore = cursorStore,
            getCountry = { appContext.getCountry() ?: "-" },
            getAppVersionCode = { appContext.getAppVersionCode() }
        )

        // The flag is set only after strategyEngine is assigned, so intercept never touches the
        // lateinit field before it exists.
        initialized = true
        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "DomainInterceptorV2 initialized")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Check if new engine should be used
        if (!EngineSwitch.shouldUseNewEngine(TAG)) {
            // Fallback to old logic
            return chain.proceed(chain.request())
        }

        return if (initialized) {
            // The config is read from EngineSwitch's cache on every request, so a refresh takes
            // effect on the next call.
            val strategyConfig = EngineSwitch.getStrategyConfig()
            if (strategyConfig == null) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "Strategy config is null, fallback to old logic")
                }
                return chain.proceed(chain.request())
            }

            val testSwitchesConfig = EngineSwitch.getTestSwitchesConfig()
            strategyEngine.intercept(chain, chain.request(), strategyConfig, testSwitchesConfig)
        } else {
            // Fallback for old logic
            logger.e(TAG,"StrategyEngine not initialized, fallback to old logic")
            chain.proceed(chain.request())
        }
    }
}
