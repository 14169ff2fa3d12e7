/*
 * Holds remote event switches and VIP discount values in memory and keeps them in the package
 * SharedPreferences file. The single instance is built from the application context and reloads
 * both JSON strings from preferences in init, so values survive restarts. setEventConfig and
 * setVipDiscount update the maps and write the raw JSON back under the keys that init reads. Each
 * event item is routed by its platform array into a firebase map, a bi map, or both. Lookups
 * return null for unknown names, and a throw inside a parse loop ends that loop but keeps entries
 * already stored.
 */
package com.calsatra.android.utils2

import android.content.Context
import androidx.core.content.edit
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.extension.runCatchingOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * The private constructor forces creation through getOrCreate, which passes the application
 * context, so the singleton never keeps an Activity.
 */
class EventConfig private constructor(private val appContext: Context) {
    companion object {
        @Volatile
        private var instance: EventConfig? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from building two instances.
         * Later calls ignore their context argument.
         */
        fun getOrCreate(context: Context): EventConfig = instance ?: synchronized(this) {
            instance ?: EventConfig(context.applicationContext).also { instance = it }
        }

        /**
         * Returns a constant; the context argument is not read.
         */
        fun getFallbackPrice(context: Context): Double {
            return 68.8965
        }
    }

    /**
     * Maps an event name to its event_status for items that target firebase; a later item with the
     * same name overwrites the earlier status.
     */
    private val firebaseEventStatus = mutableMapOf<String, Int>()
    /**
     * Same mapping for items whose platform list contains "bi".
     */
    private val biEventStatus = mutableMapOf<String, Int>()
    /**
     * Only the keys "month" and "year" are set, either from preferences in init or by
     * setVipDiscount.
     */
    private val vipDiscounts = mutableMapOf<String, Double>()

    init {
        // Uses the same file and keys that setEventConfig and setVipDiscount write, so a restart
        // restores the last saved config.
        val sConfigPrefs = appContext.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        val sEventConfigStr = sConfigPrefs.getString("s_event_config", null)
        // A null or empty stored value means there is no saved config, and both event maps stay
        // empty.
        if (!sEventConfigStr.isNullOrEmpty()) {
            runCatchingOrNull({ e ->
                if (LogUtil.isLoggingEnabled()) LogUtil.logDebug("ConfigUtil", "v17,1,v16,8,2023/5/12,,it.message:" + e.message)
            }) {
                // Each element must be an object with platform, event_name and event_status; a
                // missing key throws and ends the loop at that item.
                val jArray = JSONArray(sEventConfigStr)
                for (i in 0 until jArray.length()) {
                    val item = jArray.getJSONObject(i)
                    parseEventItem(item)
                }
            }
        }

        val sVipPriceStr = sConfigPrefs.getString("s_vip_discount", null)
        if (!sVipPriceStr.isNullOrEmpty()) {
            runCatchingOrNull({ e ->
            }) {
                val jo = JSONObject(sVipPriceStr)
                // Unlike setVipDiscount, a missing key here falls back to a constant instead of
                // throwing, so a partial saved object still fills both entries.
                val month = jo.optDouble("month", 36.3967)
                val year = jo.optDouble("year", 55.5617)
                vipDiscounts["month"] = month
                vipDiscounts["year"] = year
            }
        }
    }

    fun getBiEventStatus(eventName: String): Int? = biEventStatus[eventName]

    fun getFirebaseEventStatus(eventName: String): Int? = firebaseEventStatus[eventName]

    /**
     * Both default price getters return constants and never read context, so null is accepted.
     */
    fun getDefaultPriceYear(context: Context?): Double {
        return 64.2903
    }

    fun getDefaultPriceMonth(context: Context?): Double {
        return 36.8615
    }

    /**
     * Merges into the existing maps rather than clearing them, so event names absent from the new
     * array keep their old status.
     */
    fun setEventConfig(jsonArray: JSONArray?) {
        jsonArray?.let {
            runCatchingOrNull({},) {
                for (i in 0 until it.length()) {
                    val item = it.getJSONObject(i)
                    parseEventItem(item)
                }
            }
        }
        // Runs even when jsonArray is null; putString with null removes the key, so the next init
        // loads no event config.
        val sConfigPrefs = appContext.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        sConfigPrefs.edit {
            putString("s_event_config", jsonArray?.toString())
        }
    }

    /**
     * getDouble throws on a missing or non-numeric key, and the preferences write comes after both
     * reads, so the object is persisted only when both values parse.
     */
    fun setVipDiscount(jsonObject: JSONObject?) {
        jsonObject?.let {
            runCatchingOrNull({}){
                vipDiscounts["year"] = it.getDouble("year")
                vipDiscounts["month"] = it.getDouble("month")
                val sConfigPrefs = appContext.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
                sConfigPrefs.edit {
                    putString("s_vip_discount", it.toString())
                }
            }
        }
    }

    /**
     * The firebase and bi checks scan the platform array separately, so one item can land in both
     * maps.
     */
    private fun parseEventItem(item: JSONObject) {
        val platformArray = item.getJSONArray("platform")
        val firebaseIndex = (0 until platformArray.length()).firstOrNull {
            val value = platformArray.getString(it)
            // An empty platform string is treated the same as "firebase".
            value == "firebase" || value == ""
        }
        if (firebaseIndex != null) {
            val eventName = item.getString("event_name")
            val eventStatus = item.getInt("event_status")
            firebaseEventStatus[eventName] = eventStatus
        }
        val biIndex = (0 until platformArray.length()).firstOrNull {
            platformArray.getString(it) == "bi"
        }
        if (biIndex != null) {
            val eventName = item.getString("event_name")
            val eventStatus = item.getInt("event_status")
            biEventStatus[eventName] = eventStatus
        }
    }
}
