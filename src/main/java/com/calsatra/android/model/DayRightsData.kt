package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

/**
 * 天卡状态
 */
data class DayRightsData(
    @SerializedName("expire_at") var expireAt: Long = 0L,
    @SerializedName("timestamp") var timestamp: Long = 0L,
    @SerializedName("vip") var vip: Int = 0
)
