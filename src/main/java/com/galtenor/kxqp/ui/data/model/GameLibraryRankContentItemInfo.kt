/*
 * Holds one entry of a rank list. rank_num defaults to 1 and star to 5, and only id counts in
 * data-class equality.
 */
package com.galtenor.kxqp.ui.data.model

data class GameLibraryRankContentItemInfo (
    val id:String
) {
    var price:Float = 0f
    var name:String = ""
    var desc:String = ""
    var star:Float = 5f
    var icon:String = ""
    var buttonText: String = ""
    var buttonStatus: Int = 0
    var pkgname:String = ""
    var version:String = ""
    var apk_update_version : String = ""
    var rank_num: Int = 1
}
