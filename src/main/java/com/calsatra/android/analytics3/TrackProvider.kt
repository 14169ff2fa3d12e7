/*
 * Routes analytics events, user attributes and caught exceptions to Firebase and the BI pipeline
 * from one background scope. dispatchEvent combines the remote per-event statuses from EventConfig
 * with EventFilter's local lists, deciding separately for Firebase and for EventSender.
 * initPublicAttrs gathers device, locale and version attributes and pushes one map both as BI
 * common fields and as Firebase default parameters. setPublicAttr and setPublicAttrs push later
 * changes the same way.
 */
package com.calsatra.android.analytics3

import android.content.Context
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.GlobalConfig
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.bi.BiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.util.AppVersion
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.EventConfig
import com.calsatra.android.utils2.FirebaseManager

object TrackProvider {

    /**
     * Lets at most one job run at a time, so collection, uploads and dispatches here never execute
     * in parallel. A job suspended in an await lets the others proceed.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    private suspend fun collectAttrs(context: Context) {
        val attrs = hashMapOf<String, Any?>()
        attrs["ac_id"] = PhoneInfoUser.getAid(context)
        attrs["system_country"] = DataStore2.systemCountry
        attrs["system_language"] = DataStore2.systemLanguage
        attrs["network_country"] = PhoneInfoUser.readNetworkCountryIso(context)
        attrs["initial_country"] =
            PhoneInfoUser.getFirstOperationsCountryCode(context)
        attrs["vn"] = AppVersion.getVersionName(context)
        attrs["vc"] = AppVersion.getVersionCode(context).toString()
        PhoneInfoUser.getImInfo(context)?.let {
            attrs["im"] = it
        }
        ExperimentManager.getAdUvTag().let {
            attrs["ad_uv_tag"] = it ?: ""
        }
        // Null values are dropped and the map is copied because setUserAttributes takes non-null
        // values. This step runs only when the application implements EventTracker, while
        // uploadAttrs below still receives the null entries.
        @Suppress("UNCHECKED_CAST")
        (GlobalConfig.application as? EventTracker)?.setUserAttributes(HashMap(attrs.filterValues { it != null }) as HashMap<String, Any>)
        uploadAttrs(attrs)
    }

    private suspend fun uploadAttrs(attrs: HashMap<String, Any?>) {
        BiManager.setEventCommonFields(attrs)
        FirebaseTrackProvider.setDefaultEventParameters(attrs)
    }

    fun dispatchEvent(
        eventName: String,
        params: EventParams
    ) {
        scope.launch {
            try {
                // Params are cleaned and read inside the job, so the caller must not reuse them
                // after dispatchEvent returns. The release in finally runs even if a provider
                // throws.
                params.removeEmptyValues()
                val eventParams = params.params
                EventConfig.getOrCreate(DataStore2.getApplicationInstance()).let { eventConfig ->
                    // Remote status: 0 always filters the event, 1 never does, otherwise the local rules decide
                    val filterFirebase = when (eventConfig.getFirebaseEventStatus(eventName)) {
                        0 -> true
                        1 -> false
                        else -> EventFilter.isTrackedEvent(eventName, eventParams)
                    }
                    val filterBi = when (eventConfig.getBiEventStatus(eventName)) {
                        0 -> true
                        1 -> false
                        else -> EventFilter.isSuppressedEvent(eventName, eventParams)
                    }
                    // The two decisions are independent, so an event can reach Firebase,
                    // EventSender, both or neither.
                    if (!filterFirebase) {
                        FirebaseTrackProvider.onEvent(eventName, params)
                    }
                    if (!filterBi) {
                        EventSender.sendEvent(eventName, params)
                    }
                }
            } finally {
                params.release()
            }
        }
    }

    fun initPublicAttrs(context: Context) {
        scope.launch {
            collectAttrs(context)
        }
    }

    fun recordException(
        throwable: Throwable,
        keysAndValues: CustomKeysAndValues
    ) {
        scope.launch {
            // Waits for Firebase setup first, then silently drops the exception if Firebase is
            // still not ready.
            FirebaseManager.awaitInitialized(ContextProvider.globalContext)
            if (!FirebaseManager.isReady()) {
                return@launch
            }
            FirebaseCrashlytics.getInstance().recordException(throwable, keysAndValues)
        }
    }

    fun setPublicAttr(key: String, value: Any?) {
        scope.launch {
            // Suspends until the disconnect signal completes, so this attribute is uploaded only
            // after it, whereas setPublicAttrs uploads without waiting.
            ConnectStateHolder.disconnectChannel.await()
            uploadAttrs(hashMapOf<String, Any?>(key to value))
        }
    }

    fun setPublicAttrs(attrs: HashMap<String, Any?>) {
        scope.launch {
            uploadAttrs(attrs)
        }
    }
}
