/*
 * Holds one server node's fields as strings and turns them back into JSON. Equality uses id only,
 * since the other fields sit in the class body.
 */
package com.github.shadowsocks.bean

import org.json.JSONObject

data class NetNode(val id: String) {
    var ip: String = ""
    var port = ""
    var key = ""
    var sort = ""
    var avail = ""
    var is_hide = ""
    var up = ""
    var outup = ""

    /**
     * Builds a fresh object on each call and leaves id out.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("ip", ip)
        jsonObject.put("port", port)
        jsonObject.put("key", key)
        jsonObject.put("sort", sort)
        jsonObject.put("avail", avail)
        jsonObject.put("is_hide", is_hide)
        jsonObject.put("up", up)
        jsonObject.put("outup", outup)
        return jsonObject
    }

    override fun toString(): String {
        return toJson().toString()
    }
}
