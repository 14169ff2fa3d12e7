/*
 * Gson-mapped list entry pairing an optional name and package name with a kind: app, link or
 * add-shortcut.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class AppItem(
    @SerializedName("name")
    val name: String?,
    @SerializedName("packageName")
    val packageName: String?,
    @SerializedName("type")
    val type: ItemType
) {
    enum class ItemType {
        APP, LINK, ADD_SHORTCUT
    }
}
