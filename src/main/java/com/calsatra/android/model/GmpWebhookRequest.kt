/*
 * Gson request body of seven fields whose keys equal the property names; log_id, log_str,
 * receipt_code and receipt_time are non-null, and the other three are nullable.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class GmpWebhookRequest(
    @SerializedName("log_id") val log_id: String,
    @SerializedName("log_str") val log_str: String,
    @SerializedName("receipt_code") val receipt_code: Int,
    @SerializedName("receipt_message") val receipt_message: String?,
    @SerializedName("extra") val extra: String?,
    @SerializedName("receipt_time") val receipt_time: Long,
    @SerializedName("request_id") val request_id: String?,
)
