/*
 * Collects pairs into one JSONObject through chained calls, starting from create(), and returns
 * its JSON text from build().
 */
package com.calsatra.android.common

import org.json.JSONObject

/** Builds the JSON text of a statistics string key. */
class JsonParamBuilder private constructor() {

    private val json = JSONObject()

    /**
     * A null value is stored as "", so the key still appears in the output.
     */
    fun putString(key: String, value: String?): JsonParamBuilder = apply { json.put(key, value ?: "") }

    fun putLong(key: String, value: Long): JsonParamBuilder = apply { json.put(key, value) }

    fun build(): String = json.toString()

    companion object {
        @JvmStatic
        fun create(): JsonParamBuilder = JsonParamBuilder()
    }
}
