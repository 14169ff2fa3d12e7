/*
 * Gson body carrying an initial country string and an integer user group.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class CrowdInfoRequest(
    @SerializedName("initial_country")
    val initialCountry:String,
    @SerializedName("user_group")
    val userGroup:Int
)
