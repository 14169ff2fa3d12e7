/*
 * Gson request body with one required string under the key fb_token.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class FirebaseTokenRequest(
    @SerializedName("fb_token") val fb_token: String
)
