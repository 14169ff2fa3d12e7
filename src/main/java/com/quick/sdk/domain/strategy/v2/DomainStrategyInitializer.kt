/*
 * Sets up the domain strategy SDK once. It loads the remote configs into EngineSwitch, preloads
 * the CursorStore, hands that store to DomainInterceptorV2, and in auto mode pushes the Remote
 * Config defaults itself. EngineSwitch is initialized first so that the interceptor's per-request
 * decisions have parsed configs to read. In manual mode the host app gets the defaults from
 * getDefaultConfigMap and merges them. If any step throws, the exception is logged and
 * isInitialized stays false, so a later init call runs the steps again.
 */
package com.quick.sdk.domain.strategy.v2

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quick.sdk.domain.strategy.api.FirebaseConfigProviderRegistry
import com.quick.sdk.domain.strategy.api.IRemoteConfigDefaultsProvider
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.LoggerProvider
import com.quick.sdk.domain.strategy.interceptor.DomainInterceptorV2
import com.quick.sdk.domain.strategy.v2.cursor.CursorStore
import com.quick.sdk.domain.strategy.v2.defaults.RemoteConfigDefaultsManager

/**
 * Domain strategy initializer
 */
public object DomainStrategyInitializer {
    private const val TAG = "DomainStrategyInitializer"
    private val logger: ILogger = LoggerProvider.logger

    /**
     * 是否已初始化成功
     */
    var isInitialized = false
        /**
         * Set only at the end of init, after every step has completed without throwing.
         */
        private set

    /**
     * 是否启用自动管理模式
     */
    var isAutoManageMode = false
        private set

    /**
     * 获取默认配置 Map<String, Any>
     *
     * @return DomainStrategy 的 RemoteConfig 默认配置
     */
    fun getDefaultConfigMap(): Map<String, Any> {
        // Falls back to an empty map when there is no registered provider or no domain strategy
        // defaults provider.
        return FirebaseConfigProviderRegistry.getProvider()?.getDomainStrategyDefaultsProvider()?.getDefaults() ?: LinkedHashMap()
    }

    /**
     * 获取默认配置 Map<String, String>
     */
    fun getDefaultConfigStringMap(): Map<String, String> {
        val defaults = getDefaultConfigMap()
        // Each value is turned into text with toString, for example Int 30 becomes "30" and true
        // becomes "true".
        return defaults.mapValues { it.value.toString() }
    }

    /**
     * 初始化策略引擎
     *
     * @param context 应用上下文
     * @param appVersionCode 应用版本号
     * @param autoManage 是否启用自动管理 Remote Config 默认值:
     *            - true: SDK 自动注册并设置默认值
     *            - false: SDK 仅提供 getDefaultConfigMap()，app 自己整合
     */
    fun init(context: Context, appVersionCode: Int, autoManage: Boolean = false) {
        // A second call returns here, so the autoManage value it passes has no effect.
        if (isInitialized) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "Already initialized, skip")
            }
            return
        }

        try {
            // The mode is recorded before the steps run, so it stays set even if a later step
            // throws.
            this.isAutoManageMode = autoManage

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "Initializing... [autoManage(是否自动管理 Remote Config 默认值)=$autoManage]")
            }

            // 1. 初始化 EngineSwitch
            // 注意：不传入 FirebaseRemoteConfig，EngineSwitch 会从 FirebaseConfigProviderRegistry 获取
            EngineSwitch.init(context, appVersionCode)

            // 2. 预热 CursorStore
            val cursorStore = CursorStore.getInstance(context)
            cursorStore.preload()
            // The interceptor ignores repeat init calls, so on a retry after a failure it keeps
            // the first store it received.
            DomainInterceptorV2.INSTANCE.init(cursorStore)

            // 3. 根据模式决定是否自动注册 defaults
            if (autoManage) {
                setupAutoManage()
            } else {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "Manual mode: Please call getDefaultConfigMap() to integrate defaults")
                }
            }

            // setupAutoManage catches its own exceptions, so a failure while setting defaults
            // still counts as a successful init.
            isInitialized = true

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "Initialized successfully [mode=${if (autoManage) "AUTO" else "MANUAL"}]")
            }
        } catch (e: Exception) {
            logger.e(TAG, "Failed to initialize: $e")
        }
    }

    /**
     * 自动管理模式：SDK 直接注册 defaults
     */
    private fun setupAutoManage() {
        try {
            val arProvider = FirebaseConfigProviderRegistry.getProvider()
            // With no registered provider, a provider returning an empty map is registered
            // instead, so a merged defaults map is still built.
            val domainStrategyDefaultsProvider = arProvider?.getDomainStrategyDefaultsProvider() ?: object : IRemoteConfigDefaultsProvider {
                override fun getDefaults(): Map<String, Any> = mutableMapOf()
            }
            RemoteConfigDefaultsManager.registerProvider(domainStrategyDefaultsProvider)

            // 直接设置 defaults
            val firebase = FirebaseRemoteConfig.getInstance()
            val defaults = RemoteConfigDefaultsManager.getMergedDefaults()

            // Asynchronous: init returns before the defaults are applied, and the listener only
            // logs the outcome.
            firebase.setDefaultsAsync(defaults)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (logger.isSensitiveLogOn()) {
                            logger.d(TAG, "Remote config defaults set successfully")
                        }
                    } else {
                        logger.e(TAG, "Failed to set remote config defaults: ${task.exception}")
                    }
                }

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "Auto manage mode: defaults registered")
            }
        } catch (e: Exception) {
            logger.e(TAG, "Auto manage setup failed: $e")
        }
    }
}
