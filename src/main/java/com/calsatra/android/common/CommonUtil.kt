/*
 * Helpers for showing and dismissing dialogs without crashing, looking up package info, finding an
 * intent that an activity can handle, computing the start of a day, throttling repeated calls and
 * writing one preference string. resolveFirstIntent relies on canResolveIntent. The only shared
 * state is lastCallTime, which isThrottled reads and updates for every caller in the process.
 */
package com.calsatra.android.common

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import android.util.Log
import androidx.core.util.Supplier
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.utils2.PreferenceFile
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

object CommonUtil {

    /**
     * Uptime in ms of the last call isThrottled accepted. Starting at 0 means the first call
     * passes once the device has been up longer than the interval.
     */
    private var lastCallTime = 0L

    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        if (dialog == null) {
            return
        }
        // Exceptions from isShowing or dismiss are swallowed, and logged only when logging is
        // enabled.
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            if (LogUtil.isLoggingEnabled()) {
                Log.e("CommonUtil", "dismissDialog()", e)
            }
        }
    }

    @JvmStatic
    fun getPackageInfo(context: Context, pkgName: String?): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            // A null pkgName throws NullPointerException, which is not caught here; a package that
            // is not installed yields null instead.
            packageInfo = context.packageManager.getPackageInfo(pkgName!!, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logWarn("CommonUtil", "getPackageInfo: " + e.message)
            }
        }

        return packageInfo
    }

    // Returns the first supplied intent that resolves to an activity, or null.
    @JvmStatic
    fun resolveFirstIntent(context: Context, intents: List<Supplier<Intent>>): Intent? {
        for (intent in intents) {
            if (canResolveIntent(context, intent.get())) {
                // The supplier is called a second time, so the Intent returned is a new one from
                // that call, not the instance that was checked; earlier list entries win.
                return intent.get()
            }
        }
        return null
    }

    @JvmStatic
    fun showDialog(dialog: Dialog?) {
        if (dialog == null) {
            return
        }

        try {
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
            if (LogUtil.isLoggingEnabled()) {
                Log.e("CommonUtil", "showDialog()", e)
            }
        }
    }

    fun canResolveIntent(context: Context, intent: Intent?): Boolean {

        var result = false

        try {

            // 0x00010000 = PackageManager.MATCH_DEFAULT_ONLY
            val activities = context.packageManager.queryIntentActivities(intent!!, 0x00010000)

            result = !activities.isEmpty()

        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return result
    }

    // Midnight at the start of the day lying [days] days after [startDate].
    fun getStartOfDay(startDate: Long, days: Int): Date {

        val calendar = Calendar.getInstance()

        // In the default time zone, a startDate at 15:30 with days = 1 gives 00:00:00.000 of the
        // following day, and days = -1 gives midnight of the previous day.
        calendar
                .apply { time = Date(startDate) }
                .apply { add(Calendar.DATE, days) }
                .apply { set(Calendar.HOUR_OF_DAY, 0) }
                .apply { set(Calendar.MINUTE, 0) }
                .apply { set(Calendar.SECOND, 0) }
                .apply { set(Calendar.MILLISECOND, 0) }

        return calendar.time
    }

    // True when called again within [interval] ms of the last accepted call.
    fun isThrottled(interval: Int = 300): Boolean {
        val now = SystemClock.elapsedRealtime()

        // With interval 300, a call at 1000 is accepted, one at 1200 is throttled, and one at 1350
        // is accepted, because throttled calls leave lastCallTime unchanged.
        return if (abs(now - lastCallTime) < interval) {
            true
        } else {
            lastCallTime = now

            false
        }
    }

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    /** Writes to the app's default preference file. */
    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        // apply() saves in the background; a null value removes the key.
        context.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }
}
