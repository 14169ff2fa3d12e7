/*
 * NUser holds a user record read from JSON by Gson, with each property bound to the JSON key named
 * in its @SerializedName annotation. Every setter is private, so no outside code can change a
 * value; Gson fills the properties by writing their backing fields directly. equals and hashCode
 * both cover the same 15 properties, so two instances are equal, and hash alike, when every
 * property matches.
 */
package com.android.nuser

import com.google.gson.annotations.SerializedName
import java.util.HashMap

class NUser {
    /**
     * The annotation's string, not the Kotlin property name, decides which JSON key fills this
     * property, so a rename here leaves the mapping unchanged.
     */
    @SerializedName("nuser_id")
    var id: String? = null
        private set

    @SerializedName("nuserid_is_new")
    var flag: String? = null
        private set

    @SerializedName("nuserid_activation_date")
    var createTime: String? = null
        private set

    @SerializedName("regVer_ad")
    var version: String? = null
        private set

    @SerializedName("nuserid_channel")
    var channel: String? = null
        private set

    @SerializedName("nuserid_sub_channel")
    var subChannel: String? = null
        private set

    @SerializedName("nuserid_ad_sub_channel")
    var adSubChannel: String? = null
        private set

    @SerializedName("sys_device_id")
    var sysDeviceId: String? = null
        private set

    @SerializedName("last_channel")
    var lastChannel: String? = null
        private set

    @SerializedName("last_sub_channel")
    var lastSubChannel: String? = null
        private set

    @SerializedName("last_activation_date")
    var lastActivationDate: String? = null
        private set

    @SerializedName("first_channel")
    var firstChannel: String? = null
        private set

    @SerializedName("first_sub_channel")
    var firstSubChannel: String? = null
        private set

    /**
     * The nested JSON object becomes a map, and equals compares it entry by entry rather than by
     * identity.
     */
    @SerializedName("ad_info")
    var adInfo: HashMap<String, Any>? = null
        private set

    /**
     * The JSON number must fit in an Int, because Gson fails to parse a value outside that range.
     */
    @SerializedName("server_timestamp")
    var server_timestamp: Int? = null
        private set

    /**
     * Every property is compared with ==, so two nulls count as equal. A property added to the
     * class must be added both here and in hashCode, or equal objects could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NUser) return false

        if (id != other.id) return false
        if (flag != other.flag) return false
        if (createTime != other.createTime) return false
        if (version != other.version) return false
        if (channel != other.channel) return false
        if (subChannel != other.subChannel) return false
        if (adSubChannel != other.adSubChannel) return false
        if (sysDeviceId != other.sysDeviceId) return false
        if (lastChannel != other.lastChannel) return false
        if (lastSubChannel != other.lastSubChannel) return false
        if (lastActivationDate != other.lastActivationDate) return false
        if (firstChannel != other.firstChannel) return false
        if (firstSubChannel != other.firstSubChannel) return false
        if (adInfo != other.adInfo) return false
        if (server_timestamp != other.server_timestamp) return false

        return true
    }

    /**
     * The hash starts from id's hash, then for each later property it multiplies by 31 and adds
     * that property's hash, with null counting as 0 and overflow wrapping silently. For example,
     * if only server_timestamp is 5 and everything else is null, every step stays at 0 until the
     * last, so the result is 5.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (flag?.hashCode() ?: 0)
        result = 31 * result + (createTime?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (subChannel?.hashCode() ?: 0)
        result = 31 * result + (adSubChannel?.hashCode() ?: 0)
        result = 31 * result + (sysDeviceId?.hashCode() ?: 0)
        result = 31 * result + (lastChannel?.hashCode() ?: 0)
        result = 31 * result + (lastSubChannel?.hashCode() ?: 0)
        result = 31 * result + (lastActivationDate?.hashCode() ?: 0)
        result = 31 * result + (firstChannel?.hashCode() ?: 0)
        result = 31 * result + (firstSubChannel?.hashCode() ?: 0)
        result = 31 * result + (adInfo?.hashCode() ?: 0)
        result = 31 * result + (server_timestamp?.hashCode() ?: 0)
        return result
    }

    /**
     * The output lists all 15 properties in declaration order, including sysDeviceId and adInfo.
     */
    override fun toString(): String {
        return "NUser(id=$id, flag=$flag, createTime=$createTime, version=$version, channel=$channel, subChannel=$subChannel, adSubChannel=$adSubChannel, sysDeviceId=$sysDeviceId, lastChannel=$lastChannel, lastSubChannel=$lastSubChannel, lastActivationDate=$lastActivationDate, firstChannel=$firstChannel, firstSubChannel=$firstSubChannel, adInfo=$adInfo, server_timestamp=$server_timestamp)"
    }
}
