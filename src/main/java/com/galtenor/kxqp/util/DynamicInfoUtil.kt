/*
 * Keeps one process-wide copy of server-provided configuration and turns its fields into values
 * callers can use without checks. The first read parses the JSON saved in SpStores and falls back
 * to a fresh DynamicInfo when parsing fails or gives null. After that the memory copy is reused
 * until requestDynamicInfo receives a response that differs, which replaces both the memory copy
 * and the saved JSON. Each integer getter treats a value outside its allowed range as unset and
 * returns its default; it does not clamp the value.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.bean.DynamicInfo
import com.calsatra.android.ads5.GsonHelper
import com.calsatra.android.extension.orDefault
import com.calsatra.android.extension.subscribeBoth
import com.calsatra.android.net.NetworkClient
import com.calsatra.android.prefs.SpStores
import java.util.concurrent.atomic.AtomicBoolean

object DynamicInfoUtil {
    /**
     * Filled on first use by loadDynamicInfo; only a successful fetch whose data differs replaces
     * it.
     */
    private lateinit var mCacheInfo: DynamicInfo
    /**
     * Set while a fetch is in flight, so overlapping calls to requestDynamicInfo start only one
     * request.
     */
    private val requesting = AtomicBoolean(false)
    /**
     * Once a differing response has been stored, any later requestDynamicInfo call in this process
     * returns at once.
     */
    private val updated = AtomicBoolean(false)

    private fun loadDynamicInfo(): DynamicInfo {
        // Saved JSON is parsed only the first time; later reads ignore changes to SpStores until
        // the process restarts.
        if (!::mCacheInfo.isInitialized) {
            val json = SpStores.dynamicInfo.value
            val parsed = try {
                GsonHelper.getGson()!!.fromJson(json, DynamicInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            mCacheInfo = parsed.orDefault(DynamicInfo())
        }
        return mCacheInfo
    }

    fun getAdUnitId(): String {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    fun getTimeoutMillis(): Int = 12000

    fun getFallbackTimeoutMillis(): Int = 8000

    fun getPrice(): Int = 8500

    val configText: String get() {
        val stringConf: String? = loadDynamicInfo().strConf.socketAddress
        // A null or empty socket address becomes "", so callers never get null.
        val textOrNull: String? = if (TextUtils.isEmpty(stringConf)) null else stringConf
        return textOrNull.orDefault("")
    }

    val retryCount: Int get() {
        val intConf: Int? = loadDynamicInfo().intConf.socketConnectRetryTime
        // Example: a configured 12 is outside 0..10 and gives the default 3, while 0 is accepted
        // as it is.
        val rangedOrNull: Int? = if (intConf != null && intConf in 0..10) intConf else null
        val value = rangedOrNull.orDefault(3)
        return value
    }

    val delayMillis: Int get() {
        val intConf: Int? = loadDynamicInfo().intConf.socketConnectTimeout
        val rangedOrNull: Int? = if (intConf != null && intConf in 0..5000) intConf else null
        val value = rangedOrNull.orDefault(500)
        return value
    }

    val intervalMillis: Int get() {
        val intConf: Int? = loadDynamicInfo().intConf.socketTotalTimeout
        val rangedOrNull: Int? = if (intConf != null && intConf in 0..30000) intConf else null
        val value = rangedOrNull.orDefault(10000)
        return value
    }

    /** The house-ad splash's countdown in seconds, from api_ad_skip_timeout (ms); outside 0..30000 counts as unset and gives 5. */
    fun getCountdownSeconds(): Int {
        val intConf: Int? = loadDynamicInfo().intConf.apiAdSkipTimeout
        val rangedOrNull: Int? = if (intConf != null && intConf in 0..30000) intConf else null
        // Integer division truncates: 3500 ms gives 3 seconds, any value under 1000 gives 0, and
        // an unset value gives 5.
        return rangedOrNull.orDefault(5000) / 1000
    }

    fun requestDynamicInfo(context: Context) {
        if (updated.get()) return
        // Both callbacks clear this flag, so a failed fetch or an unchanged response allows a
        // later call to fetch again.
        if (!requesting.compareAndSet(false, true)) return
        val observable = NetworkClient.api.fetchAdCount()
        observable.subscribeBoth({
            requesting.set(false)
            LogUtil.debug("DynamicInfoUtil", "requestDynamicInfo: onSuccess: responseData = $it")
            // The check relies on DynamicInfo equality; an identical response leaves updated
            // false, so the next call fetches again.
            if (it.isSuccess() && it.data != loadDynamicInfo()) {
                updated.set(true)
                // The memory copy and the saved JSON are replaced together, so the new values also
                // survive a restart.
                mCacheInfo = it.data
                SpStores.dynamicInfo.updateValue(GsonHelper.toJson(it.data))
            }
        }, {
            requesting.set(false)
            LogUtil.error("DynamicInfoUtil", "requestDynamicInfo: onError: throwable = $it")
        })
    }
}
