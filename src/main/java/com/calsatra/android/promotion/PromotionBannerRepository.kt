/*
 * Keeps one current promotion in a state flow, first filled from a JSON copy in the key-value
 * store and then from a remote request that sends three country values. fetchPromotionInfo runs on
 * the IO dispatcher in the given scope. It seeds the state from the stored copy, signals
 * BannerGate, queries the server and keeps only the first entry returned. The state is replaced
 * and written back to the store only when the new entry's promotionId differs from the current
 * one, so fetching the same promotion again changes nothing.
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
import com.calsatra.android.viewmodel.PromotionRequest
import com.calsatra.android.viewmodel3.BannerGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PromotionBannerRepository(private val application: Application, private val scope: CoroutineScope) {

    @Volatile
    private var isFetching = false

    val promotionState: MutableStateFlow<PromotionInfo?> = MutableStateFlow<PromotionInfo?>(null)

    @Suppress("unused")
    private val currentPromotion: StateFlow<PromotionInfo?> = promotionState.asStateFlow()

    // The stored JSON is read first; only its parsing is guarded.
    private val cachedPromotion: PromotionInfo?
        get() {
            // The stored string is always parsed, because a missing key falls back to "{}" and not
            // to null.
            val promotionJson = loadCachedPromotion()
            return runCatchingOrNull { parseCachedPromotion(promotionJson) }
        }

    /**
     * The default and the elvis both supply the same empty JSON object, so the parser always
     * receives a string.
     */
    private fun loadCachedPromotion(): String = KeyValueStore.getInstance(application, PreferenceFile.PACKAGE.fileName)
        .getString(KEY_PROMOTION, "{}") ?: "{}"

    private fun parseCachedPromotion(promotionJson: String): PromotionInfo? {
        return DataStore.gson.fromJson(promotionJson, PromotionInfo::class.java)
    }

    private fun serializePromotion(promotionInfo: PromotionInfo?): String? {
        // A null promotion skips Gson and yields null.
        return promotionInfo?.let { DataStore.gson.toJson(it) }
    }

    fun fetchPromotionInfo(msg: String) {
        // Set on the caller's thread before the launch, so a read right after this call sees true.
        isFetching = true
        scope.launch(Dispatchers.IO) {
            try {
                // Seeding from the store before the request makes a saved promotion visible while
                // the network call is in flight; the returned pair is not used.
                if (promotionState.value == null) {
                    resolvePromotion()
                }
                // This branch only ever sets readiness to true; clearing it happens only after a
                // successful response.
                if (promotionState.value?.activityName != null) {
                    BannerGate.setCoreReady(true)
                }
                val result = RetrofitManager.apiService.getPromotions(
                    DataStore.deviceDetail,
                    PromotionRequest(
                        listOf(
                            DataStore.getConnIpCountry() ?: "",
                            DataStore.getDiscIpCountry() ?: "",
                            DataStore.systemCountry ?: ""
                        )
                    )
                )
                if (result != null && result.isSuccess) {
                    val promotionList = result.data as ArrayList<PromotionInfo>?
                    val first = if (promotionList != null) promotionList.getOrNull(0) else null
                    first?.skuID?.let { skuID ->
                        SkuDetailsUtil.getInstance().productIdSet.add(skuID.nullToDash())
                    }
                    // The id is generated before the comparison below reads promotionId.
                    first?.generatePromotionId()
                    // If the ids match, nothing is touched. If the list comes back empty while a
                    // promotion with an id is held, first is null and the ids differ, so the gate
                    // is set false, the state is cleared and null is stored.
                    if (promotionState.value?.promotionId != first?.promotionId) {
                        BannerGate.setCoreReady(first != null)
                        first?.preloadImage(application, 7)
                        promotionState.value = first
                        cachePromotionInfo(first)
                    }
                }
            } catch (e: Exception) {
                // On failure the state and the stored copy keep their previous values.
                e.printStackTrace()
            } finally {
                isFetching = false
            }
        }
    }

    /**
     * The second element is always null, and the first is null whenever activityName is null, even
     * if the state holds a promotion.
     */
    fun resolvePromotion(): Pair<PromotionInfo?, String?> {
        if (promotionState.value == null) {
            cachedPromotion?.let { promotionState.value = it }
        }
        return when (promotionState.value?.activityName) {
            null -> Pair(null, null)
            else -> Pair(promotionState.value, null)
        }
    }

    fun cachePromotionInfo(promotionInfo: PromotionInfo?) {
        // If serialization fails, null is handed to putString.
        val serialized = runCatchingOrNull { serializePromotion(promotionInfo) }
        KeyValueStore.getInstance(application, PreferenceFile.PACKAGE.fileName)
            .putString(KEY_PROMOTION, serialized)
    }

    companion object {
        private const val KEY_PROMOTION = "promotion_info2"
    }
}
