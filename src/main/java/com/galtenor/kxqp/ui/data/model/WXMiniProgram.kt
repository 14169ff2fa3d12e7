/*
 * Record whose data-class equality and copy cover only appid, not the mutable fields below.
 */
package com.galtenor.kxqp.ui.data.model

data class WXMiniProgram(
    val appid: String
) {

    var type = 0
    var day = 0
    var deeplink: String = ""
    var icon: String = ""
    var qrcode: String = ""
    var title: String = ""
    var desc: String = ""
}
