/*
 * Gson model for one filter entry: a country code and a city string.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class Filter(
    @SerializedName("country_code")
    val country_code:String,
    @SerializedName("city")
    val city:String
)
