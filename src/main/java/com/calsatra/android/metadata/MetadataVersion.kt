/*
 * Models a version as int numbers read from a stream as a count followed by that many ints.
 */
package com.calsatra.android.metadata

import java.io.DataInputStream
import java.io.InputStream

class MetadataVersion(vararg numbers: Int) : com.calsatra.android.no.a(*numbers) {

    override fun h(): Boolean {
        return f(CURRENT)
    }

    companion object Reader {
        @JvmField
        val EMPTY = MetadataVersion()

        @JvmField
        val CURRENT = MetadataVersion(1, 0, 7)

        fun read(stream: InputStream): MetadataVersion {
            val dataStream = DataInputStream(stream)
            val size = dataStream.readInt()
            // readInt takes exactly four bytes each time, which leaves the stream just past the
            // numbers; a count of 0 or less gives an empty version.
            val numbers = (1..size).map { dataStream.readInt() }.toIntArray()
            return MetadataVersion(*numbers)
        }
    }
}
