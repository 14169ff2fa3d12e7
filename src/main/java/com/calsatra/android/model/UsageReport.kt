/*
 * Request body with a time value and a "tz" string, which Gson serializes even though both are
 * private.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class UsageReport(
    @SerializedName("time")
    private val time: Long,
    @SerializedName("tz")
    private val tz: String
)
