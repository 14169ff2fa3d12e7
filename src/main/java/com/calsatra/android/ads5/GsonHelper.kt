package com.calsatra.android.ads5

import com.calsatra.android.annotation.ExcludeField
import com.calsatra.android.annotation.LocalField
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Modifier
import java.lang.reflect.Type

/**
 * Shared Gson instances: a plain one, and one that skips fields marked @ExcludeField when writing and reads
 * transient fields too (the server's JSON fills them), though never @LocalField ones.
 */
object GsonHelper {
    @get:JvmName("gsonInstance")
    val gson: Gson = Gson()

    val exclusionGson: Gson = GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC)
        .addSerializationExclusionStrategy(skipping(ExcludeField::class.java))
        .addDeserializationExclusionStrategy(skipping(LocalField::class.java)).create()

    private fun skipping(annotation: Class<out Annotation>) = object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean = f.getAnnotation(annotation) != null

        override fun shouldSkipClass(clazz: Class<*>): Boolean = false
    }

    fun getGson(): Gson = gson

    fun toJson(src: Any?): String = gson.toJson(src)

    fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson(json, type)
}
