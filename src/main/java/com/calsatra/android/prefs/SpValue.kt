/*
 * ValueHolder over KeyValueStore. The entry is read once, at construction, and updateValue changes
 * the in-memory copy and writes it back only when the value differs.
 */
package com.calsatra.android.prefs

import android.content.Context
import com.galtenor.kxqp.gs.util.KeyValueStore

class SpValue<T>(
    private val context: Context,
    private val spFileName: String,
    private val key: String,
    override val defaultValue: T
) : ValueHolder<T> {

    override var value: T = KeyValueStore.getInstance(context, spFileName)
        .get(key, defaultValue)
        private set

    fun updateValue(newValue: T) {
        if (newValue != value) {
            value = newValue
            KeyValueStore.getInstance(context, spFileName).put(key, newValue)
        }
    }
}
