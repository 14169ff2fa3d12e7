/*
 * Decrypts the data field of JSON responses for requests tagged with the header mixt: data. Only
 * successful responses are touched. The body is copied through a peek and parsed, and if
 * CryptoUtils.isEncrypted accepts the data string, it is replaced by its decryption, parsed as an
 * object or an array when it starts with { or [. Any exception leaves the original, still unread
 * response in place.
 */
package com.calsatra.android.net.interceptor

import com.calsatra.android.storage2.CryptoUtils
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class JsonDataInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        if (!response.isSuccessful || response.request.headers["mixt"] != "data") {
            return response
        }
        try {
            val decodedBody = decodeJsonBody(response.body)
            return response.newBuilder()
                .body(decodedBody)
                .build()
        } catch (e: Exception) {
        }
        return response
    }

    private fun decodeJsonBody(responseBody: ResponseBody?): ResponseBody {
        val source = responseBody?.source()
        val buffer = Buffer().apply { source?.peek()?.readAll(this) }

        val data = buffer.readUtf8()
        val json = JSONObject(data)

        val encryptedData = json.optString("data")
        if (CryptoUtils.isEncrypted(encryptedData)) {
            val decryptedValue = CryptoUtils.decrypt(encryptedData, "utf-8")
            json.remove("data")
            val dataValue = if (decryptedValue!!.startsWith("{")) {
                decryptedValue.let { JSONObject(it) }
            } else {
                if (decryptedValue!!.startsWith("[")) {
                    decryptedValue.let { JSONArray(it) }
                } else {
                    decryptedValue
                }
            }
            json.put("data", dataValue)
        }

        // The rebuilt body is always labelled application/json, whatever the original content type
        // was, and is re-serialized even when data was not encrypted.
        return json.toString().toByteArray(Charsets.UTF_8)
            .toResponseBody("application/json".toMediaTypeOrNull())
    }
}
