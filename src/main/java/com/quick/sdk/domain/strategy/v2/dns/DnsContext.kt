package com.quick.sdk.domain.strategy.v2.dns

/**
 * DNS 上下文：表示当前正在执行的“段步骤”要访问的目标主机，
 * 并携带解析器类型、固定 IP 与路径。
 */
data class DnsContext(
    val resolver: DnsResolverType,
    val targetHost: String,
    val pinnedIp: String? = null,
    val path: String
)
