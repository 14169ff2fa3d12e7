/*
 * Resolves the device's country code by querying a list of IP-lookup endpoints.
 * fetchCountryWithCallback gets that list from IpApiSource.getIpApis, which also stores and
 * reports any server-supplied country, and falls back to an embedded JSON list when the server
 * gives none. It then tries the endpoints in rotation from a start index until one yields a
 * non-empty value, which goes to the callback. Each successful response also stores the reported
 * IP address in DataStore2.
 */
package com.calsatra.android.utils2

import com.calsatra.android.endpoints.ServerAddress
import android.text.TextUtils
import android.util.Base64
import com.android.staticslio.StatisticsManager
import com.google.gson.Gson
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.analytics3.TrackProvider
import com.calsatra.android.bi.BiManager
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.model.IpApiData
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2
import java.net.URL
import java.util.UUID
import org.json.JSONObject

class IpCountryUtil {

    /**
     * Uses the server list when it is non-empty; otherwise it parses the embedded list, and if
     * parsing fails it keeps whatever the server returned.
     */
    private suspend fun fetchIpApiList(): List<IpApiData.IpApi>? {
        var list = IpApiSource.getIpApis()
        if (list.isNullOrEmpty()) {
            val gson = Gson()
            // Built-in fallback used when the server returns no IP APIs
            val bIpApiJson = "{\"ip_api\":[{\"url\":\"https://ipapi.co/json\",\"field\":[\"country_code\"]},{\"url\":\"https://ipinfo.io/json\",\"field\":[\"country\"]},{\"url\":\"https://api.ipapi.is\",\"field\":[\"location\",\"country_code\"]},{\"url\":\"https://api.myip.la/en?json\",\"field\":[\"location\",\"country_code\"]}],\"loc\":\"SG\"}"
            runCatchingOrNull {
                list = gson.fromJson(bIpApiJson, IpApiData::class.java).ipApiList
            }
        }
        return list
    }

    private suspend fun fetchCountryFromApi(api: IpApiData.IpApi?): String? {
        api ?: return null
        // A null api or url makes this endpoint count as giving no answer.
        val url = api.url?.let(ServerAddress::url) ?: return null

        return try {
            val service = RetrofitManager.getVpnApi()
            val host = extractHost(url)
            // The weak ETag comes from a fresh random id and is sent as If-None-Match; the host
            // header is the URL's host, or empty if the URL cannot be parsed.
            val etag = "W/\"${encodeRandomId()}\""
            val response = service.getApiInfo(url, hostHeader = host, ifNoneMatchHeader = etag)

            var jsonObject = response.body()?.let { JSONObject(it) }
            val ip = jsonObject?.optString("ip")
            if (!TextUtils.isEmpty(ip)) {
                DataStore2.setIpAddress(ip)
            }

            // Walk the nested objects by key; the last key holds the country value
            var result: String? = null
            // The keys are walked as a path: for ["location","country_code"] it descends into
            // "location", then reads "country_code", while a single key is read directly. A
            // missing intermediate key makes getJSONObject throw, so the result becomes null. Null
            // or empty keys leave the result null.
            api.keys?.forEachIndexed { index, key ->
                if (index < api.keys!!.size - 1) {
                    jsonObject = jsonObject?.getJSONObject(key)
                } else {
                    result = jsonObject?.optString(key)
                }
            }

            result
        } catch (e: Exception) {
            // Any network or parse failure makes this endpoint count as giving no answer, so the
            // caller moves on to the next one.
            e.printStackTrace()
            null
        }
    }

    companion object IpApiSource {
        suspend fun getIpApis(): List<IpApiData.IpApi>? {
            var ipApiList: List<IpApiData.IpApi>? = null
            try {
                val response = RetrofitManager.getApiService().getIpLocation(DataStore2.deviceDetail)
                val data = response.data
                ipApiList = data?.ipApiList
                // A blank server country is ignored; a non-empty one is stored and set as a common
                // attribute on all three analytics channels.
                data?.serverCountry?.takeIf { it.isNotEmpty() }?.let { serverCountry ->
                    DataStore2.setServerCountry(serverCountry)
                    val country = serverCountry
                    TrackProvider.setPublicAttr("server_country", country)
                    StatisticsManager.getInstance(DataStore2.getApplicationInstance())
                        ?.putExtra_common_info("server_country", country)
                    BiManager.setUserCommonField("server_country", country)
                }
            } catch (e: Exception) {
                // On failure the result stays null, which sends fetchIpApiList to the embedded
                // list.
                e.printStackTrace()
            }
            return ipApiList
        }
    }

    suspend fun fetchCountryWithCallback(callback: (String) -> Unit) {
        val ipApis = fetchIpApiList()
        // With no endpoints at all, the callback is never invoked.
        if (ipApis.isNullOrEmpty()) {
            return
        }

        var startIndex = DataStore2.getRandomIndex(ipApis.size)

        for (i in 0 until ipApis.size) {
            // Each endpoint is tried at most once, wrapping around: with size 4 and startIndex 2
            // the order is 2, 3, 0, 1. If all of them fail, the callback is not called.
            val index = (startIndex + i) % ipApis.size
            val ipApi = ipApis[index]
            val result = fetchCountryFromApi(ipApi)
            if (!TextUtils.isEmpty(result)) {
                callback(result!!)
                return
            }
        }
    }

    fun encodeRandomId(): String {
        // Falls back to PhoneInfoUser.getAid if UUID generation throws.
        val rid = runCatchingOrNull { UUID.randomUUID().toString() } ?: PhoneInfoUser.getAid(DataStore2.getApplicationInstance())
        // URL-safe Base64 with no padding or line breaks keeps the value usable inside the quoted
        // header.
        return Base64.encodeToString(rid.toByteArray(Charsets.UTF_8), Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE)
    }

    fun extractHost(urlString: String): String {
        return try {
            // A malformed URL or a null host ends in the catch and yields an empty string.
            URL(urlString).host!!
        } catch (e: Exception) {
            ""
        }
    }
}
