/*
 * A ValueHolder backed by a preference entry that also tells observers about changes. The value is
 * read once, at construction. When the new value differs, saveValue updates memory, persists the
 * value, and then calls notifyChanged and dispatchValue, so observers reading value already see
 * the new one.
 */
package com.calsatra.android.prefs

import android.content.Context
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.observable.ObservableValue

class SpPersistedValue<T>(
    private val context: Context,
    private val spFileName: String,
    private val key: String,
    override val defaultValue: T
) : ObservableValue<T>(), ValueHolder<T> {
    override var value: T =
        SharedPrefsHelper.getValue(context, spFileName, key, defaultValue)
        private set

    fun saveValue(newValue: T) {
        if (newValue != value) {
            value = newValue
            SharedPrefsHelper.putValue(context, spFileName, key, newValue)
            notifyChanged()
            dispatchValue(newValue)
        }
    }
}
