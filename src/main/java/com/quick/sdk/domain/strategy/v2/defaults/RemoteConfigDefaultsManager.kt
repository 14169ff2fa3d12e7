/*
 * Keeps a single shared list of remote config defaults providers and merges their maps when asked.
 * Providers are added with registerProvider and read in registration order by getMergedDefaults,
 * so for a key that several providers share, the provider registered later wins. clear empties the
 * list, and each merge calls every provider again.
 */
package com.quick.sdk.domain.strategy.v2.defaults

import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.IRemoteConfigDefaultsProvider
import com.quick.sdk.domain.strategy.api.LoggerProvider

/**
 * 远程配置默认值统一管理器
 * 
 * 收集所有已注册提供者的远程配置默认值，并合并返回。
 */
object RemoteConfigDefaultsManager {
    
    private const val TAG = "RemoteConfigDefaultsManager"
    private val logger: ILogger = LoggerProvider.logger
    
    /**
     * Order matters here: the position in this list decides which provider wins when keys repeat.
     */
    private val providers = mutableListOf<IRemoteConfigDefaultsProvider>()
    
    /**
     * 注册远程配置默认值提供者
     * 
     * @param provider 远程配置默认值提供者
     */
    fun registerProvider(provider: IRemoteConfigDefaultsProvider) {
        providers.add(provider)
        // Logs only when sensitive logging is on. The total counts every registration, including
        // the same provider added twice.
        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "Registered provider: ${provider.javaClass.simpleName}, total=${providers.size}")
        }
    }
    
    /**
     * 获取合并后的默认值
     * 
     * 合并所有已注册提供者的默认值。如果存在相同 key，后注册的会覆盖先注册的。
     * 
     * @return 合并后的默认值映射，key 为配置项名称，value 为默认值
     */
    fun getMergedDefaults(): Map<String, Any> {
        val merged = mutableMapOf<String, Any>()
        
        providers.forEach { provider ->
            try {
                // If a provider throws, the error is logged and that provider is skipped; the
                // providers after it are still merged.
                val defaults = provider.getDefaults()
                // putAll overwrites existing keys: if A gives timeout=5 and B, registered later,
                // gives timeout=10, the result holds 10.
                merged.putAll(defaults)
                
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "Merged ${defaults.size} defaults from ${provider.javaClass.simpleName}")
                }
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get defaults from ${provider.javaClass.simpleName}: $e")
            }
        }
        
        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "Total merged defaults: ${merged.size}")
        }
        
        return merged
    }

    fun clear() {
        providers.clear()
    }

}
