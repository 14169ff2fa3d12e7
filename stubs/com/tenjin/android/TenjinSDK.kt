// Stand-in for the Tenjin attribution SDK (com.tenjin.android, not served): sends nothing. It keeps
// what it is given (user id, store, opt-in, events) for reading back, marks connectSent on connect(),
// and answers getAttributionInfo with no attribution, as with no server, unless a test's own
// TenjinSDK.attributeNext(map) gives the next answer.
package com.tenjin.android

import android.content.Context
import com.tenjin.android.params.TenjinParams
import com.tenjin.android.store.SharedPrefsStore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class TenjinSDK private constructor(context: Context, val apiKey: String) {
    enum class AppStoreType { googleplay, amazon, other }

    fun interface AttributionCallback {
        fun onSuccess(data: Map<String, String>)
    }

    private val params = TenjinParams(SharedPrefsStore(context))
    var customerUserId: String? = null
        private set
    var appStore: AppStoreType? = null
        private set
    var optedIn: Boolean? = null
        private set
    var cacheEvents = false
        private set
    val events = mutableListOf<Pair<String, Any>>()

    fun setCustomerUserId(id: String?) { customerUserId = id }
    fun setAppStore(type: AppStoreType) { appStore = type }
    fun optIn() { optedIn = true }
    fun optOut() { optedIn = false }
    fun setCacheEventSetting(enabled: Boolean) { cacheEvents = enabled }
    fun connect() { connectSent.set(true) }
    fun getAnalyticsInstallationId(): String = params.getAnalyticsInstallationID()
    fun getAttributionInfo(callback: AttributionCallback) { callback.onSuccess(next.getAndSet(null) ?: emptyMap()) }
    fun eventAdImpressionAdMob(json: Any) { events += "admob" to json }
    fun eventAdImpressionIronSource(json: Any) { events += "ironsource" to json }
    fun eventAdImpressionTopOn(adInfo: Any) { events += "topon" to adInfo }

    companion object {
        @JvmField
        val connectSent = AtomicBoolean(false)
        private var instance: TenjinSDK? = null
        private val next = AtomicReference<Map<String, String>?>()

        /** For tests only: the attribution that the next getAttributionInfo answers. */
        @JvmStatic
        fun attributeNext(attribution: Map<String, String>) = next.set(attribution)

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, apiKey: String): TenjinSDK =
            instance ?: TenjinSDK(context.applicationContext, apiKey).also { instance = it }
    }
}
