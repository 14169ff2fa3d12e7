/*
 * Holds a game's details along with its download state. getPositionRate divides the downloaded
 * position by size to give the fraction shown as progress. Only id counts in data-class equality,
 * because the other fields are declared in the body.
 */
package com.galtenor.kxqp.ui.data.model

data class GameDetailsInfo(val id: String) {

    var formatTag: List<Tag> = ArrayList()
    var tags: List<String>? = ArrayList()
    var imgs: List<String>? = ArrayList()
    var icon: String? = ""
    var name: String? = ""
    var star: String? = ""
    var pkgname: String? = ""
    var version: String? = ""
    var size: String? = ""
    var download: String? = ""
    var developer: String? = ""
    var publisher: String? = ""
    var content: String? = ""
    var compatibility: String? = ""
    var video: String? = ""
    var imgsize: String? = ""
    var imglist: String? = ""
    var apksize: String? = ""

    var downState: Int = 0
    var buttonText: String = ""
    var buttonStatus: Int = 0
    var downloadPosition:Long = 0L
    /**
     * The getter turns a stored null into an empty string, so readers never get null even though
     * the setter accepts it.
     */
    var downPath: String? = ""
        get() = field ?: ""

    /**
     * Example: downloadPosition 512 and size "1024" give 0.5. A null, empty or zero size gives 0.
     * Otherwise size must be numeric text, or toFloat throws.
     */
    fun getPositionRate():Float{
        // takeIf turns an empty size into null, so toFloat is skipped.
        val maxSize = size?.takeIf { it.isNotEmpty() }?.toFloat()
        return if (maxSize != null && maxSize != 0f) {
            downloadPosition / maxSize
        }else{
            0f
        }
    }

    data class Tag(val id: String){
        var pkg_cnt: String? = ""
        var tag: String ?= ""
    }
}
