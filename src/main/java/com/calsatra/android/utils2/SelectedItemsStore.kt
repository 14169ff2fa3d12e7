package com.calsatra.android.utils2

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The shortcuts the user picked for the connection report: "app@<package>" and "link@<url>"
 * entries, kept in the order saved, plus a flag set once the defaults have been seeded.
 */
object SelectedItemsStore {
    private const val FILE = "selected_items"
    private const val KEY_ITEMS = "items"
    private const val KEY_INITIALIZED = "initialized"

    private fun prefs(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** The saved entries, empty before anything was saved. */
    fun getSelectedItems(context: Context): MutableList<String> {
        val json = prefs(context).getString(KEY_ITEMS, null) ?: return mutableListOf()
        val type = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson<List<String>>(json, type).toMutableList()
    }

    fun saveSelectedItems(items: List<String>, context: Context) {
        prefs(context).edit().putString(KEY_ITEMS, Gson().toJson(items)).apply()
    }

    /** The package names of the saved app entries, without their "app@" prefix. */
    fun getAppPackageNames(context: Context): List<String> =
        getSelectedItems(context).filter { it.startsWith("app@") }.map { it.removePrefix("app@") }

    fun isSelectedItemsInitialized(context: Context): Boolean = prefs(context).getBoolean(KEY_INITIALIZED, false)

    fun markSelectedItemsInitialized(context: Context) {
        prefs(context).edit().putBoolean(KEY_INITIALIZED, true).apply()
    }
}
