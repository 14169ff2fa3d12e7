/*
 * Startup task that initializes the Facebook SDK after the "Firebase" task. It then sets up
 * AppEventTracker on the main dispatcher. If the phone-info preferences have no value under the
 * android id key, it saves Facebook's anonymous app device GUID there. Any exception is logged and
 * returned as a Failure result.
 */
package com.calsatra.android.startup2

import android.content.Context
import android.util.Log
import com.calsatra.android.analytics.AppEventTracker
import com.facebook.FacebookSdk
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PhoneInfoKey
import com.calsatra.android.utils2.PreferenceFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Initializes the Facebook SDK and stores its id in the phone-info preferences when missing.
 */
internal class FacebookTask : StartupTask {
    override val name = "Facebook"
    /**
     * Matches the name declared by FirebaseTask, so Facebook setup is ordered after Firebase init.
     */
    override val dependencies = listOf("Firebase")
    override val stage = StartupStage.UserFirstFrame
    override val timeoutMillis = 8000L

    override suspend fun run(context: Context): StartupResult {
        return try {
            val appContext = context.applicationContext

            FacebookSdk.sdkInitialize(appContext)

            // Only the tracker init is moved to the main dispatcher. SDK init and the preference
            // work run on whichever dispatcher called run.
            withContext(Dispatchers.Main) {
                AppEventTracker.init(context)
            }

            val phoneInfoPrefs = SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)

            // The value is written only when the key is absent, so a value already stored is never
            // overwritten on later launches.
            if (!phoneInfoPrefs.contains(PhoneInfoKey.androidIdKey())) {
                // The stored value is Facebook's anonymous app device GUID, written under the
                // android id key.
                val androidId = com.facebook.appevents.AppEventsLogger.getAnonymousAppDeviceGUID(DataStore2.getApplicationInstance())
                SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
                    .putString(PhoneInfoKey.androidIdKey(), androidId)
            }
            StartupResult.Success
        } catch (e: Exception) {
            Log.e("FacebookTask", "Facebook SDK init failed", e)
            StartupResult.Failure(e)
        }
    }
}
