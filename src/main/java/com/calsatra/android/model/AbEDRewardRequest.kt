/*
 * Gson request body with rewardType, timestamp and consumeTime under keys that match the property
 * names.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class AbEDRewardRequest(
    @SerializedName("rewardType") var rewardType: Int,
    @SerializedName("timestamp") var timestamp: Long,
    @SerializedName("consumeTime") var consumeTime: Int,
)
