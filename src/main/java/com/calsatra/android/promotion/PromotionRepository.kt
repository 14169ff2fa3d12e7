/*
 * Keeps one current promotion in a state flow, first filled from a JSON copy in the key-value
 * store and then from the server's promotion list for this device. fetchPromotionInfo runs on the
 * IO dispatcher in the given scope. It seeds the state from the stored copy, requests the list,
 * registers the first entry's skuID with the billing util and keeps only that entry. The state and
 * the stored copy are replaced only when the promotionId changes. isFetching is true from the call
 * until the launched block ends.
 */
package com.calsatra.android.promotion

import android.app.Application
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2 as DataStore
import com.calsatra.android.utils2.PreferenceFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PromotionRepository(private val application: Application, private val scope: CoroutineScope) {

    @Volatile
    private var isFetching = false

    val promotionState: MutableStateFlow<PromotionInfo?> = MutableStateFlow<PromotionInfo?>(null)

    @Suppress("unused")
    private val currentPromotion: StateFlow<PromotionInfo?> = promotionState.asStateFlow()

    /**
     * Reads the flow directly, so the result can change as soon as a fetch finishes.
     */
    fun getCurrentPromotion(): PromotionInfo? = promotionState.value

    /**
     * Backed by a volatile field, so a value written by the IO coroutine is seen on other threads.
     */
    fun isFetching(): Boolean = isFetching

    // The stored JSON is read first; only its parsing is guarded.
    private val cachedPromotion: PromotionInfo?
        get() {
            // The stored string is always parsed, because a missing key falls back to "{}".
            val promotionJson = loadCachedPromotion()
            return runCatchingOrNull { parseCachedPromotion(promotionJson) }
        }

    private fun loadCachedPromotion(): String = KeyValueStore.getInstance(application, PreferenceFile.PACKAGE.fileName)
            .getString(KEY_PROMOTION, "{}") ?: "{}"

    private fun parseCachedPromotion(promotionJson: String): PromotionInfo? {
        return DataStore.gson.fromJson(promotionJson, PromotionInfo::class.java)
    }

    private fun serializePromotion(promotionInfo: PromotionInfo?): String? {
        // A null promotion yields null without calling Gson.
        return promotionInfo?.let { DataStore.gson.toJson(it) }
    }

    fun fetchPromotionInfo() {
        isFetching = true
        scope.launch(Dispatchers.IO) {
            try {
                // Seeding before the request makes a saved promotion available while the call
                // runs.
                if (promotionState.value == null) {
                    resolvePromotion()
                }
                val result = RetrofitManager.apiService.getPromotionList(DataStore.deviceDetail)
                if (result != null && result.isSuccess) {
                    // Only the first entry counts; a null or empty list gives null.
                    val promotionList = result.data as ArrayList<PromotionInfo>?
                    val first = if (promotionList != null) promotionList.getOrNull(0) else null
                    first?.skuID?.let { skuID ->
                        SkuDetailsUtil.getInstance().productIdSet.add(skuID.nullToDash())
                    }
                    // Generated before the comparison below, which reads promotionId.
                    first?.generatePromotionId()
                    // Equal ids skip the image preload, the state update and the write to the
                    // store. An empty list while a promotion with an id is held clears the state
                    // and stores null.
                    if (promotionState.value?.promotionId != first?.promotionId) {
                        first?.preloadImage(application)
                        promotionState.value = first
                        cachePromotionInfo(first)
                    }
                }
            } catch (e: Exception) {
                // Errors are only printed, and the earlier state and stored copy stay in place.
                e.printStackTrace()
            } finally {
                isFetching = false
            }
        }
    }

    /**
     * The second element is always null; the first is null whenever activityName is null.
     */
    fun resolvePromotion(): Pair<PromotionInfo?, String?> {
        if (promotionState.value == null) {
            cachedPromotion?.let { promotionState.value = it }
        }
        return when (promotionState.value?.activityName) {
            null -> Pair<PromotionInfo?, String?>(null, null)
            else -> Pair<PromotionInfo?, String?>(promotionState.value, null)
        }
    }

    fun cachePromotionInfo(promotionInfo: PromotionInfo?) {
        // A serialization failure stores null under the key.
        val promotion = runCatchingOrNull { serializePromotion(promotionInfo) }
        KeyValueStore.getInstance(application, PreferenceFile.PACKAGE.fileName)
                .putString(KEY_PROMOTION, promotion)
    }

    companion object {
        private const val KEY_PROMOTION = "promotion_info"
    }
}
