/*
 * Converts values to and from strings through the given serializer or deserializer.
 */
package com.calsatra.android.serial

interface TextCodec : Codec {
    fun <T> encode(serializer: Serializer<T>, value: T): String

    fun <T> decode(deserializer: Deserializer<T>, text: String): T
}
