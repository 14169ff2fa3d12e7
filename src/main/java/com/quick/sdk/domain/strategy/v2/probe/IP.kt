package com.quick.sdk.domain.strategy.v2.probe

/**
 * 待探测的 IP 信息
 *
 * @property ip IP 地址
 * @property port 探测端口
 */
data class IP(
    var ip: String?,
    var port: Int
)
