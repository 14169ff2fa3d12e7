/*
 * Parses a package entry's JSON into two NetNode maps keyed by NodeType. Entries under "d_area"
 * fill loginNode and entries under "x_area" fill dlNode, both through parseNetNode. The source
 * object is kept as is, and toJsonString writes it back unchanged.
 */
package com.github.shadowsocks.bean

import org.json.JSONObject

/**
 * Equality and hashCode use pkg alone, because the body properties sit outside the data-class
 * constructor.
 */
data class DLAndLoginNode(val pkg: String) {
    var jsonObject: JSONObject = JSONObject()
    var loginNode: MutableMap<NodeType, NetNode> = mutableMapOf()
    var dlNode: MutableMap<NodeType, NetNode> = mutableMapOf()

    /**
     * A missing "pkgname" gives an empty pkg, and an absent or empty area leaves its map empty.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.optString("pkgname") ?: "") {
        this.jsonObject = jsonObject
        val dArea = jsonObject.optJSONObject("d_area")
        if (dArea != null && dArea.length() > 0) {
            val keys = dArea.keys()
            while (keys.hasNext()) {
                val type = keys.next()
                val obj = dArea.optJSONObject(type) ?: continue
                val netNode = parseNetNode(obj)
                // Keys other than "common" and "vip" are dropped, so {"common":{...},"test":{...}}
                // gives a one-entry map.
                when (type) {
                    NodeType.common.value -> loginNode.put(NodeType.common, netNode)
                    NodeType.vip.value -> loginNode.put(NodeType.vip, netNode)
                }
            }
        }

        val xArea = jsonObject.optJSONObject("x_area")
        if (xArea != null && xArea.length() > 0) {
            val keys = xArea.keys()
            while (keys.hasNext()) {
                val type = keys.next()
                val obj = xArea.optJSONObject(type) ?: continue
                val netNode = parseNetNode(obj)
                when (type) {
                    NodeType.common.value -> dlNode.put(NodeType.common, netNode)
                    NodeType.vip.value -> dlNode.put(NodeType.vip, netNode)
                }
            }
        }
    }

    /**
     * Every field is read as a string, so a numeric port 8388 becomes "8388", and absent keys give
     * empty strings.
     */
    private fun parseNetNode(data: JSONObject): NetNode {
        return NetNode(data.optString("id") ?: "").apply {
            ip = data.optString("ip") ?: ""
            port = data.optString("port") ?: ""
            key = data.optString("key") ?: ""
            sort = data.optString("sort") ?: ""
            avail = data.optString("avail") ?: ""
            is_hide = data.optString("is_hide") ?: ""
            up = data.optString("up") ?: ""
            outup = data.optString("outUp") ?: ""
        }
    }

    /**
     * Returns the parsed source, so later edits to loginNode or dlNode do not appear here.
     */
    fun toJsonString(): String {
        return jsonObject.toString()
    }
}
