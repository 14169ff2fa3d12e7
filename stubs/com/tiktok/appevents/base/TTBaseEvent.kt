// Stand-in for the TikTok Business SDK's events (see com.tiktok.TikTokBusinessSdk): name, id and
// properties as given.
package com.tiktok.appevents.base

import org.json.JSONObject

open class TTBaseEvent(val eventName: String, val eventId: String?, val properties: JSONObject) {
    class Builder(private val eventName: String, private val eventId: String?) {
        private val properties = JSONObject()
        fun addProperty(key: String, value: Any?) = apply { properties.put(key, value) }
        fun build() = TTBaseEvent(eventName, eventId, properties)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newBuilder(eventName: String, eventId: String? = null) = Builder(eventName, eventId)
    }
}

class TTAdRevenueEvent(properties: JSONObject) : TTBaseEvent("AdRevenue", null, properties) {
    class Builder(private val json: JSONObject) {
        fun build() = TTAdRevenueEvent(json)
    }

    companion object {
        @JvmStatic
        fun newBuilder(json: JSONObject) = Builder(json)
    }
}
