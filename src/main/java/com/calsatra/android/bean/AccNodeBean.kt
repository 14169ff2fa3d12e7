/*
 * Models one selectable connection node: its connection fields (ip, port, key, outUp), its country
 * and city labels, and list and selection state such as expansion, grouping, best-node flags and
 * delay. Only the nine fields written in writeToParcel survive a Parcelable round trip, and every
 * other field comes back at its default. getTitle and getSubTitle both pick their text from vip:
 * when vip is 2, the title is the app name and the subtitle is the localized country name. For any
 * other vip, the title is the localized country and the subtitle is the raw city.
 */
package com.calsatra.android.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.calsatra.android.util.ResourceUtils
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

const val TYPE_LIMITED = 1

class AccNodeBean() : Parcelable {

    var isExpanded = false
    var isCountryChild = false
    var isCountryGroup = false
    var isChildFirst = false
    var isChildLast = false
    var signLevel = 0
    var timeDelay = 0f
    var hadTryConnect : Boolean? = false

    var filterCount: Int = 0

    /**
     * 不可用
     */
    var isInvalid = false

    var isRewardNode = false
    var isVipNode = false

    var icon: String? = null

    var selectBest = true
    /**
     * A single AtomicBoolean instance is held, and the secondary constructor sets its value rather
     * than replacing it.
     */
    var isDefaultBest: AtomicBoolean = AtomicBoolean(false)

    /**
     * True only when limit_type equals 1, the same value as TYPE_LIMITED; a null limit_type gives
     * false.
     */
    val isLimit: Boolean
        get() = limit_type?.let { it == 1 } ?: false

    var id: String = ""
    var tab: String = ""
    var connectId: String = ""
    var selectId: String = ""
    var country: String? = ""
    var country_abbr: String? = ""
    var city: String? = ""
    var vip: Int? = 0
    var limit_type: Int? = 0
    var ip: String? = ""
        get() {
            return field?.let {
                it.trim()
            }
        }
    var port: Int? = 0
    var key: String? = ""
        get() {
            return field?.let {
                it.trim()
            }
        }

    var outUp: String? = ""
        get() {
            return field?.let {
                it.trim()
            }
        }

    var tabIndex = 0
    var countryChild: List<AccNodeBean>? = null
    var bestNode: AccNodeBean? = null
    var isBestNode: Boolean = false

    /**
     * Must read in exactly the order writeToParcel writes; each nullable Int is preceded by a
     * presence byte, where 0 means null.
     */
    constructor(parcel: Parcel) : this() {
        country = parcel.readString()
        country_abbr = parcel.readString()
        city = parcel.readString()
        vip = if (parcel.readByte() == 0.toByte()) null else parcel.readInt()
        limit_type = if (parcel.readByte() == 0.toByte()) null else parcel.readInt()
        ip = parcel.readString()
        port = if (parcel.readByte() == 0.toByte()) null else parcel.readInt()
        key = parcel.readString()
        outUp = parcel.readString()
    }

    /**
     * For country_abbr " US", this looks up "_us"; if that id is 0 it falls back to
     * "flag_default", and a null context returns 0.
     */
    fun getDefaultDrawable(context: Context?): Int {
        if (context == null) return 0
        val abbr = country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())
        val id = ResourceUtils.getDrawableId(context, "_" + abbr)
        return if (id == 0) ResourceUtils.getDrawableId(context, "flag_default") else id
    }

    /**
     * For example, vip 2 with abbr "JP" returns the "country_jp" string, or country if that lookup
     * gives null; any other vip returns city, or "" when city is null.
     */
    fun getSubTitle(context: Context): String {
        var city = city
        if (vip == null || vip != 2) {
            city = city
        } else {
            val abbr = country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())
            city = ResourceUtils.getStringByName(context, "country_$abbr") ?: country
        }

        return city ?: ""
    }

    /**
     * Mirrors getSubTitle: vip 2 yields app?.name, otherwise the localized country name with
     * country as fallback, and "" when nothing is found.
     */
    fun getTitle(context: Context): String {
        var city: String? = null
        if (vip == null || vip != 2) {
            val abbr = country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())
            city = ResourceUtils.getStringByName(context, "country_$abbr") ?: country
        } else {
            app?.let { city = it.name }
        }

        return city ?: ""
    }

    fun toSimpleString(): String {
        return "country:$country,city:$city"
    }

    override fun toString(): String {
        return "AccNodeBean(country=$country, city=$city, vip=$vip, ip=$ip, port=$port, key=$key, outUp=$outUp, app=$app)"
    }

    /**
     * A nullable Int is written as byte 0, or as byte 1 followed by the value, so the reader can
     * restore nulls.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(country_abbr)
        parcel.writeString(city)
        if (vip == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(vip!!)
        }
        if (limit_type == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(limit_type!!)
        }
        parcel.writeString(ip)
        if (port == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(port!!)
        }
        parcel.writeString(key)
        parcel.writeString(outUp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccNodeBean> = object : Parcelable.Creator<AccNodeBean> {
            override fun createFromParcel(parcel: Parcel): AccNodeBean {
                return AccNodeBean(parcel)
            }

            override fun newArray(size: Int): Array<AccNodeBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    class AppDTO {
        var type: Int? = null
        var name: String? = null
        var pkg: String? = null

        override fun toString(): String {
            return "AppDTO(name=$name, pkg=$pkg)"
        }
    }

    /**
     * Not written to the parcel, so it is null after createFromParcel.
     */
    var app: AppDTO? = null

    /**
     * Every field not set here keeps its default, for example selectBest stays true.
     */
    constructor(vip: Int, tabIndex: Int, isBestNode: Boolean = false, bestNode: AccNodeBean? = null, ip: String? = null, defaultBest: Boolean = false) : this() {
        this.vip = vip
        this.tabIndex = tabIndex
        this.bestNode = bestNode
        this.isBestNode = isBestNode
        this.ip = ip
        this.isDefaultBest.set(defaultBest)
    }
}
