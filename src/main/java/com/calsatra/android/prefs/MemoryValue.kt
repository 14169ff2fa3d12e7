/*
 * Holds a value in memory only, starting at defaultValue, and equal updates are skipped.
 */
package com.calsatra.android.prefs

class MemoryValue<T>(override val defaultValue: T) : ValueHolder<T> {
    override var value: T = defaultValue
        private set

    fun updateValue(newValue: T) {
        if (newValue != value) value = newValue
    }
}
