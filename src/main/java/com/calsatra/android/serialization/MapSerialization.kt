/*
 * Converts a string-keyed map to and from a single string in which each entry is key, tab, value
 * and a NUL terminator. An empty map is stored as null, and parseMap turns null back into an empty
 * map.
 */
@file:JvmName("MapSerialization")

package com.calsatra.android.serialization

import androidx.collection.ArrayMap
import com.yandex.div.internal.Assert

fun String?.parseMap(): Map<String, String> {
    if (this == null) {
        return emptyMap()
    }
    // Every entry ends with the separator, so the empty segment after the last one is dropped.
    val parsedEntries = removeSuffix("\u0000").split('\u0000')
    if (parsedEntries.isEmpty()) {
        Assert.fail("Incorrect serialization: empty map should be serialized into null value!")
        return emptyMap()
    }

    val result: MutableMap<String, String> = ArrayMap(parsedEntries.size)

    for (singleEntry in parsedEntries) {
        val key = singleEntry.split('\t')
        if (key.size == 1) {
            result[key[0]] = ""
        } else {
            result[key[0]] = key[1]
        }
    }
    return result
}

fun Map<String, String>.serializeMap(): String? {
    if (isEmpty()) {
        return null
    }

    val builder = StringBuilder()

    for ((key, value) in this) {
        builder.append(key).append("\t").append(value).append("\u0000")
    }

    return builder.toString()
}
