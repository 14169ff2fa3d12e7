/*
 * Holds one node's location, address and tier fields and moves them across Android parcels.
 * writeToParcel and the Parcel constructor use the same field order, with each nullable Int sent
 * as a presence byte followed by its value, and CREATOR connects that constructor to the
 * Parcelable machinery.
 */
package com.mibelor.naos.bean

import android.os.Parcel
import android.os.Parcelable

class AccNodeBean() : Parcelable {

    var id = ""
    var selectId = ""
    var app: AppDTO? = null

    var country: String? = ""
    var country_abbr: String? = ""
    var city: String? = ""
    var vip: Int? = 0
    var ip: String? = ""
    var port: Int? = 0
    var key: String? = ""
    var outUp: String? = ""
    var timeDelay = 0f

    constructor(vip: Int) : this() {
        this.vip = vip
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; id, selectId, app and timeDelay
     * are not in the parcel, so they keep their defaults.
     */
    constructor(parcel: Parcel) : this() {
        country = parcel.readString()
        country_abbr = parcel.readString()
        city = parcel.readString()
        vip = parcel.readByte().let {
            if (it.toInt() == 0) null else parcel.readInt()
        }
        ip = parcel.readString()
        port = if (parcel.readByte().toInt() == 0) null else parcel.readInt()
        key = parcel.readString()
        outUp = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(country_abbr)
        parcel.writeString(city)
        // A 0 byte marks null, and a 1 byte is followed by the Int, so vip 3 is written as 1 then
        // 3.
        if (vip == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeInt(vip!!)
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

    class AppDTO {
        var name: String? = null
        var pkg: String?  = null
        var type: Int?  = null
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
}
