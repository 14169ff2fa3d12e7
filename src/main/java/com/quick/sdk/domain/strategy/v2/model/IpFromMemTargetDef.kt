/*
 * Gson-mapped target definition tagged "ip_from_mem", naming a memory key (default "best_ip") plus
 * optional back-domain flag and host.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class IpFromMemTargetDef(
    @SerializedName("type") override val type: String = "ip_from_mem",
    @SerializedName("mem_key") val memKey: String = "best_ip",
    @SerializedName("use_back_domain") val useBackDomain: Boolean? = false,
    @SerializedName("host") val host: String? = null
) : TargetDef
