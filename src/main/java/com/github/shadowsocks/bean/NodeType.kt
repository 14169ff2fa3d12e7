/*
 * Names the two node tiers, and value is the key text matched in "d_area" and "x_area".
 */
package com.github.shadowsocks.bean

enum class NodeType(val value: String) {
    common("common"),
    vip("vip")
}
