/*
 * Gson model for user data, holding campaign and country strings, timestamps, and Int status
 * flags.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

/**
 * autoRenew is private, so Gson fills it but code outside this class cannot read it.
 */
data class UserInfoData(
    @SerializedName("campaign_ids") val campaignIds: String?,
    @SerializedName("fb_country") val firebaseCountry: String?,
    @SerializedName("autoRenew") private val autoRenew: Int,
    @SerializedName("expire_at") val expireAt: Long,
    @SerializedName("requestId") val requestId: Long,
    @SerializedName("time") val time: Long,
    @SerializedName("tried") val tried: Int,
    @SerializedName("hadInApp") val hadInApp: Int,
    @SerializedName("trial") val trial: Int,
    @SerializedName("vip") val vip: Int,
    @SerializedName("vipType") val vipType: Int
)
