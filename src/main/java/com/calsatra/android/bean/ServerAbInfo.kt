/*
 * Gson model holding one nullable string read from the key ab.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class ServerAbInfo(
    @SerializedName("ab")
    val ab: String?
)
