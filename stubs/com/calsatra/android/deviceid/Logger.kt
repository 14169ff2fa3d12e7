// Stand-in for the BI analytics SDK's entry point (not served; members with no readable name keep the release
// build's names). It registers the device locally (device id kept in the app's preferences, a new session id
// per start), tells the listeners from its own thread after start-up returns (and a listener added later at
// once), logs the register line through the config's log hook, and keeps events with
// the common header and user fields in memory; it sends nothing.
package com.calsatra.android.deviceid

import android.app.Activity
import android.app.Application
import com.calsatra.android.t2.l
import com.calsatra.android.t2.n
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object Logger {
    private val listeners = CopyOnWriteArrayList<IdListener>()
    private var config: l? = null
    private var did = ""
    private var ssid = ""
    private var userUniqueId: String? = null
    private var started = false
    private var loaded = false
    private var encrypt = false
    val header = HashMap<String, Any>()
    val userFields = JSONObject()
    /** Events not yet flushed, and those flushed, in order. */
    val pending = ArrayList<JSONObject>()
    val flushed = ArrayList<JSONObject>()

    @JvmStatic fun addListener(listener: IdListener) {
        synchronized(this) { listeners.add(listener); if (!loaded) return }
        listener.onIdLoaded(did, did, ssid)
    }

    @JvmStatic fun e(application: Application, config: l) {
        this.config = config
        val prefs = application.getSharedPreferences("bi_sdk", 0)
        did = prefs.getString("did", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("did", it).apply() }
        ssid = UUID.randomUUID().toString()
        config.uriConfig?.let { uris ->
            val request = JSONObject().put("header", JSONObject(header as Map<*, *>)).put("device_id", did)
            config.logger?.invoke("Start to register to uri:${uris.registerUri} with request:$request", null)
        }
        loaded = false
        Thread { synchronized(this) { loaded = true; listeners.toList() }.forEach { it.onIdLoaded(did, did, ssid) } }.start()
    }

    @JvmStatic fun f(application: Application, config: l, activity: Activity) = e(application, config)

    /** Session id, empty before start-up. */
    @JvmStatic fun d(): String = ssid

    /** Device id, empty before start-up. */
    @JvmStatic fun b(): String = did

    /** Common header fields of every event; null values are left out. */
    @JvmStatic fun m(attrs: Map<String, Any?>) { attrs.forEach { (key, value) -> if (value != null) header[key] = value } }

    /** User fields of every event. */
    @JvmStatic fun j(fields: JSONObject) { fields.keys().forEach { userFields.put(it, fields.opt(it)) } }

    @JvmStatic fun o(id: String?) { userUniqueId = id }

    @JvmStatic fun n(uris: n) { config?.uriConfig = uris }

    @JvmStatic fun l(on: Boolean) { encrypt = on }

    @JvmStatic fun p() { started = true }

    /** Moves the pending events to the flushed list once started. */
    @JvmStatic fun k() {
        if (!started) return
        flushed.addAll(pending)
        pending.clear()
    }

    /** Records an event with the current header, user fields and ids. */
    @JvmStatic fun onEvent(name: String, params: JSONObject?) {
        pending.add(JSONObject().apply {
            put("event", name)
            put("params", params ?: JSONObject())
            put("header", JSONObject(header as Map<*, *>))
            put("user", JSONObject(userFields.toString()))
            put("did", did)
            put("ssid", ssid)
            put("user_unique_id", userUniqueId)
            put("time", System.currentTimeMillis())
        })
    }
}
