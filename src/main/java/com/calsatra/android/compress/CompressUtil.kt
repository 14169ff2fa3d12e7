package com.calsatra.android.compress

import java.util.zip.GZIPInputStream

/** Gzip for the ad bidding socket's frame bodies. */
object CompressUtil {
    /** Null when the bytes are not gzip. */
    fun decompress(bytes: ByteArray): ByteArray? =
        runCatching { GZIPInputStream(bytes.inputStream()).use { it.readBytes() } }.getOrNull()
}
