/*
 * Search result entry whose data-class equality and hashCode depend only on id, because every
 * other field is a mutable body property.
 */
package com.galtenor.kxqp.ui.data.model

/**
 * 游戏库-搜索-搜索结果
 *
 */
data class GameLibrarySearchResultInfo(
    val id: Int
) {

    var icon: String? = ""
    var online = 0//在线人数
    var star = 5.0f //星标
    var desc: String? = ""
    var pkgname: String? = ""
    var price = 0f
    var title: String? = ""

    var buttonStatus: Int = 0

    /**
     * 显示的按钮文案
     */
    var buttonText: String = ""

    var gms = 0
}
