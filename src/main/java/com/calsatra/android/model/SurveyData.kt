/*
 * Gson model for one survey entry, holding its link, day counts and timestamps.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

/**
 * dealt has no SerializedName, so Gson matches it by its own name, and because it is a var its
 * value can change after parsing.
 */
data class SurveyData(
    @SerializedName("qid") val qid: Int,
    @SerializedName("link") val link: String?,
    @SerializedName("expire_day") val expireDay: Int,
    @SerializedName("reward_day") val rewardDay: Int,
    @SerializedName("vip_expire") val vipExpire: Long,
    @SerializedName("timestamp") val timestamp: Long,
    var dealt: Boolean = false,
)
