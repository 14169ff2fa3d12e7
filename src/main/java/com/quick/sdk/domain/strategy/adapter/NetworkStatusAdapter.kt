/*
 * Answers hasNetwork by calling NetworkHelper.isNetworkAvailable each time, with nothing cached in
 * between.
 */
package com.quick.sdk.domain.strategy.adapter

import com.galtenor.kxqp.util.NetworkHelper
import com.quick.sdk.domain.strategy.api.INetworkStatus

/**
 * INetworkStatus 的默认实现
 *
 * 基于 NetworkHelper.isNetworkAvailable() 实现。
 */
class NetworkStatusAdapter : INetworkStatus {
    override fun hasNetwork(): Boolean {
        return NetworkHelper.isNetworkAvailable()
    }
}
