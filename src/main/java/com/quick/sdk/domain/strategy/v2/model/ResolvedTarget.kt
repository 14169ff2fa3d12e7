/*
 * Closed set of resolved targets: a bare host, or an IP with a host header.
 */
package com.quick.sdk.domain.strategy.v2.model

sealed class ResolvedTarget {
    data class Host(val host: String) : ResolvedTarget()
    data class IpHost(val ip: String, val hostHeader: String) : ResolvedTarget()
}
