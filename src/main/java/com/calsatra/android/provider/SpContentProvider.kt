/*
 * Exposes one SharedPreferences file to other processes through ContentProvider calls, so they can
 * read and write its entries as strings, and turns specially keyed inserts into analytics events.
 * onCreate opens the file once, and query, insert, update and delete all share that prefs handle.
 * If the context was null, every call skips storage through the ?. chains. Insert routes on the
 * key prefix: event and message payloads are parsed as JSON and passed to the application's
 * EventTracker without being stored, while any other key is stored, sometimes after side effects
 * on DataStore2.
 */
package com.calsatra.android.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.utils2.PreferenceFile
import org.json.JSONObject

class SpContentProvider : ContentProvider() {
    private var prefs: SharedPreferences? = null
    val gson: Gson by lazy { Gson() }
    override fun onCreate(): Boolean {
        val context: Context? = context
        // If context is null, prefs stays null and every later read or write quietly does nothing.
        prefs = context?.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        // Each row is the key plus value.toString(), so stored non-string types come back as text.
        val cursor = MatrixCursor(arrayOf("key", "value"))
        val all: Map<String, *>? = prefs?.all
        // selection is compared as an exact key, not as SQL. For example, selection "a" yields
        // only the row for key "a", or an empty cursor if that key is absent. The projection,
        // selectionArgs and sortOrder are ignored.
        all?.forEach { (key, value) ->
            if (selection != null) {
                if (selection == key) {
                    cursor.addRow(arrayOf(key, value.toString()))
                }
            } else {
                cursor.addRow(arrayOf(key, value.toString()))
            }
        }
        return cursor
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var editor = prefs?.edit()
        val key = values?.getAsString("key")
        val value = values?.getAsString("value")

        // Event keys are consumed here and never written to prefs.
        if (key?.startsWith("event_up") == true) { //监听event
            if (value != null) {
                try {
                    val json = JSONObject(value)
                    // getString throws when eventName is missing or the JSON is malformed, and the
                    // catch below drops the whole event.
                    val eventName = json.getString("eventName")
                    (DataStore2.applicationInstance as EventTracker).trackEvent(
                        DataStore2.applicationInstance,
                        eventName,
                        jsonToMap(json.optString("event_map"))
                    )
                    // These two event names are also reported a second time through
                    // trackEventName.
                    if (eventName == "vpn_connected_end" || eventName == "vpn_connected") {
                        (DataStore2.applicationInstance as? EventTracker)?.trackEventName(
                            eventName
                        )
                    }
                } catch (e: Exception) {
                    // malformed payloads are ignored
                }
            }
        } else if (key?.startsWith("message_up") == true) { //监听msg
            if (value != null) {
                try {
                    val json = JSONObject(value)
                    (DataStore2.applicationInstance as EventTracker).trackEventWithName(
                        DataStore2.applicationInstance,
                        json.getString("msgName"), jsonToMap(
                            json.optString("msg_map")
                        )
                    )
                } catch (e: Exception) {
                    // malformed payloads are ignored
                }
            }
        } else {
            //监听sp写入
            if (key?.startsWith("svpeksvalidiis") == true) {
                // The token is marked invalid before the user info is fetched again.
                DataStore2.tokenValid = false
                UserInfoRepository.fetchUserInfo(
                    DataStore2.applicationInstance,
                    msg = "insert"
                )
            }
            if (key?.startsWith("b_traffic_binding_failed") == true) {
                // toBoolean() is true only for "true", ignoring case, so a null or any other value
                // stores false.
                TaskQueue.runInBackground { DataStore2.trafficBindingFailed = value.toBoolean() }
            }
            // The value is stored as a string whatever its original type.
            editor?.putString(key, value)
            editor?.apply()
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logDebug(
                    "MyContentProvider", "v33,2023/8/15,insert,values:$values"
                )
            }
        }

        return uri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var editor = prefs?.edit()
        // selection names the key to remove, and the method returns 1 whether or not that key
        // existed.
        editor?.remove(selection)
        editor?.apply()
        return 1
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        var editor = prefs?.edit()
        // selection names the key, and only the "value" entry of values is stored.
        editor?.putString(selection, values?.getAsString("value"))
        editor?.apply()
        return 1
    }

    companion object {
        /**
         * This is the URI that clients address, although every method here ignores its uri
         * argument.
         */
        @JvmField
        val dataUri: Uri = Uri.parse("content://com.calsatra.android.provider/data")
    }

    private fun jsonToMap(json: String): Map<String, Any> {
        val type = object : TypeToken<Map<String, Any>>() {}.type
        // Gson parses JSON numbers as Double in a Map<String, Any>. A missing map field gives an
        // empty map instead of null.
        return gson.fromJson(json, type) ?: emptyMap()
    }
}
