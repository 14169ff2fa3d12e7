package com.calsatra.android.ads5

import android.content.Context
import android.net.Uri
import com.galtenor.kxqp.util.NetUtils
import com.calsatra.android.store.DataStore2
import org.json.JSONObject

/**
 * The app's common request parameters (NetUtils.buildCommonParams), as JSON or in a URL's query.
 */
object RequestParams {
    fun getCommonParamsJson(context: Context): JSONObject = NetUtils.buildCommonParams(context)

    /** The common parameters plus the user's country. */
    fun getCommonParamsWithCountry(context: Context): JSONObject =
        getCommonParamsJson(context).put("country", DataStore2.getCountry())

    /** url with every parameter that has a non-empty value added to its query. */
    fun buildUrlWithParams(url: String, params: JSONObject): String {
        val builder = Uri.parse(url).buildUpon()
        params.keys().forEach { key ->
            val value = params.optString(key)
            if (value.isNotEmpty()) builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }

    /** url with the common parameters in its query. */
    fun buildRequestUrl(url: String): String =
        buildUrlWithParams(url, getCommonParamsJson(DataStore2.getApplicationInstance()))
}
