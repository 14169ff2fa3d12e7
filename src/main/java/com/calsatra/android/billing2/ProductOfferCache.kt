/*
 * Caches, per product id, the outcome of a billing query for that product's subscription offers
 * and pushes each finished outcome to listeners registered for that id. ensure or retry starts a
 * query that bumps the product's generation and stores a LOADING snapshot. The billing callback
 * then classifies the result, may persist a trial flag for the yearly base product, and dispatches
 * the final snapshot. All three maps are shared state and are touched only inside
 * synchronized(this).
 */
package com.calsatra.android.billing2

import com.android.billingclient.api.BillingResult
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.extension.findFreeTrialOffer
import com.calsatra.android.store.DataStore2

/**
 * 按 productId 缓存 offer 查询结果并通知监听者。
 * 每次查询递增 generation，丢弃陈旧结果。
 */
object ProductOfferCache {

    /**
     * FAILED covers a bad response code, a missing product and a product with no subscription
     * offers; ensure re-queries only for FAILED or absent snapshots.
     */
    enum class OfferStatus {
        LOADING,
        HAS_OFFER,
        NO_OFFER,
        FAILED,
    }

    /**
     * responseCode keeps its default of 0 for the LOADING snapshot built in startQuery.
     */
    class Snapshot(
        val productId: String,
        val status: OfferStatus,
        val details: PayDetails?,
        val responseCode: Int = 0,
    )

    private val snapshots = HashMap<String, Snapshot>()
    private val listeners = HashMap<String, MutableList<(Snapshot) -> Unit>>()
    /**
     * Counts queries started per product; a callback is applied only if its captured number still
     * equals the current one.
     */
    private val generations = HashMap<String, Int>()

    /**
     * Listeners are copied under the lock and called outside it, so a listener may add or remove
     * listeners without altering the list being iterated.
     */
    private fun dispatch(snapshot: Snapshot) {
        val copy = synchronized(this) {
            snapshots[snapshot.productId] = snapshot
            listeners[snapshot.productId]?.toList() ?: emptyList()
        }
        LogUtil.d("HT_flow", "dispatch productId=${snapshot.productId} status=${snapshot.status} listeners=${copy.size}")
        copy.forEach { it(snapshot) }
    }

    private fun removeListener(productId: String, listener: (Snapshot) -> Unit) {
        synchronized(this) {
            listeners[productId]?.remove(listener)
        }
    }

    private fun startQuery(productId: String) {
        val generation = synchronized(this) {
            val g = (generations[productId] ?: 0) + 1
            generations[productId] = g
            // The LOADING snapshot is stored but not dispatched, so listeners hear only finished
            // results while getSnapshot sees LOADING at once.
            snapshots[productId] = Snapshot(productId, OfferStatus.LOADING, null)
            g
        }
        BillingManager.getInstance().querySkuList(
            listOf(productId),
            { billingResult, detailsList ->
                onQueryResult(generation, productId, billingResult, detailsList)
            },
        )
    }

    private fun onQueryResult(
        generation: Int,
        productId: String,
        billingResult: BillingResult,
        detailsList: List<PayDetails>?,
    ) {
        val latest = synchronized(this) {
            generations[productId]
        }
        // Example: two retries set the generation to 1 and then 2; when the first callback returns
        // with 1 while the latest is 2, it is dropped.
        if (latest == null || latest != generation) {
            LogUtil.d("HT_flow", "query drop stale productId=$productId generation=$generation")
            return
        }
        val details = detailsList?.find { it.productId == productId }
        val offerDetails = details?.productDetails?.subscriptionOfferDetails
        // The failure branch runs first, which guarantees details is non-null in the later
        // branches.
        val status = when {
            !BillingUtils.isSuccessCode(billingResult.responseCode) || details == null -> OfferStatus.FAILED
            offerDetails.isNullOrEmpty() -> OfferStatus.FAILED
            findFreeTrialOffer(details.productDetails) != null -> OfferStatus.HAS_OFFER
            else -> OfferStatus.NO_OFFER
        }
        LogUtil.d(
            "HT_flow",
            "query done productId=$productId code=${billingResult.responseCode} status=$status " +
                "offerCount=${offerDetails?.size ?: 0} price=${details?.formattedPrice}"
        )
        // Only the yearly base product persists a flag: 1 when a free trial offer exists, 2 when
        // none does; FAILED leaves the stored value untouched.
        if (productId == SkuDetailsUtil.getYearDay3BaseSku(DataStore2.applicationInstance)) {
            when (status) {
                OfferStatus.HAS_OFFER -> DataStore2.setGoogleTrialOffer(1)
                OfferStatus.NO_OFFER -> DataStore2.setGoogleTrialOffer(2)
                else -> {}
            }
        }
        dispatch(
            Snapshot(
                productId = productId,
                status = status,
                details = details,
                responseCode = billingResult.responseCode,
            )
        )
    }

    /** 正在加载或已有结果时复用，否则发起查询 */
    fun ensure(productId: String) {
        if (productId.isEmpty()) {
            LogUtil.d("HT_flow", "ensure skip empty productId")
            return
        }
        val cur = synchronized(this) { snapshots[productId] }
        // A missing or FAILED snapshot falls through and starts a new query.
        if (cur?.status == OfferStatus.LOADING || cur?.status == OfferStatus.HAS_OFFER || cur?.status == OfferStatus.NO_OFFER) {
            LogUtil.d("HT_flow", "ensure reuse productId=$productId status=${cur.status}")
            return
        }
        LogUtil.d("HT_flow", "ensure start productId=$productId")
        startQuery(productId)
    }

    fun addListener(productId: String, listener: (Snapshot) -> Unit): () -> Unit {
        synchronized(this) {
            listeners.getOrPut(productId) { mutableListOf() }.add(listener)
        }
        // The returned function unregisters this listener; registering does not replay the current
        // snapshot, so callers need getSnapshot for that.
        return { removeListener(productId, listener) }
    }

    fun getSnapshot(productId: String): Snapshot? {
        synchronized(this) {
            return snapshots[productId]
        }
    }

    fun prefetch(from: String) {
        val ht1 = ExperimentManager.getApplyHandler()
        val trial = DataStore2.getGoogleTrialOffer()
        LogUtil.d("HT_flow", "prefetch from=$from ht1=$ht1 stored=$trial")
        // The stored trial value is only logged; prefetching depends solely on the experiment
        // flag.
        if (!ht1) return
        ensure(SkuDetailsUtil.getYearDay3BaseSku(DataStore2.applicationInstance))
    }

    /** 无论当前状态，重新发起查询 */
    fun retry(productId: String) {
        if (productId.isEmpty()) {
            LogUtil.d("HT_flow", "retry skip empty productId")
            return
        }
        LogUtil.d("HT_flow", "retry productId=$productId")
        // Skips the reuse check, and the new generation makes any result still in flight stale.
        startQuery(productId)
    }

}
