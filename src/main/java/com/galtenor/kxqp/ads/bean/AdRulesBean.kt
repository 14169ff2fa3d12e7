/*
 * Holds one ad placement rule parsed by Gson from snake_case keys, with camelCase read-only
 * aliases over the suffixed fields. As a data class, equality and hashing cover every constructor
 * property, and copies made for another id and position start with cleared counters.
 */
package com.galtenor.kxqp.ads.bean

import com.google.gson.annotations.SerializedName

data class AdRulesBean(
    @SerializedName("position")
    val position: Int,
    @SerializedName("adplatid")
    val adplatid: Int?,
    @SerializedName("stoptime")
    val stoptime: Long,
    @SerializedName("time")
    val time: Int,
    @SerializedName("minintertime")
    val minintertime: Int,
    @SerializedName("reqcount")
    val reqcount: Int,
    @SerializedName("minintertime_new")
    val minintertime_new: Long,
    @SerializedName("time_new")
    val time_new: Long,
    @SerializedName("showtime_val")
    val showtime_val: Int,
    @SerializedName("showtime_unit")
    val showtime_unit: Int,
    @SerializedName("refresh_time")
    val refresh_time: Long,
    @SerializedName("ad_id")
    val id: String?,
) {
    /**
     * 按指定广告 id 和位置复制，minintertime_new、time_new 置 0，showtime_val 置 1
     */
    val showtimeVal: Int get() = showtime_val
    val showtimeUnit: Int get() = showtime_unit
    val timeNew: Long get() = time_new
    val minintertimeNew: Long get() = minintertime_new

    /**
     * Every other field, such as adplatid, stoptime and refresh_time, is carried over unchanged
     * from this rule.
     */
    fun copyWithIdAndPosition(id: String, position: Int) =
        copy(position = position, minintertime_new = 0L, time_new = 0, showtime_val = 1, id = id)
}
