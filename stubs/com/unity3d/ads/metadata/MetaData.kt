// Stand-in for Unity Ads' MetaData (com.unity3d.ads, not served): keeps the values set and committed
// in memory, where `committed` reads them back; nothing is sent.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(context: Context) {
    private val pending = LinkedHashMap<String, Any?>()

    fun set(key: String, value: Any?): Boolean { pending[key] = value; return true }

    fun commit() { committed.putAll(pending) }

    companion object {
        @JvmField
        val committed: MutableMap<String, Any?> = LinkedHashMap()
    }
}
