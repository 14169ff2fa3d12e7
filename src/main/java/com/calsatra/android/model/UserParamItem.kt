package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

/** One user parameter sent in a UserParamsUpdateRequest. */
data class UserParamItem(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String
)
