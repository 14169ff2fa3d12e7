/*
 * Gson model with two ints under the keys limit_time and limit_time_left.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class DailyUsageConfig(
    @SerializedName("limit_time") val limit_time: Int,
    @SerializedName("limit_time_left") val limit_time_left: Int
)
