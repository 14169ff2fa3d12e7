/*
 * Request body carrying a list of country codes for Gson serialization.
 */
package com.calsatra.android.viewmodel

import com.google.gson.annotations.SerializedName

data class PromotionRequest(
    @SerializedName("country") private val country: List<String>
)
