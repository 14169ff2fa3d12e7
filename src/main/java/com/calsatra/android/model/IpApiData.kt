/*
 * Gson model holding a list of URL entries, each with its field keys, plus the JSON "loc" value.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class IpApiData(
    @SerializedName("ip_api") val ipApiList: List<IpApi>?,
    @SerializedName("loc") val serverCountry: String?
) {
    data class IpApi(
        @SerializedName("field") val keys: List<String>?,
        @SerializedName("url") val url: String?
    )
}
