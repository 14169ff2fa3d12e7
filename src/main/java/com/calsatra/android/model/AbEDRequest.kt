/*
 * Gson request body whose group property is sent under the key ab.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class AbEDRequest (
    @SerializedName("ab") var group: String?,
)
