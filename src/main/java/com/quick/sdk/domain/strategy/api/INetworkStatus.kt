/*
 * Declares a single check for whether a network is available.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 网络状态接口
 */
interface INetworkStatus {
    fun hasNetwork(): Boolean
}
