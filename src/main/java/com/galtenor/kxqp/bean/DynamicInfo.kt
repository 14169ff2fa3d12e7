/*
 * Gson model of remotely delivered config, split into a string group and an int group. Every value
 * is nullable, so a key the server omits reads as null, and consumers must apply their own
 * defaults.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-arg constructor; Gson uses it, so an
 * absent strConf or intConf key still gives an empty group instead of null.
 */
data class DynamicInfo(
    @SerializedName("strConf")
    val strConf: StringConfig = StringConfig(),
    @SerializedName("intConf")
    val intConf: IntConfig = IntConfig()
) {

    data class StringConfig(
        @SerializedName("socket_address_vpn")
        var socketAddress: String? = null, // socket通道服务器地址
        @SerializedName("vpn_hr_ad_unit_id")
        var hrExperimentAdUnitId: String? = null,
    )

    /**
     * Each timeout, retry count and price stays null when its key is absent, with no numeric
     * fallback.
     */
    data class IntConfig(
        @SerializedName("socket_connect_timeout")
        var socketConnectTimeout: Int? = null,
        @SerializedName("socket_connect_retry_time")
        var socketConnectRetryTime: Int? = null,
        @SerializedName("api_ad_skip_timeout")
        var apiAdSkipTimeout: Int? = null,
        @SerializedName("socket_total_timeout")
        var socketTotalTimeout: Int? = null,
        @SerializedName("vpn_hr_pos1_timeout")
        var hrExperimentPos1Timeout: Int? = null, // 位置1广告加载超时
        @SerializedName("vpn_hr_pos3_timeout")
        var hrExperimentPos3Timeout: Int? = null, // 位置3广告加载超时
        @SerializedName("vpn_hr_price")
        var hrExperimentPrice: Int? = null,
    )
}
