/*
 * Defines two raw HTTP calls that return Response<String>, which lets callers read the status code
 * and headers as well as the body text. getApiInfo fetches a page at a caller-given URL while
 * sending browser-style request headers, most of which have defaults. Host and If-None-Match have
 * no defaults, so every caller must supply them. Because If-None-Match makes the request
 * conditional, a server may answer with an empty-bodied 304, which callers can detect through
 * Response.code().
 */
package com.calsatra.android.api

import okhttp3.FormBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 访问网页相关的Api接口
 */
interface HtmlPageApi {

    /**
     * 获取网页
     */
    @GET
    suspend fun getApiInfo(
        @Url url: String,
        @Header("Accept") acceptHeader: String = "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7",
        @Header("Accept-Encoding") acceptEncodingHeader: String = "gzip, deflate, br",
        @Header("Accept-Language") acceptLanguageHeader: String = "zh-CN,zh;q=0.9",
        @Header("Cache-Control") cacheControlHeader: String = "max-age=0",
        @Header("Connection") connectionHeader: String = "keep-alive",
        @Header("Host") hostHeader: String,
        @Header("If-None-Match") ifNoneMatchHeader: String,
        @Header("Sec-Fetch-Dest") secFetchDestHeader: String = "document",
        @Header("Sec-Fetch-Mode") secFetchModeHeader: String = "navigate",
        @Header("Sec-Fetch-Site") secFetchSiteHeader: String = "none",
        @Header("Sec-Fetch-User") secFetchUserHeader: String = "?1",
        @Header("Upgrade-Insecure-Requests") upgradeInsecureRequestsHeader: String = "1",
        @Header("User-Agent") userAgentHeader: String = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36",
        @Header("sec-ch-ua") secChUaHeader: String = "\"Google Chrome\";v=\"119\", \"Chromium\";v=\"119\", \"Not?A_Brand\";v=\"24\"",
        @Header("sec-ch-ua-mobile") secChUaMobileHeader: String = "?0",
        @Header("sec-ch-ua-platform") secChUaPlatformHeader: String = "\"Windows\""
    ): Response<String>

    /**
     * Posts a prebuilt okhttp3 FormBody to a caller-chosen URL. It carries the same device-user,
     * v-token and oas headers that getNodes sends.
     */
    @POST
    suspend fun postFormBody(
        @Url url: String,
        @Body params: FormBody,
        @Header("device-user") deviceUser: String,
        @Header("v-token") vToken: String,
        @Header("oas") onceApiStatistic: Boolean,
    ): Response<String>
}
