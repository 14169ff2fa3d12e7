package com.calsatra.android.ads3

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Ad placements. The ordinal is the placement id that ad rules, configs and the bidding socket
 * carry (rule "position" 1 to 6 are the first six placements after UNKNOWN), so the order is fixed.
 * [value] is the number that analytics labels match on; [key] names the placement in the rules
 * request and stands as the place id of the cache pools.
 */
enum class AdPosition(val value: Int, val key: String) {
    UNKNOWN(0, ""),
    AD_I_APP_OPEN(1, "i_app_open"),
    AD_I_APP_RESUME(2, "i_app_resume"),
    AD_I_CONNECTED(3, "i_connected"),
    AD_DISCONNECT_VPN(4, "i_disconnect_vpn"),
    AD_I_PARALLEL_CACHE(5, "i_parallel_cache"),
    AD_I_PARALLEL_CACHE_2(6, "i_parallel_cache_2"),
    AD_I_CACHE_POOL(7, "i_cache_pool"),
    AD_I_CACHE_POOL_HIGH(8, "i_cache_pool_high"),
    AD_I_CACHE_POOL_MED(9, "i_cache_pool_med"),
    AD_I_CACHE_POOL_LOW(10, "i_cache_pool_low"),
    AD_R_BOOST_SPEED(11, "r_boost_speed");

    /** Set while a cache request for this position runs (SplashAdManager.requestCache). */
    val cacheFlag = AtomicBoolean(false)

    fun getPlaceId(): String = key

    /** The placement id, which is the ordinal (ConnectAdController, VpnConnectionManager). */
    fun id(): Int = ordinal

    /** UNKNOWN is never requested from the rules server. */
    fun isDisabled(): Boolean = this == UNKNOWN

    companion object {
        fun positions(): List<AdPosition> = entries
    }
}
