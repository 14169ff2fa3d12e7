/*
 * Holds one splash entry that Gson fills from JSON, with each snake_case key mapped onto a private
 * property by SerializedName. Properties left absent in the JSON keep their declared defaults: 0,
 * an empty list or an empty string. equals, hashCode and toString all cover the same eleven
 * properties, so two entries parsed from identical JSON compare equal and land in the same hash
 * bucket.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class SplashInfo {
    @SerializedName("game_id")
    private var gameId: Int = 0

    @SerializedName("place_id")
    private var positionIdList: List<Int> = emptyList()

    /**
     * With no SerializedName, Gson matches this field by its own name "type" under default field
     * naming.
     */
    private var type: Int = 0

    @SerializedName("icon_url")
    private var iconUrl: String = ""

    @SerializedName("img_url")
    private var imageUrl: String = ""

    @SerializedName("video_url")
    private var videoUrl: String = ""

    @SerializedName("click_url")
    private var clickUrl: String = ""

    @SerializedName("click_pkg")
    private var clickPkg: String = ""

    @SerializedName("description")
    private var description: String = ""

    @SerializedName("call_to_action")
    private var callToAction: String = ""

    @SerializedName("close_time_out")
    private var closeTimeout: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // An exact class match rejects subclasses, and a null other yields a null javaClass, so it
        // returns false.
        if (other?.javaClass != SplashInfo::class.java) {
            return false
        }
        val that = other as SplashInfo
        if (gameId != that.gameId) {
            return false
        }
        if (positionIdList != that.positionIdList) {
            return false
        }
        if (type != that.type) {
            return false
        }
        if (iconUrl != that.iconUrl) {
            return false
        }
        if (imageUrl != that.imageUrl) {
            return false
        }
        if (videoUrl != that.videoUrl) {
            return false
        }
        if (clickUrl != that.clickUrl) {
            return false
        }
        if (clickPkg != that.clickPkg) {
            return false
        }
        if (description != that.description) {
            return false
        }
        if (callToAction != that.callToAction) {
            return false
        }
        return closeTimeout == that.closeTimeout
    }

    override fun hashCode(): Int {
        // Mixes the fields with the usual multiply-by-31 fold in the same order as equals. For
        // example, gameId 1 with an empty list (List hashCode 1) gives 31 * 1 + 1 = 32 before type
        // is added.
        var result = gameId
        result = 31 * result + positionIdList.hashCode()
        result = 31 * result + type
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + videoUrl.hashCode()
        result = 31 * result + clickUrl.hashCode()
        result = 31 * result + clickPkg.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + callToAction.hashCode()
        result = 31 * result + closeTimeout
        return result
    }

    override fun toString(): String {
        // String properties are wrapped in single quotes so empty values stay visible in logs.
        return "SplashInfo(gameId=$gameId, positionIdList=$positionIdList, type=$type, iconUrl='$iconUrl', imageUrl='$imageUrl', videoUrl='$videoUrl', clickUrl='$clickUrl', clickPkg='$clickPkg', description='$description', callToAction='$callToAction', closeTimeout=$closeTimeout)"
    }
}
