/*
 * Holds the process-wide INetworkStatus in a volatile field. Until one is registered, reads get a
 * fallback whose hasNetwork is always true, so callers then assume connectivity.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 全局 INetworkStatus 提供者
 *
 * 用于注册 INetworkStatus 实现。
 * 如果未注册，则使用默认的始终返回有网络的实现。
 */
object NetworkStatusProvider {
    @Volatile
    private var _networkStatus: INetworkStatus? = null

    var networkStatus: INetworkStatus
        get() = _networkStatus ?: AlwaysOnlineNetworkStatus
        set(value) {
            _networkStatus = value
        }
}

private object AlwaysOnlineNetworkStatus : INetworkStatus {
    override fun hasNetwork(): Boolean = true
}
