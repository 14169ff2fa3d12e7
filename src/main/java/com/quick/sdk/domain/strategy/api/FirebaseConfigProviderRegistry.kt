/*
 * Stores one IFirebaseConfigProvider in a volatile field. getProvider returns null until
 * setProvider is called, and each later call replaces it.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 全局 IFirebaseConfigProvider 注册表
 *
 * 用于注册 IFirebaseConfigProvider 实现。
 */
object FirebaseConfigProviderRegistry {
    @Volatile
    private var _provider: IFirebaseConfigProvider? = null

    fun getProvider(): IFirebaseConfigProvider? = _provider

    fun setProvider(provider: IFirebaseConfigProvider) {
        _provider = provider
    }
}
