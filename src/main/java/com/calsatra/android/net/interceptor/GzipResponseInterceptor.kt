/*
 * Decodes compressed response bodies so later code reads plain bytes. A lowercase gzip encoding is
 * unwrapped with GzipSource, and an empty Content-Encoding value is read through
 * BrotliInputStream. A missing header, a missing body or any other encoding passes the response
 * through unchanged, and decoding happens lazily as the body is read.
 */
package com.calsatra.android.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.GzipSource
import okio.buffer
import okio.source
import org.brotli.dec.BrotliInputStream

class GzipResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.header("Content-Encoding") == null || response.body == null) {
            return response
        }
        // This match is exact-case, so GZIP in capitals passes through even though decodeGzip
        // compares without regard to case.
        return when (response.header("Content-Encoding")) {
            "gzip", "" -> decodeGzip(response)
            else -> response
        }
    }

    private fun decodeGzip(response: Response): Response {
        val body = response.body ?: return response
        val encoding = response.header("Content-Encoding") ?: return response

        val source = when {
            encoding.equals("", ignoreCase = true) ->
                BrotliInputStream(body.source().inputStream()).source().buffer()
            encoding.equals("gzip", ignoreCase = true) -> GzipSource(body.source()).buffer()
            else -> return response
        }

        // Both headers are removed because they describe the compressed body; the length -1 marks
        // the decoded size as unknown.
        return response.newBuilder()
            .removeHeader("Content-Encoding")
            .removeHeader("Content-Length")
            .body(source.asResponseBody(body.contentType(), -1L))
            .build()
    }
}
