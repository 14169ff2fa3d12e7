package com.calsatra.android.ads5

import com.calsatra.android.annotation.ExcludeField
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

/**
 * Shared Gson instances: a plain one, and one that skips fields marked @ExcludeField.
 */
object GsonHelper {
    @get:JvmName("gsonInstance")
    val gson: Gson = Gson()

    val exclusionGson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean = f.getAnnotation(ExcludeField::class.java) != null

        override fun shouldSkipClass(clazz: Class<*>): Boolean = false
    }).create()

    fun getGson(): Gson = gson

    fun toJson(src: Any?): String = gson.toJson(src)

    fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson(json, type)
}
