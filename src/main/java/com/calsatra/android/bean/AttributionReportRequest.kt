/*
 * Gson body for an attribution report, where only tid is required and the three campaign fields
 * default to null.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class AttributionReportRequest(
    @SerializedName("tid")
    val tid: String,
    @SerializedName("ad_network")
    val ad_network: String? = null,
    @SerializedName("remote_campaign_id")
    val remote_campaign_id: String? = null,
    @SerializedName("campaign_name")
    val campaign_name: String? = null
)
