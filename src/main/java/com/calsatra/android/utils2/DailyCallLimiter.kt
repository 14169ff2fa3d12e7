/*
 * Limits how often a named action may run each calendar day, using a counter store opened from
 * PreferenceFile.SP_COUNTER. For each action it keeps the last-call time in millis under
 * "<action>_last_call" and a call count under that key plus "_<day of month>". checkCallAllowed
 * both decides and records in one call. The getters hand out the limits and action names for
 * callers to pass back in.
 */
package com.calsatra.android.utils2

import android.content.Context
import com.calsatra.android.storage2.SmartPrefs
import java.util.Calendar

object DailyCallLimiter {

    /**
     * Passed as skipDayFirstTimes, 2 makes the first two counted calls of a day return false and
     * the third the first allowed.
     */
    private const val SKIP_FIRST_TIMES = 2

    private const val DAILY_USAGE_LIMIT = 1
    private val DAILY_USAGE_ACTION = "action_get_daily_usage_config"

    private const val HIGH_SPEED_END_LIMIT = 1
    private val HIGH_SPEED_END_ACTION = "high_speed_mode_end_notify"

    private const val MAX_CALLS_PER_DAY = 1

    // Cold-launch shows of the trial page a day.
    private const val COLD_LAUNCH_LIMIT = 2

    private fun lastCallKey(action: String) = "${action}_last_call"

    fun getDailyUsageAction() = DAILY_USAGE_ACTION

    fun getHighSpeedEndAction() = HIGH_SPEED_END_ACTION

    fun getTodayCallCount(context: Context, action: String): Int {
        // The key holds only the day of month. If the last counted call fell on the same day
        // number of an earlier month and none has been made today, this returns that older count.
        val today = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        val key = "${lastCallKey(action)}_$today"
        return SmartPrefs.factory.getInstance(PreferenceFile.SP_COUNTER.fileName).getInt(key, 0)
    }

    fun getSkipFirstTimes() = SKIP_FIRST_TIMES

    fun getDailyUsageLimit() = DAILY_USAGE_LIMIT

    fun getHighSpeedEndLimit() = HIGH_SPEED_END_LIMIT

    fun getMaxCallsPerDay() = MAX_CALLS_PER_DAY

    fun coldLaunchLimit() = COLD_LAUNCH_LIMIT

    // Returns whether this call is allowed, together with the call count of the counted day.
    fun checkCallAllowed(
        context: Context,
        action: String,
        maxCallsPerDay: Int,
        skipDayFirstTimes: Int = 0,
        skipDays: List<Int>? = null,
        asOneDay: Boolean = false
    ): Pair<Boolean, Int> {
        val store = SmartPrefs.factory.getInstance(PreferenceFile.SP_COUNTER.fileName)
        val lastCallMillis = store.getLong(lastCallKey(action), 0L)
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        val today = calendar[Calendar.DAY_OF_MONTH]
        val todayYear = calendar[Calendar.YEAR]
        val todayOfYear = calendar[Calendar.DAY_OF_YEAR]
        calendar.timeInMillis = lastCallMillis
        val lastDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Year and day of year are compared, so the same day of month in another month counts as a
        // new date. With no stored call, the default of 0 is the epoch, which is a different date.
        val sameDate = todayYear == calendar[Calendar.YEAR] && todayOfYear == calendar[Calendar.DAY_OF_YEAR]

        // On a new date the previous day's count key is dropped, the count restarts at 1 and the
        // timestamp moves to now. With asOneDay the timestamp is never moved, so counting stays on
        // the day of the first recorded call.
        return if (!sameDate && !asOneDay) {
            val todayKey = "${lastCallKey(action)}_$today"
            val lastDayKey = "${lastCallKey(action)}_$lastDay"
            store.remove(lastDayKey)
            store.putInt(todayKey, 1)
            store.putLong(lastCallKey(action), now)
            if (skipDays != null && skipDays.contains(1)) {
                Pair(first = false, second = 1)
            } else if (skipDayFirstTimes < 1) {
                Pair(first = true, second = 1)
            } else {
                Pair(first = false, second = 1)
            }
        } else {
            // Counting continues on the day of the last recorded call.
            val lastDayKey = "${lastCallKey(action)}_$lastDay"
            val todayCount = store.getInt(lastDayKey, 0) + 1
            // With maxCallsPerDay 5 and skipDayFirstTimes 2, counts 1 and 2 return false and
            // counts 3 to 5 return true. A sixth call returns (false, 6) without storing it, so
            // the count stays at 5.
            if (todayCount > maxCallsPerDay) {
                Pair(first = false, second = todayCount)
            } else {
                store.putInt(lastDayKey, todayCount)
                // A count listed in skipDays is refused even within the limit, but it is still
                // stored.
                if (skipDays != null && skipDays.contains(todayCount)) {
                    Pair(first = false, second = todayCount)
                } else if (skipDayFirstTimes < todayCount) {
                    Pair(first = true, second = todayCount)
                } else {
                    Pair(first = false, second = todayCount)
                }
            }
        }
    }
}
