/*
 * Stores channel attribution values (first, last and those tied to the nuser id) in the
 * "sp_channels" SmartPrefs store, with in-memory caches in front. Each getter checks its cache,
 * then the store, and caches only a positive int or a non-blank string, so a default is read from
 * the store again on every call. snapshot copies every key straight from the store into a
 * UserData. restore writes a UserData and fields of an NUser back, skipping zero, negative or
 * blank values so that existing entries stay in place.
 */
package com.calsatra.android.nuser

import com.android.nuser.NUser
import com.calsatra.android.storage2.SmartPrefs

object ChannelPrefs {
    /**
     * Flat copy of every stored key, built by snapshot and read by restore; a zero or blank field
     * means "not set" and restore does not write it.
     */
    data class UserData(
        var nuserId: String,
        var nuserLastChannel: Int,
        var nuserLastSubChannel: Int,
        var nuserLastCreateDate: String,
        var lastChannel: Int,
        var lastSubChannel: Int,
        var lastActivationDate: String,
        var firstChannel: Int,
        var firstSubChannel: Int,
        var firstActivationDate: String,
        var isFirstLaunch: Boolean,
        var sysDeviceId: String
    )

    /**
     * The store is opened on first use, not when the object is initialised.
     */
    private val prefsLazy by lazy { SmartPrefs.getInstance("sp_channels") }

    private val prefs: SmartPrefs
        get() = prefsLazy

    // In-memory copies, filled once a non-default value has been read or stored
    private var cachedFirstChannel: Int = 0
    private var cachedFirstSubChannel: Int = 0
    private var cachedLastChannel: Int = 0
    private var cachedLastSubChannel: Int = 0
    private var cachedNuserIdChannel: Int = 0
    private var cachedNuserIdSubChannel: Int = 0
    private var cachedNuserId: String? = null
    private var cachedNuserIsNew: String? = null
    private var cachedNuserAdSubChannel: String? = null
    private var cachedNuserActivationDate: String? = null

    fun getFirstChannel(): Int {
        // A positive cached value wins and zero falls through to the store; if the store also has
        // 0, this returns 0 and caches nothing.
        cachedFirstChannel.takeIf { it > 0 }?.let { return it }
        prefs.getInt("first_channel", 0).takeIf { it > 0 }?.let {
            cachedFirstChannel = it
            return it
        }
        return 0
    }

    fun getFirstSubChannel(): Int {
        cachedFirstSubChannel.takeIf { it > 0 }?.let { return it }
        prefs.getInt("first_sub_channel", 0).takeIf { it > 0 }?.let {
            cachedFirstSubChannel = it
            return it
        }
        return 0
    }

    /**
     * Returns true until the key is first written, and is never cached.
     */
    fun isFirstLaunch(): Boolean = prefs.getBoolean("key_first_launch", true)

    fun getLastChannel(): Int {
        cachedLastChannel.takeIf { it > 0 }?.let { return it }
        prefs.getInt("last_channel", 0).takeIf { it > 0 }?.let {
            cachedLastChannel = it
            return it
        }
        // Unlike the first-channel getters, a missing last channel falls back to 2010022, and the
        // sub channel to 1; neither fallback is cached or stored.
        return 2010022
    }

    fun getLastSubChannel(): Int {
        cachedLastSubChannel.takeIf { it > 0 }?.let { return it }
        prefs.getInt("last_sub_channel", 0).takeIf { it > 0 }?.let {
            cachedLastSubChannel = it
            return it
        }
        return 1
    }

    fun getNuserId(): String {
        cachedNuserId?.let { return it }
        // orEmpty turns a null from the store into ""; a blank result is returned but not cached,
        // so each call reads the store again until a non-blank id is stored.
        return prefs.getString("nuser_id", "").orEmpty().also {
            if (!it.isBlank()) {
                cachedNuserId = it
            }
        }
    }

    fun getNuserIdChannel(): Int {
        cachedNuserIdChannel.takeIf { it > 0 }?.let { return it }
        prefs.getInt("nuserid_channel", 0).takeIf { it > 0 }?.let {
            cachedNuserIdChannel = it
            return it
        }
        return 2010022
    }

    fun getNuserIdSubChannel(): Int {
        cachedNuserIdSubChannel.takeIf { it > 0 }?.let { return it }
        prefs.getInt("nuserid_sub_channel", 0).takeIf { it > 0 }?.let {
            cachedNuserIdSubChannel = it
            return it
        }
        return 1
    }

    fun getNuserIdActivationDate(): String {
        cachedNuserActivationDate?.let { return it }
        return prefs.getString("nuserid_activation_date", "").orEmpty().also {
            if (!it.isBlank()) {
                cachedNuserActivationDate = it
            }
        }
    }

    fun getNuserIdAdSubChannel(): String {
        cachedNuserAdSubChannel?.let { return it }
        return prefs.getString("nuserid_ad_sub_channel", "").orEmpty().also {
            if (!it.isBlank()) {
                cachedNuserAdSubChannel = it
            }
        }
    }

    fun getNuserIdIsNew(): String {
        cachedNuserIsNew?.let { return it }
        return prefs.getString("nuserid_is_new", "").orEmpty().also {
            if (!it.isBlank()) {
                cachedNuserIsNew = it
            }
        }
    }

    /**
     * Reads raw store values and skips the caches, so a missing last channel comes back here as 0,
     * not as the 2010022 that getLastChannel returns.
     */
    fun snapshot(): UserData {
        return UserData(
            nuserId = prefs.getString("nuser_id", "").orEmpty(),
            nuserLastChannel = prefs.getInt("nuserid_channel", 0),
            nuserLastSubChannel = prefs.getInt("nuserid_sub_channel", 0),
            nuserLastCreateDate = prefs.getString("nuserid_activation_date", "").orEmpty(),
            lastChannel = prefs.getInt("last_channel", 0),
            lastSubChannel = prefs.getInt("last_sub_channel", 0),
            lastActivationDate = prefs.getString("last_activation_time", "").orEmpty(),
            firstChannel = prefs.getInt("first_channel", 0),
            firstSubChannel = prefs.getInt("first_sub_channel", 0),
            firstActivationDate = prefs.getString("first_activation_time", "").orEmpty(),
            isFirstLaunch = prefs.getBoolean("key_first_launch", true),
            sysDeviceId = prefs.getString("key_sys_device_id", "").orEmpty()
        )
    }

    fun restore(user: NUser, data: UserData) {
        val smartPrefs = this.prefs

        // Every field is written to both cache and store only when positive or non-blank, so
        // restoring an empty UserData leaves the current entries unchanged.
        if (!data.nuserId.isBlank()) {
            cachedNuserId = data.nuserId
            smartPrefs.putString("nuser_id", data.nuserId)
        }
        if (data.nuserLastChannel > 0) {
            cachedNuserIdChannel = data.nuserLastChannel
            smartPrefs.putInt("nuserid_channel", data.nuserLastChannel)
        }
        if (data.nuserLastSubChannel > 0) {
            cachedNuserIdSubChannel = data.nuserLastSubChannel
            smartPrefs.putInt("nuserid_sub_channel", data.nuserLastSubChannel)
        }
        // The user's create time, when present, overwrites this entry below. This branch also
        // updates the cached activation date.
        if (!data.nuserLastCreateDate.isBlank()) {
            cachedNuserActivationDate = data.nuserLastCreateDate
            smartPrefs.putString("nuserid_activation_date", data.nuserLastCreateDate)
        }
        // These values come from the NUser, not from data, and are written only when they are
        // non-blank.
        if (!user.flag.isNullOrBlank()) {
            cachedNuserIsNew = user.flag
            smartPrefs.putString("nuserid_is_new", user.flag)
        }
        if (!user.adSubChannel.isNullOrBlank()) {
            cachedNuserAdSubChannel = user.adSubChannel
            smartPrefs.putString("nuserid_ad_sub_channel", user.adSubChannel)
        }
        // With a data date of "A" and a createTime of "B", both cache and store end as "B".
        if (!user.createTime.isNullOrBlank()) {
            cachedNuserActivationDate = user.createTime
            smartPrefs.putString("nuserid_activation_date", user.createTime)
        }
        if (data.lastChannel > 0) {
            cachedLastChannel = data.lastChannel
            smartPrefs.putInt("last_channel", data.lastChannel)
        }
        if (data.lastSubChannel > 0) {
            cachedLastSubChannel = data.lastSubChannel
            smartPrefs.putInt("last_sub_channel", data.lastSubChannel)
        }
        // Activation times have no cache, so only the store is written.
        if (!data.lastActivationDate.isBlank()) {
            smartPrefs.putString("last_activation_time", data.lastActivationDate)
        }
        if (data.firstChannel > 0) {
            cachedFirstChannel = data.firstChannel
            smartPrefs.putInt("first_channel", data.firstChannel)
        }
        if (data.firstSubChannel > 0) {
            cachedFirstSubChannel = data.firstSubChannel
            smartPrefs.putInt("first_sub_channel", data.firstSubChannel)
        }
        if (!data.firstActivationDate.isBlank()) {
            smartPrefs.putString("first_activation_time", data.firstActivationDate)
        }
        // Written without a check, so restore always replaces the first-launch flag, even with
        // false.
        smartPrefs.putBoolean("key_first_launch", data.isFirstLaunch)
        if (!data.sysDeviceId.isBlank()) {
            smartPrefs.putString("key_sys_device_id", data.sysDeviceId)
        }
    }

    /**
     * Writes straight to the store; isFirstLaunch reads the store on every call, so it sees the
     * change at once.
     */
    fun setFirstLaunch(isFirstLaunch: Boolean) {
        prefs.putBoolean("key_first_launch", isFirstLaunch)
    }
}
