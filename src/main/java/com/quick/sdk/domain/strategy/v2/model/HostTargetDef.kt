/*
 * A TargetDef that names a single host, with its type tag defaulting to "host".
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class HostTargetDef(
    @SerializedName("type") override val type: String = "host",
    @SerializedName("host") val host: String
) : TargetDef
