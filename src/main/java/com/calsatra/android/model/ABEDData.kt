/*
 * Gson model whose four properties map to the JSON keys initTime, rewardTime, timestamp and ab.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class ABEDData(
    @SerializedName("initTime")  var initTime: Int,
    @SerializedName("rewardTime") var rewardTime: Long,
    @SerializedName("timestamp") var timestamp: Long,
    @SerializedName("ab") var ab: String
)
