package com.calsatra.android.collect

import java.util.AbstractMap

object Maps {
    /** A map of the entries in their order; a later entry with the same key replaces the earlier one. */
    @JvmStatic
    fun <K, V> ofEntries(entries: Array<out Map.Entry<K, V>>): Map<K, V> = entries.associate { it.key to it.value }
}

object MapEntries {
    @JvmStatic
    fun <K, V> entry(key: K, value: V): Map.Entry<K, V> = AbstractMap.SimpleImmutableEntry(key, value)
}
