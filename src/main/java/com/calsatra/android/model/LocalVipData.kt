package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

/** The granted free VIP period (server time, ms); MainViewModel.requestLocalVip stores it. */
data class LocalVipData(
    @SerializedName("startTime") val startTime: Long,
    @SerializedName("endTime") val endTime: Long,
)
