/*
 * Gson user block carrying the identifier under user_unique_id.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class BiItemSetUser(
    @SerializedName("user_unique_id")
    val userUniqueId: String
)
