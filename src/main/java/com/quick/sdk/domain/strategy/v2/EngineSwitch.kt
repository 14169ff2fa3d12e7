/*
 * Caches parsed copies of four Remote Config JSON values and decides whether requests go through
 * the new strategy engine. init stores the host app version code and the FirebaseRemoteConfig
 * obtained from the provider registry, then parses everything once. Getters return those cached
 * objects until refreshConfigs runs again. Without a RemoteConfig the caches stay empty: the
 * nullable getters return null, test switches fall back to a default-constructed config, and
 * shouldUseNewEngine returns false.
 */
package com.quick.sdk.domain.strategy.v2

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quick.sdk.domain.strategy.api.AppContextProvider
import com.quick.sdk.domain.strategy.api.FirebaseConfigProviderRegistry
import com.quick.sdk.domain.strategy.api.IAppContext
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.LoggerProvider
import com.quick.sdk.domain.strategy.v2.model.DnsConfig
import com.quick.sdk.domain.strategy.v2.model.EngineSwitchConfig
import com.quick.sdk.domain.strategy.v2.model.StrategyConfig
import com.quick.sdk.domain.strategy.v2.model.TestSwitchesConfig
import com.quick.sdk.domain.strategy.v2.parser.StrategyConfigParser

/**
 * Configuration switch
 *
 * Decides whether to use the new engine based on Firebase Remote Config
 * Manages reading all business configs from RemoteConfig
 */
internal object EngineSwitch {
    private const val TAG = "EngineSwitch"
    private val logger: ILogger = LoggerProvider.logger

    /**
     * Lazy, so AppContextProvider is only read when shouldUseNewEngine first needs it, not when
     * this object loads.
     */
    private val appContext: IAppContext by lazy { AppContextProvider.appContext }

    // Remote Config keys
    private const val KEY_ENGINE_SWITCH = "domain_strategy_engine_switch"
    private const val KEY_STRATEGY_CONFIG = "domain_strategy_config_v2"
    private const val KEY_TEST_SWITCHES = "domain_strategy_test_switches"
    private const val KEY_DNS_CONFIG = "domain_strategy_json_dns"

    // Remote Config instance
    private var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * Stays 0 until init runs, which means any positive minAppVersion keeps the old path until
     * then.
     */
    private var appVersionCode: Int = 0

    // 缓存解析后的配置
    @Volatile private var cachedStrategyConfig: StrategyConfig? = null
    /**
     * Volatile so request threads see each replacement made by refreshConfigs. The fields are
     * swapped one by one, so a reader can briefly see new and old values mixed.
     */
    @Volatile private var cachedEngineSwitchConfig: EngineSwitchConfig? = null
    @Volatile private var cachedTestSwitchesConfig: TestSwitchesConfig? = null
    @Volatile private var cachedDnsConfig: DnsConfig? = null

    /**
     * Initializes the configuration switch
     *
     * 注意：appVersionCode 来自宿主 App，用于本地版本校验
     * remoteConfig 从 FirebaseConfigProviderRegistry 获取，SDK 不需要传入
     */
    fun init(context: Context, appVersionCode: Int) {
        this.appVersionCode = appVersionCode
        this.remoteConfig = FirebaseConfigProviderRegistry.getProvider()?.getFirebaseRemoteConfig()

        // 初始化时解析一次配置
        refreshConfigs()

        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "EngineSwitch initialized, appVersion=$appVersionCode")
        }
    }

    /**
     * Refreshes cached configuration
     */
    fun refreshConfigs() {
        // With no RemoteConfig this does nothing, and previously cached values are left in place.
        remoteConfig?.let { rc ->
            cachedEngineSwitchConfig = parseEngineSwitchConfig(rc)
            cachedStrategyConfig = parseStrategyConfig(rc)
            cachedTestSwitchesConfig = parseTestSwitchesConfig(rc)
            cachedDnsConfig = parseDnsConfig(rc)

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "Configs refreshed: strategy=$cachedStrategyConfig, ")
                logger.d(TAG, "Configs refreshed: switch=$cachedEngineSwitchConfig")
                logger.d(TAG, "Configs refreshed: test=$cachedTestSwitchesConfig ")
                logger.d(TAG, "Configs refreshed: dns=$cachedDnsConfig")
            }
        }
    }

    /**
     * 解析引擎开关配置
     */
    private fun parseEngineSwitchConfig(rc: FirebaseRemoteConfig): EngineSwitchConfig? {
        val jsonString = rc.getString(KEY_ENGINE_SWITCH)
        // A blank value yields null without calling the parser. The other three parse methods
        // follow the same rule.
        return if (jsonString.isBlank()) null else StrategyConfigParser.parseEngineSwitchConfig(jsonString)
    }

    /**
     * 解析策略配置
     */
    private fun parseStrategyConfig(rc: FirebaseRemoteConfig): StrategyConfig? {
        val jsonString = rc.getString(KEY_STRATEGY_CONFIG)
        return if (jsonString.isBlank()) null else StrategyConfigParser.parseStrategyConfig(jsonString)
    }

    /**
     * 解析测试开关配置
     */
    private fun parseTestSwitchesConfig(rc: FirebaseRemoteConfig): TestSwitchesConfig? {
        val jsonString = rc.getString(KEY_TEST_SWITCHES)
        return if (jsonString.isBlank()) null else StrategyConfigParser.parseTestSwitchesConfig(jsonString)
    }

    /**
     * 解析 DNS 配置
     */
    private fun parseDnsConfig(rc: FirebaseRemoteConfig): DnsConfig? {
        val jsonString = rc.getString(KEY_DNS_CONFIG)
        return if (jsonString.isBlank()) null else StrategyConfigParser.parseDnsConfig(jsonString)
    }

    /**
     * Gets strategy config
     */
    fun getStrategyConfig(): StrategyConfig? = cachedStrategyConfig

    /**
     * Gets engine switch config
     */
    fun getEngineSwitchConfig(): EngineSwitchConfig? = cachedEngineSwitchConfig

    /**
     * Gets test switches config
     */
    fun getTestSwitchesConfig(): TestSwitchesConfig = cachedTestSwitchesConfig ?: TestSwitchesConfig()

    /**
     * Gets DNS config
     */
    fun getDnsConfig(): DnsConfig? = cachedDnsConfig

    /**
     * Should use new engine
     *
     * @param tag 调用方 TAG，用于日志输出区分调用位置
     *
     * Decision logic:
     * 1. testForceNew = true -> use new engine
     * 2. testForceOld = true -> use old engine
     * 3. appVersion < minAppVersion -> use old engine
     * 4. Check AppContext
     * 5. Check EngineSwitchConfig
     */
    fun shouldUseNewEngine(tag: String? = null): Boolean {
        // No switch config means the old path is used.
        val switchConfig = getEngineSwitchConfig() ?: return false

        // 1. 检查测试开关
        if (switchConfig.testForceNew == true) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "测试开关强制启用新引擎")
            }
            return true
        }
        // Force-new is checked first, so if both test flags are true the new engine wins.
        if (switchConfig.testForceOld == true) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "测试开关强制禁用新引擎")
            }
            return false
        }

        // 2. 检查版本
        if (appVersionCode < (switchConfig.minAppVersion ?: 0)) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "版本过低，不启用新引擎 ($appVersionCode < ${switchConfig.minAppVersion})")
            }
            return false
        }

        // 3. 检查 AppContext，4. 否则使用 RemoteConfig 的默认值
        val useNewEngine = appContext.useNewEngine() ?: switchConfig.useNewEngine ?: false

        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "$tag,新引擎开关: $useNewEngine")
        }
        return useNewEngine
    }
}
