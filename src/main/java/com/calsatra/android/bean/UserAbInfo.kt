/*
 * Gson model carrying the abVersion string list from JSON.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class UserAbInfo(
    @SerializedName("abVersion")
    val abVersion:List<String>
)
