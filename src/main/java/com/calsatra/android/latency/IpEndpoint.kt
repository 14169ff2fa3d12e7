/*
 * Holds a nullable IP string and a port, printed as IP(ip=..., port=...).
 */
package com.calsatra.android.latency

data class IpEndpoint(
    val ip: String?,
    val port: Int
) {
    override fun toString(): String {
        return "IP(ip=$ip, port=$port)"
    }
}
