package com.calsatra.android.applog

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

object PrefsUtil {
    /** The app's private preference file of that name. */
    @JvmStatic
    fun getPrefs(context: Context, name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

/** The deep link that ExpiringPrefStore keeps under deep_link: the stored JSON as read. */
class DeepLinkRecord : JsonRecord() {
    private var json = JSONObject()
    override fun fromJson(json: JSONObject) { this.json = json }
    override fun toJson(): JSONObject = json
}
