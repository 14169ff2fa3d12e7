package com.quick.sdk.domain.strategy.api

/**
 * RemoteConfig 默认值提供者接口
 *
 * 用于提供 DomainStrategy 模块的 RemoteConfig 默认值。
 */
interface IRemoteConfigDefaultsProvider {
    /**
     * Keys map to default values of any type. The result may be empty.
     */
    fun getDefaults(): Map<String, Any>
}
