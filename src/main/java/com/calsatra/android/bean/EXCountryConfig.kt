/*
 * Gson model pairing a c_code string with its country and city filters.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class EXCountryConfig(
    @SerializedName("c_code")
    val c_code:String,
    @SerializedName("filter")
    val filter:List<Filter>
)
