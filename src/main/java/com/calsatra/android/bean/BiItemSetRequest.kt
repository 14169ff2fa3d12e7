/*
 * Gson batch body: one user, one header and a list of events.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class BiItemSetRequest(
    @SerializedName("user")
    val user: BiItemSetUser,
    @SerializedName("header")
    val header: BiItemSetHeader,
    @SerializedName("events")
    val events: List<BiItemSetEvent>
)
