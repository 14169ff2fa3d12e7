// Stand-in for the VPN engine's settings store, with the values the app keeps in it: it holds
// what the app writes, in memory and in the file <files dir>/engine_settings (rewritten on each
// change, read back in a new process), and tells the registered listeners which key changed.
package com.github.shadowsocks.preference

import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceDataStore
import com.github.shadowsocks.bg.BaseService
import com.calsatra.android.adevent.ContextProvider
import com.landerex.bean.AccNodeBean
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArraySet

object DataStore {
    class PublicStore : PreferenceDataStore() {
        private var loaded: HashMap<String, Any?>? = null
        private fun file() = File(ContextProvider.getApplication().filesDir, "engine_settings")
        @Suppress("UNCHECKED_CAST")
        private val values: HashMap<String, Any?>
            get() = loaded ?: (runCatching { ObjectInputStream(file().inputStream()).use { it.readObject() as HashMap<String, Any?> } }
                .getOrNull() ?: HashMap()).also { loaded = it }
        private val listeners = CopyOnWriteArraySet<OnPreferenceDataStoreChangeListener>()

        fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) = listeners.add(listener)
        fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) = listeners.remove(listener)

        private fun put(key: String, value: Any?) {
            synchronized(this) {
                values[key] = value
                runCatching { ObjectOutputStream(file().outputStream()).use { it.writeObject(values) } }
            }
            for (listener in listeners) listener.onPreferenceDataStoreChanged(this, key)
        }

        private fun get(key: String): Any? = synchronized(this) { values[key] }

        override fun putString(key: String, value: String?) = put(key, value)
        override fun putBoolean(key: String, value: Boolean) = put(key, value)
        override fun putLong(key: String, value: Long) = put(key, value)
        override fun getString(key: String, defValue: String?) = get(key) as String? ?: defValue
        override fun getBoolean(key: String, defValue: Boolean) = get(key) as Boolean? ?: defValue
        override fun getLong(key: String, defValue: Long) = get(key) as Long? ?: defValue
    }

    val publicStore = PublicStore()

    /** Posted when the node list should be drawn again. */
    val dataChanged = MutableLiveData<Boolean>()

    fun notifyDataChanged() = dataChanged.postValue(true)

    var curNode: AccNodeBean? = null
    var lastNode: AccNodeBean? = null
    var connectedNode: AccNodeBean? = null
    var selectedNodeId: String?
        get() = publicStore.getString("lastNodeId", null)
        set(value) = publicStore.putString("lastNodeId", value)
    val recentNodeIds: MutableList<String> = ArrayList()
    val signLevels: MutableMap<String, Int> = HashMap()
    var nodeListExtra: String? = null
    var listDirty = false

    /** The state the main page last passed on (all but Idle), and the one it last received. */
    var state = BaseService.State.Idle
    var latestState = BaseService.State.Idle

    var autoConnect: Boolean
        get() = publicStore.getBoolean("autoConnect", false)
        set(value) = publicStore.putBoolean("autoConnect", value)
    var vipAutoConnect: Boolean?
        get() = publicStore.getString("vipAutoConnect", null)?.toBoolean()
        set(value) = publicStore.putString("vipAutoConnect", value?.toString())
    var markAutoConnect: Boolean? = null
    var markDelayedConnect: Boolean? = null
    var markPreSelect: Boolean? = null
    var blockedOnly: Boolean
        get() = publicStore.getBoolean("blockedOnly", false)
        set(value) = publicStore.putBoolean("blockedOnly", value)
    var connectTipsShown: Boolean? = null
    var speedLimitLifted = false
    var exitRequested = false

    /** elapsedRealtime and wall-clock time of the connection start, -1 when none. */
    var connectStartElapsed = -1L
        set(value) {
            field = value
            if (value != -1L) lastConnectStartElapsed = value
        }
    var lastConnectStartElapsed = -1L
        private set
    var connectStartTime = -1L
    var connectStarted = false
    var connectCount = 0
    var dailyUsedTime = 0L
    var highSpeedTime = 0L

    /** Traffic of the current connection; no packets are moved, so it stays what the app writes. */
    var trafficBytes = 0L
    var dataConsume = 0f
    var dataTotal: String? = null
    var rxTotal = 0f

    /** The reward config's server time, and its end as an elapsedRealtime (RewardConfigLoader). */
    var rewardServerTime = 0L
    var rewardExpireElapsed: Long? = null

    /** The profile being edited, the one its UDP traffic falls back to, and unsaved edits. */
    var profileId: Long? = null
    var udpFallback: Long? = null
    var dirty = false

    var bypassApps: String
        get() = publicStore.getString("bypassApps", null) ?: ""
        set(value) = publicStore.putString("bypassApps", value)
    var torrentApps: String
        get() = publicStore.getString("torrentApps", null) ?: ""
        set(value) = publicStore.putString("torrentApps", value)

    val timeZoneOffset: Long get() = TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()

    fun notifyAutoConnectChanged() = publicStore.putBoolean("autoConnect", autoConnect)
}
