/*
 * Gson model of four fields; endTimeByBoot is read and written under the JSON key fnTmpnPrBt, not
 * its own name.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class ABEDRewardData(
    @SerializedName("timestamp") var timestamp: Long,
    @SerializedName("endTime") var endTime: Long,
    @SerializedName("leftTime") var leftTime: Int,
    @SerializedName("fnTmpnPrBt") var endTimeByBoot: Long,
)
