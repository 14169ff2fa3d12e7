package com.calsatra.android.extension

/**
 * Event params for a long text: 36-character pieces under key, key1, key2 ... (180 characters at
 * most), as ServiceException.toMap splits failed_msg. Null gives an empty map.
 */
fun String?.toIndexedMap(key: String): MutableMap<String, Any> {
    val params = mutableMapOf<String, Any>()
    truncate(180)?.chunked(36)?.forEachIndexed { index, str ->
        params["$key${if (index == 0) "" else "$index"}"] = str
    }
    return params
}
