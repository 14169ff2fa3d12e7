/*
 * Gson-mapped target tagged "ip_host" that carries a required IP and an optional host.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class IpHostTargetDef(
    @SerializedName("type") override val type: String = "ip_host",
    @SerializedName("ip") val ip: String,
    @SerializedName("host") val host: String? = null
) : TargetDef
