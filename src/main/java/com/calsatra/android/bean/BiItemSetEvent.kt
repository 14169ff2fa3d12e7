/*
 * One Gson event entry: name, params as one string, local time in milliseconds.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class BiItemSetEvent(
    @SerializedName("event")
    val event: String,
    @SerializedName("params")
    val params: String,
    @SerializedName("local_time_ms")
    val localTimeMs: Long
)
