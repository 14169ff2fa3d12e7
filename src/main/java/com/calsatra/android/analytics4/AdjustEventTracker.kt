/*
 * Sends analytics events to the Adjust SDK and forwards activity resume and pause to it. init
 * starts the SDK and sets the initialized flag. trackEvent drops events until then; after that it
 * hands each event to ThreadUtils.execute, where sendEvent adds the caller's parameters and then
 * shared device and configuration parameters. The other lifecycle hooks are empty.
 */
package com.calsatra.android.analytics4

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.galtenor.kxqp.util.AppContextHolder
import com.galtenor.kxqp.util.GlobalConfig
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils

object AdjustEventTracker : Application.ActivityLifecycleCallbacks {

        private val appToken = "YOUR_ADJUST_APP_TOKEN"
        /**
         * Set by init and read by trackEvent, which returns without sending while it is false.
         */
        private var initialized = false
        private fun sendEvent(eventToken: String, eventParameters: Map<String, String>?) {
            val event = AdjustEvent(eventToken)
            eventParameters?.forEach { (key, value) -> event.addCallbackParameter(key, value) }
            // The shared parameters are added only when AppContextHolder.context is non-null;
            // otherwise only the caller's parameters go out. A null country or IP is sent as "-".
            AppContextHolder.context?.let {
                event.addCallbackParameter("ab_group", GlobalConfig.getConfigJson(it))
                event.addCallbackParameter("ac_id", PhoneInfoUser.getAid(it))
                event.addCallbackParameter("system_country", DataStore2.systemCountry ?: "-")
                event.addCallbackParameter("system_language", DataStore2.systemLanguage)
                event.addCallbackParameter("device_ip", DataStore2.getDeviceIp() ?: "-")
            }
            Adjust.trackEvent(event)
        }

        /** Starts the Adjust SDK with the app token; events are sent from then on. */
        fun init(application: Application) {
            Adjust.initSdk(AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION))
            initialized = true
        }

        /**
         * Lets Java callers invoke AdjustEventTracker.trackEvent directly, without going through
         * INSTANCE.
         */
        @JvmStatic
        fun trackEvent(eventToken: String, eventParameters: Map<String, String>) {
            if (!initialized) {
                return
            }
            ThreadUtils.execute {
                sendEvent(eventToken, eventParameters)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
}
