/*
 * Gson model mapping the JSON keys sid and cid to strings.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class CampaignStrategyResponseItem(
    @SerializedName("sid")
    val sid: String,
    @SerializedName("cid")
    val cid: String

)
