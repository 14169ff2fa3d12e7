/*
 * Holds one category list item. Only id counts in the data-class equals, hashCode and toString,
 * because the other fields are declared in the body.
 */
package com.galtenor.kxqp.ui.data.model

data class CategoryContentItemInfo(
    val id: String
) {
    var price: Float = 0f
    var name: String = ""
    var desc: String = ""
    var star: Float = 5f
    var pkgname: String = ""
    var icon: String = ""
    var minsdk: String = "21"
    var ver: String = ""
    var buttonText: String = ""
    var buttonStatus: Int = 0
}
