/*
 * Counts calendar days since a stored first-login time and logs one analytics event per day for
 * days 1 through 7. reportRetentionEvent drives the flow. shouldReportToday checks the new-user
 * flag and the per-day flag, getRetentionEvent builds the event name, and markDayReported sets
 * that flag so the same day is not logged twice. All state sits in a lazily opened KeyValueStore
 * under first_login_date and reported_day_N keys.
 */
package com.calsatra.android.routing

import android.content.Context
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PreferenceFile

object LoginRetentionManager {
    private val prefs: KeyValueStore by lazy {
        KeyValueStore.getInstance(
            DataStore2.getApplicationInstance(),
            PreferenceFile.PACKAGE.getFileName()
        )
    }

    fun getRetentionEvent(): Pair<String?, Int> {
        val loginDay = getLoginDay()

        // For example, a loginDay of 3 gives the pair ("vpn_d3_login", 3). Day 0, day 8 or later,
        // and negative days give a null name.
        return if (loginDay in 1..7) {
            "vpn_d${loginDay}_login" to loginDay
        } else {
            null to loginDay
        }
    }

    /**
     * The first call that finds no stored time records the current time as a side effect and
     * returns 0. This means shouldReportToday can start the count.
     */
    private fun getLoginDay(): Int {
        val loginTime = prefs.getLong("first_login_date", 0L)
        if (loginTime == 0L) {
            val now = System.currentTimeMillis()
            prefs.putLong("first_login_date", now)
            return 0
        }

        return try {
            val now = System.currentTimeMillis()
            // Both times get the same DataStore.timeZoneOffset offset and are then divided by 86,400,000 ms,
            // so days count boundary crossings. For example, login at 23:00 and now at 01:00 on
            // the next shifted day gives 1.
            val loginDayValue = (loginTime + DataStore.timeZoneOffset) / (24 * 60 * 60 * 1000)
            val currentDayValue = (now + DataStore.timeZoneOffset) / (24 * 60 * 60 * 1000)
            // If the clock moved backward the result is negative, which falls outside 1..7, so no
            // event is logged.
            val pastDays = (currentDayValue - loginDayValue).toInt()
            if (pastDays == 0) 0 else pastDays
        } catch (e: Exception) {
            LogUtil.log("LoginRetentionManager", "Error calculating current day e:$e")
            0
        }
    }

    fun markDayReported(day: Int) {
        if (day in 1..7) {
            prefs.putBoolean("reported_day_$day", true)
        } else {
            LogUtil.log("LoginRetentionManager", "Invalid day to mark as reported: $day")
        }
    }

    /**
     * Returning false for day 0 keeps the login day itself from ever being reported.
     */
    fun shouldReportToday(): Boolean {
        if (!DataStore2.isNewUser130(DataStore2.getApplicationInstance())) {
            return false
        }

        val loginDay = getLoginDay()
        if (loginDay == 0) {
            return false
        }

        val reported = prefs.getBoolean("reported_day_$loginDay", false)
        return !reported
    }

    fun reportRetentionEvent(context: Context) {
        if (!shouldReportToday()) {
            return
        }

        val (eventName, loginDay) = getRetentionEvent()
        if (eventName == null) {
            return
        }

        val params = mutableMapOf<String, Any?>()

        Analytics.logEvent(
            context,
            eventName,
            params
        )

        markDayReported(loginDay)
    }
}
