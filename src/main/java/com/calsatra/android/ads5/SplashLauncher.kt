package com.calsatra.android.ads5

import android.app.Activity
import android.content.Context
import com.calsatra.android.referrer.ReferrerLifecycle
import com.calsatra.android.startup3.AppDispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The reports that wait until the splash has passed the privacy agreement: the install referrer
 * and the device key attestation. They start once per process, a few seconds after the splash
 * starts its prefetch, or when the main screen resumes if the splash did not start them.
 */
object SplashLauncher {
    private const val DELAY_MILLIS = 3000L
    private val started = AtomicBoolean(false)

    fun launchAfterDelay(context: Context) {
        if (!started.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        AppDispatchers.appScope.launch {
            delay(DELAY_MILLIS)
            ReferrerLifecycle(appContext).fetchAndReportReferrer()
            TeCertificateReporter.reportTeInfo(appContext)
        }
    }

    fun launchDelayedTasks(activity: Activity) = launchAfterDelay(activity)
}
