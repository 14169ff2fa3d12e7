/*
 * Retrofit converter factory that hands every request and response body to a Gson converter
 * factory built on a default Gson, so bodies are read and written as JSON.
 */
package com.calsatra.android.converter

import com.google.gson.Gson
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * JSON converter of the ad API client (Gson).
 */
object ApiConverterFactory : Converter.Factory() {
    /**
     * Created on the first conversion and reused for every later one.
     */
    private val gsonFactory by lazy { GsonConverterFactory.create(Gson()) }

    /**
     * GsonConverterFactory accepts any type, so factories added after this one are not asked.
     */
    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *>? = gsonFactory.responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? = gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
