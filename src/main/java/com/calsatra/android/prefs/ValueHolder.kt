/*
 * Read-only view of a value and its default, compared with ==.
 */
package com.calsatra.android.prefs

interface ValueHolder<T> {
    fun get() = value

    fun isDefaultValue() = value == defaultValue

    val value: T
    val defaultValue: T
}
