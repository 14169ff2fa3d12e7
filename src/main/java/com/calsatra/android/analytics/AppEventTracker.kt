/*
 * Wraps the Facebook app-events logger as a process-wide singleton that creates its logger once
 * and sends every event from a worker thread. init builds the logger, then configures the SDK in
 * the background and saves the anonymous device GUID to preferences. logEventWithParams turns a
 * map into a Bundle for logEventWithBundle, which calls init first whenever the logger is still
 * unset.
 */
package com.calsatra.android.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.internal.FeatureManager
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.extension.truncate
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.PhoneInfoKey
import com.calsatra.android.utils2.PreferenceFile
import java.util.concurrent.atomic.AtomicBoolean

object AppEventTracker {
    private val initialized = AtomicBoolean(false)
    private lateinit var logger: AppEventsLogger

    @Suppress("DEPRECATION")
    fun init(context: Context) {
        try {
            // getAndSet lets only the first caller through; a failure below clears the flag so a
            // later call can try again.
            if (!initialized.getAndSet(true)) {
                try {
                    if (!::logger.isInitialized) {
                        logger = AppEventsLogger.newLogger(context.applicationContext)
                    }
                } catch (e: Exception) {
                    initialized.set(false)
                    return
                }
                // Configuration runs after the logger exists, off the caller's thread, and its
                // errors are swallowed inside configureLogger, so they never clear the flag.
                ThreadUtils.runInBackground { configureLogger() }
            }
        } catch (e: Exception) {
            initialized.set(false)
        }
    }

    private fun configureLogger() {
        try {
            FeatureManager.disableFeature(FeatureManager.Feature.CrashReport)
            FeatureManager.disableFeature(FeatureManager.Feature.AnrReport)
            AppEventsLogger.setUserID(PhoneInfoUser.instance.getAid(DataStore2.getApplicationInstance()))
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.setAutoInitEnabled(true)
            val prefs = SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.getFileName())
            // Store the logger's value only when nothing is stored under the key yet
            if (TextUtils.isEmpty(prefs.getString(PhoneInfoKey.getKey()))) {
                SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.getFileName()).putString(PhoneInfoKey.getKey(), AppEventsLogger.getAnonymousAppDeviceGUID(DataStore2.getApplicationInstance()))
            }
        } catch (e: Exception) {
        }
    }

    fun logEventWithParams(context: Context?, event: String, valueToSum: Double?, params: Map<String, Any?>?) {
        val safeContext = context?.applicationContext
        val bundle = if (params == null) null else Bundle().apply {
            for ((key, value) in params) {
                // Null values are dropped, Int and Double keep their types, and anything else is
                // stored as its string, cut to 8192 characters.
                val v = value ?: continue
                when (v) {
                    is Int -> putInt(key, v)
                    is Double -> putDouble(key, v)
                    else -> putString(key, v.toString().truncate(8192))
                }
            }
        }
        logEventWithBundle(safeContext, event, valueToSum, bundle)
    }

    @Suppress("DEPRECATION")
    fun logEventWithBundle(context: Context?, event: String, valueToSum: Double?, bundle: Bundle?) {
        // Runs on a worker thread; if the logger is still unset it calls init with the given
        // context, or with the application instance when that is null. A null valueToSum picks the
        // logEvent overload without a sum.
        ThreadUtils.runOnWorkerThread {
            try {
                if (!::logger.isInitialized) {
                    init(context ?: DataStore2.getApplicationInstance())
                }
                if (valueToSum == null) {
                    logger.logEvent(event, bundle)
                } else {
                    logger.logEvent(event, valueToSum, bundle)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
