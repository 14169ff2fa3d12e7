/*
 * Gson request body of five fields; app and reason may be null, and isvip is an Int, not a
 * Boolean.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName("app") val app: String?,
    @SerializedName("country") val country: String,
    @SerializedName("isvip") val isvip: Int,
    @SerializedName("location") val location: String,
    @SerializedName("reason") val reason: String?,
)
