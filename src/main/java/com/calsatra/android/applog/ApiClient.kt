/*
 * Sends GET and POST requests through the AppLogInstance's net client and parses a JSON envelope
 * of code, message and data. Both methods append the non-empty query parameters and pass the URL
 * through the URL processor. They then merge the configured headers and set Content-Type according
 * to whether encryption is on. getRequest swallows every error and returns null, while postRequest
 * always returns a response and puts any error text in its message.
 */
package com.calsatra.android.applog

import android.net.Uri
import com.calsatra.android.core.AppLogInstance

import org.json.JSONObject

class ApiClient internal constructor(val appLogInstance: AppLogInstance) {
    /**
     * Returns null when anything throws, whether in the network call, parsing or reflection.
     * Otherwise the response's data is null when the reply has no data object.
     */
    fun getRequest(uri: String, queryParam: QueryParam): ApiResponse<GetResponseData>? {
        var result: ApiResponse<GetResponseData>? = null
        try {
            val netClient = appLogInstance.netClient
            val urlProcessor = appLogInstance.api.urlProcessor
            val params = queryParam.toJson()
            val builder = Uri.parse(uri).buildUpon()
            val keys = params.keys()
            // Only keys whose string value is non-empty become query parameters. Example:
            // {"a":"1","b":""} adds only a=1.
            while (keys.hasNext()) {
                val key = keys.next()
                val value = params.optString(key)
                if (value != null && value.isNotEmpty()) {
                    builder.appendQueryParameter(key, params.optString(key))
                }
            }
            val newUrl = urlProcessor.process(builder.build().toString())
            // Configured headers are copied in first, so the Content-Type set below replaces a
            // configured header with the same key.
            val headers: MutableMap<String, String> = HashMap(2)

            val config = appLogInstance.config
            if (config != null) {
                val headerMap =
                    config.httpHeaders
                if (headerMap != null && headerMap.isNotEmpty()) {
                    headers.putAll(headerMap)
                }
            }

            // The default type is kept unless the encryptor is a CustomEncryptor, whose type then
            // goes into the tt-data parameter; it is used only when encryption is on.
            var contentType = "a"
            val eventV3 = appLogInstance.config
            if (eventV3?.encryptor != null &&
                eventV3.encryptor is CustomEncryptor
            ) {
                contentType = (eventV3.encryptor as CustomEncryptor).encryptorType()
            }

            if (this.appLogInstance.encryptEnabled) {
                headers["Content-Type"] = "application/octet-stream;tt-data=$contentType"
            } else {
                headers["Content-Type"] = "application/json; charset=utf-8"
            }
            val output = netClient.request(
                0,
                newUrl, null, headers, 0, true, 60000
            )
            // The whole reply is decoded as UTF-8 and must be a JSON object, or the JSONObject
            // constructor throws and the method returns null.
            val responseString = String(output, Charsets.UTF_8)
            val responseJson = JSONObject(responseString)
            val response = ApiResponse<GetResponseData>()
            // optInt and optString fall back to 0 and an empty string when a field is missing.
            response.code = responseJson.optInt("code")
            response.message = responseJson.optString("message")
            val data = responseJson.optJSONObject("data")
            val responseData: GetResponseData? = if (data != null) {
                // The data object is created through its public no-argument constructor and then
                // filled by fromJson.
                GetResponseData::class.java.getConstructor().newInstance()
            } else {
                null
            }
            responseData?.fromJson(data)
            response.data = responseData
            result = response
        } catch (t: Throwable) {
        }
        return result
    }

    /**
     * Unlike getRequest, this never returns null: on failure, code and data keep the values
     * ApiResponse starts with, and only message is set.
     */
    fun postRequest(uri: String, request: ApiRequest, queryParam: QueryParam): ApiResponse<PostResponseData> {
        val result = ApiResponse<PostResponseData>()
        try {
            val netClient = appLogInstance.netClient
            val urlProcessor = appLogInstance.api.urlProcessor
            val params = queryParam.toJson()
            val builder = Uri.parse(uri).buildUpon()
            val keys = params.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = params.optString(key)
                if (value != null && value.isNotEmpty()) {
                    builder.appendQueryParameter(key, params.optString(key))
                }
            }
            val newUrl = urlProcessor.process(builder.build().toString())
            val data = request.toJson()
            val headers: MutableMap<String, String> = HashMap(2)

            val config = appLogInstance.config
            if (config != null) {
                val headerMap =
                    config.httpHeaders
                if (headerMap != null && headerMap.isNotEmpty()) {
                    headers.putAll(headerMap)
                }
            }

            var contentType = "a"
            val eventV3 = appLogInstance.config
            if (eventV3?.encryptor != null &&
                eventV3.encryptor is CustomEncryptor
            ) {
                contentType = (eventV3.encryptor as CustomEncryptor).encryptorType()
            }

            if (this.appLogInstance.encryptEnabled) {
                headers["Content-Type"] = "application/octet-stream;tt-data=$contentType"
            } else {
                headers["Content-Type"] = "application/json; charset=utf-8"
            }
            // The body sent is the JSON built by ApiRequest.toJson.
            val output = netClient.request(
                1,
                newUrl, data, headers, 0, true, 60000
            )
            val responseString = String(output, Charsets.UTF_8)
            val responseJson = JSONObject(responseString)
            result.code = responseJson.optInt("code")
            result.message = responseJson.optString("message")
            val dataJson = responseJson.optJSONObject("data")
            val responseData: PostResponseData? = if (dataJson != null) {
                PostResponseData::class.java.getConstructor().newInstance()
            } else {
                null
            }
            responseData?.fromJson(dataJson)
            result.data = responseData
        } catch (t: Throwable) {
            // A RequestTimeoutException gets a fixed message; any other throwable is described by
            // its toString followed by its message.
            if (t is RequestTimeoutException) {
                result.message = "DDL request timeout"
            } else {
                result.message = "$t message:${t.message}"
            }
        }
        return result
    }
}
