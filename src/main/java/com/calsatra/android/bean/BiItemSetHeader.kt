/*
 * Gson header naming the app, serialized as app_name.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class BiItemSetHeader(
    @SerializedName("app_name")
    val appName: String
)
