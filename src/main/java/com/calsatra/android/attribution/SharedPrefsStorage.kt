/*
 * Storage backed by one private SharedPreferences file, named sp_tenjin by default. Writes use
 * apply, so in-memory values change at once and reach disk asynchronously; getString returns
 * defaultValue when the key is absent.
 */
package com.calsatra.android.attribution

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsStorage(context: Context, fileName: String = "sp_tenjin") : Storage {
    /**
     * Holds the application Context rather than the one passed in, so an Activity is not retained.
     */
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    override fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)
    override fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)
    override fun putInt(key: String, value: Int) { prefs.edit().putInt(key, value).apply() }
    override fun putLong(key: String, value: Long) { prefs.edit().putLong(key, value).apply() }
    override fun putString(key: String, value: String?) { prefs.edit().putString(key, value).apply() }
}
