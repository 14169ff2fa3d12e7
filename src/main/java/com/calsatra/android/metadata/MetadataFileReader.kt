/*
 * Reads a version header from a stream, and parses the rest of the stream only when that version
 * passes its h() check.
 */
package com.calsatra.android.metadata

import com.calsatra.android.jm.r
import com.calsatra.android.jm.x
import com.calsatra.android.proto.m
import com.calsatra.android.so.g
import java.io.InputStream

fun readMetadata(stream: InputStream): r<m?, MetadataVersion> {
    // use closes the stream on every path, including exceptions.
    stream.use {
        val version = MetadataVersion.Reader.read(it)
        return if (!version.h()) {
            x.a(null, version)
        } else {
            val extensions = g.d().apply {
                com.calsatra.android.mo.b.a(this)
            }
            x.a(m.T(it, extensions), version)
        }
    }
}
