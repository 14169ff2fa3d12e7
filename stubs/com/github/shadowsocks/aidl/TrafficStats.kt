// Stand-in for the VPN engine's traffic counters. The stand-in moves no packets, so all stay zero.
package com.github.shadowsocks.aidl

class TrafficStats(
    val txRate: Long = 0L,
    val rxRate: Long = 0L,
    val txTotal: Long = 0L,
    val rxTotal: Long = 0L,
)
