/*
 * Retrofit multipart upload to a caller-given URL, with one part per map entry; as a suspend
 * function returning Response, HTTP error codes come back rather than throw.
 */
package com.calsatra.android.net

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Url

interface UploadApi {

    @Headers(
            "Connection:Keep-Alive",
            "Charset:UTF-8"
    )
    @Multipart
    @POST
    suspend fun upload(
           @Url url: String,
           @PartMap partMap: HashMap<String, RequestBody>
    ): Response<String>
}
