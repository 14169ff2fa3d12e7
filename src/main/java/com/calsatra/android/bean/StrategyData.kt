/*
 * Gson model with a nullable campaign_ids string and a nullable list of strategy ids.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class StrategyData(
    @SerializedName("campaign_ids")
    val campaignIds:String?,
    @SerializedName("strategy")
    val strategyIds:List<String>?

)
