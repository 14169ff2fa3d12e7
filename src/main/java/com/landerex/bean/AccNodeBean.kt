/*
 * Models one node entry read from JSON through Gson field names, plus client-side list and
 * selection flags, and passes it between Android components as a Parcelable. Two null-tolerant
 * extensions turn a node into key/value maps of its details, using "-" for a null node or null
 * values. Parcel writing and reading must keep the same field order, and only the Gson-backed
 * subset survives a parcel. The display helpers build resource names from country_abbr and resolve
 * them through BaseUtils, falling back to raw fields when nothing matches.
 */
package com.landerex.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.store.DataStore2
import com.calsatra.android.base.BaseUtils
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A null receiver gets this fixed map with "-" under every key, and a non-null one delegates to
 * nodeInfoMap, which uses the same five keys.
 */
fun AccNodeBean?.toNodeInfoMap(): Map<String, Any> = this?.nodeInfoMap()
    ?: mapOf(
        Pair("country", "-"),
        Pair("city", "-"),
        Pair("type", "-"),
        Pair("application", "-"),
        Pair("IP", "-")
    )

/**
 * Same fallback pattern with the "connected_" keys; the IP key here is lowercase "connected_ip",
 * unlike "IP" in the other map.
 */
fun AccNodeBean?.toConnectedNodeInfoMap(): Map<String, Any> = this?.connectedNodeInfoMap()
    ?: mapOf(
        Pair("connected_country", "-"),
        Pair("connected_city", "-"),
        Pair("connected_type", "-"),
        Pair("connected_application", "-"),
        Pair("connected_ip", "-")
    )

class AccNodeBean() : Parcelable {

    var tabIndex: Int = 0
    var bestNode: AccNodeBean? = null
    var isBestNode: Boolean = false

    var isVipNode: Boolean = false
    var isFreeGroup: Boolean = false
    var isCountryGroup: Boolean = false
    var isSpecialGroup: Boolean = false
    var isCountryChild: Boolean = false
    var isSpecialChild: Boolean = false
    var isChildFirst: Boolean = false
    var isChildLast: Boolean = false
    var isRewardNode: Boolean = false

    var isExpanded: Boolean = false

    var countryChild: MutableList<AccNodeBean>? = null

    //是否用于配置表
    var fromConfig: Boolean = false

    @SerializedName("country")
    var country: String? = ""

    // Whenever bt is 1 the getter returns "xx" whatever was stored, so exFilter,
    // getLocationDrawName and getCountryShowNameCode all see "xx" for such nodes.
    @SerializedName("country_abbr")
    var country_abbr: String? = ""
        get() {
            if (isBt) {
                return "xx"
            }
            return field
        }

    @SerializedName("city")
    var city: String? = ""

    @SerializedName("vip")
    var vip: Int? = 0

    @SerializedName("limit_type")
    var limit_type: Int? = 0
    // True only for vip 0 or 1; a null vip gives false.
    private val isLocations: Boolean
        get() = vip == 0 || vip == 1

    // Compares against the same value as TYPE_LIMITED; null counts as not limited.
    val isLimit: Boolean
        get() = limit_type == 1

    @SerializedName("ip")
    var ip: String? = ""
        get() {
            return field?.trim()
        }

    @SerializedName("port")
    var port: Int? = 0

    @SerializedName("key")
    var key: String? = ""
        get() {
            return field?.trim()
        }

    @SerializedName("outUp")
    var outUp: String? = ""
        get() {
            return field?.trim()
        }

    @SerializedName("app")
    var app: AppDTO? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("type")
    var type: Int? = null

    @SerializedName("bt")
    var bt: Int = 0

    var hadTryConnect: Boolean? = false

    var selectBest: Boolean = true

    @SerializedName("freeServerCount")
    var freeServerCount: Int = -1

    @SerializedName("bw")
    var bw: Double = 1.0

    var isInvalid: Boolean = false

    // The secondary constructor sets the existing AtomicBoolean rather than replacing it.
    var isDefaultBest = AtomicBoolean(false)

    var id=""

    var tab = ""

    var connectId=""


    /**
     * 标识当前选中节点
     */
    var selectId=""

    var timeDelay = 0F
    var filterCount = 0

    // Sorting uses the same localized title the UI shows, resolved with the application instance
    // from DataStore2.
    val sortName: String
        get() = getTitle(DataStore2.applicationInstance)
    // For abbr "US" and city "Dallas" this gives "us,dallas"; a null part becomes the text "null".
    val exFilter: String
        get() = "$country_abbr,${city}".lowercase()
    val isBt: Boolean
        get() {
            return bt == 1
        }

    var signLevel = 0

    // The ip default of null overwrites the "" initial value, so nodes built here have a null ip
    // unless one is passed.
    constructor(
        vip: Int,
        tabIndex: Int,
        isBestNode: Boolean = false,
        bestNode: AccNodeBean? = null,
        ip: String? = null,
        isDefaultBest: Boolean = false
    ) : this() {
        this.vip = vip
        this.tabIndex = tabIndex
        this.bestNode = bestNode
        this.isBestNode = isBestNode
        this.ip = ip
        this.isDefaultBest.set(isDefaultBest)
    }

    // Reads in exactly the order writeToParcel writes; each nullable Int is preceded by a flag
    // byte where 0 means null. Fields never written, such as app, id and the UI flags, keep their
    // defaults.
    constructor(`in`: Parcel) : this() {
        country = `in`.readString()
        country_abbr = `in`.readString()
        city = `in`.readString()
        vip = if (`in`.readByte() == 0.toByte()) null else `in`.readInt()
        limit_type = if (`in`.readByte() == 0.toByte()) null else `in`.readInt()
        ip = `in`.readString()
        port = if (`in`.readByte() == 0.toByte()) null else `in`.readInt()
        key = `in`.readString()
        outUp = `in`.readString()
        bt = `in`.readInt()

        freeServerCount = `in`.readInt()
        bw = `in`.readDouble()
    }

    val appShowName: CharSequence?
        get() {
            return app?.name
        }

    // A null vip counts as 0, so it reports "free"; any positive vip, including 2, reports "VIP".
    fun connectedNodeInfoMap(): Map<String, Any> = mapOf(
        Pair("connected_country", country.nullToDash()),
        Pair("connected_city", city.nullToDash()),
        Pair("connected_type", if ((vip ?: 0) > 0) "VIP" else "free"),
        Pair("connected_application", app?.name.nullToDash()),
        Pair("connected_ip", ip.nullToDash())
    )

    fun nodeInfoMap(): Map<String, Any> = mapOf(
        Pair("country", country.nullToDash()),
        Pair("city", city.nullToDash()),
        Pair("type", if ((vip ?: 0) > 0) "VIP" else "free"),
        Pair("application", app?.name.nullToDash()),
        Pair("IP", ip.nullToDash())
    )


    // Without a context the result is 0. Otherwise abbr "JP" looks up drawable "_jp", and if that
    // id is 0 the "flag_default" drawable is used.
    fun getDefaultDrawable(context: Context?): Int {
        if (context == null) {
            return 0
        }

        return BaseUtils.getDrawableIdByName(context, getLocationDrawName())
            .let {
                if (it == 0) {
                    BaseUtils.getDrawableIdByName(context, "flag_default")
                } else {
                    it
                }
            }
    }

    // Field order and the presence byte before vip, limit_type and port must match the Parcel
    // constructor.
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
        parcel.writeInt(bt)
        parcel.writeInt(freeServerCount)
        parcel.writeDouble(bw)
    }

    override fun describeContents(): Int {
        return 0
    }

    // The trim predicate drops leading and trailing characters up to the space character, and
    // lowercasing uses the default locale: " DE " gives "_de", and a null abbr gives "_null".
    fun getLocationDrawName(isList: Boolean = true): String {
        return "_${country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())}"
    }

    /**
     * 可显示的国家名称代码
     */
    fun getCountryShowNameCode(isList: Boolean = true): String {
        // For abbr "DE" this yields "country_de", the string resource name that getTitle and
        // getSubTitle look up.
        return "country_${country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())}"
    }

    /**
     * 不同类型有不同的title
     */
    fun getTitle(context: Context): String {
        return if (vip == 2) {
           app?.name
        } else {
            BaseUtils.getStringByName(
                context,
                getCountryShowNameCode()
            ).let { if (it == null) country else it }
        } ?: ""
    }
    /**
     * 不同类型有不同的title
     */
    fun getSubTitle(context: Context): String =
        if (vip == 2) {
            BaseUtils.getStringByName(
                context,
                "country_${country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())}"
            ).let { if (it == null) country else it }
        } else {
            city
        } ?: ""

    fun toSimpleString(): String {
        return "country:$country,city:$city"
    }

    override fun toString(): String {
        return "AccNodeBean(country=$country, city=$city, vip=$vip, ip=$ip, port=$port, key=$key, outUp=$outUp, app=$app)"
    }

    // Application details attached to a node, whose name feeds titles and the info maps.
    class AppDTO {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("pkg")
        var pkg: String? = null
        @SerializedName("type")
        var type: Int? = null


        override fun toString(): String {
            return "AppDTO(name=$name, pkg=$pkg)"
        }
    }

    // Android's Parcelable contract requires this static CREATOR field, which @JvmField exposes to
    // Java.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccNodeBean> = object : Parcelable.Creator<AccNodeBean> {
            override fun createFromParcel(`in`: Parcel): AccNodeBean {
                return AccNodeBean(`in`)
            }

            override fun newArray(size: Int): Array<AccNodeBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/**
 * Matches the limit_type value that isLimit checks.
 */
const val TYPE_LIMITED = 1
