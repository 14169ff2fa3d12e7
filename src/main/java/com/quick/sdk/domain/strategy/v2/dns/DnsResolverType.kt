/*
 * The three resolver choices for a DnsContext: SYSTEM and two pinned-IP sources.
 */
package com.quick.sdk.domain.strategy.v2.dns

enum class DnsResolverType {
    /**
     * 不使用
     */
    SYSTEM,
    /**
     * 使用本地存储IP
     */
    PINNED_IP_FIXED,
    /**
     * 使用内存IP
     */
    PINNED_IP_MEM
}
