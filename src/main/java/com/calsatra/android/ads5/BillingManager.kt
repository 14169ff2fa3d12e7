package com.calsatra.android.ads5

import android.app.Activity
import android.content.Context
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.BillingUtils
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.billing2.BillingManager as Billing

/**
 * The screens' way into billing: refreshes the store's purchases (which set the VIP state) and
 * the product list through billing2's BillingManager, and keeps the products in SkuDetailsUtil.
 */
class BillingManager private constructor() {

    @Volatile
    private var purchasesQueried = false

    /** The product of the running promotion, found by [queryProduct]. */
    val selectedProduct: PayDetails?
        get() = SkuDetailsUtil.getInstance().selectedDetails

    /** Checks the subscriptions the store holds: once a process unless forceRefresh. */
    fun queryBilling(activity: Activity, forceRefresh: Boolean = false) {
        if (purchasesQueried && !forceRefresh) return
        purchasesQueried = true
        Billing.getInstance().queryPurchase({ _, _ -> }, onceApiStatistic = false)
    }

    /** Checks the one-time purchases the store holds. */
    fun queryPurchaseHistory() {
        Billing.getInstance().queryPurchase({ _, _ -> }, isInApp = true, onceApiStatistic = false)
    }

    /** Loads every product (cached in SkuDetailsUtil) and posts the yearly plan to detailsEvents. */
    fun queryProductsWithDiscount(context: Context) {
        val skus = SkuDetailsUtil.getInstance()
        Billing.getInstance().querySkuList(skus.getAllProductIds(), { result, detailsList ->
            if (BillingUtils.isSuccess(result)) {
                skus.findYearDetails(detailsList, context)?.let { skus.detailsEvents.postValue(it) }
            }
        })
    }

    /** Loads the plans the VIP-expired dialog offers: posts (monthly, yearly) to purchaseEvents, or null when not found. */
    fun loadExpiredSkus(context: Context) {
        val skus = SkuDetailsUtil.getInstance()
        Billing.getInstance().querySkuList(skus.getAllProductIds(), { _, detailsList ->
            val month = skus.findMonthDetails(detailsList, context)
            val year = skus.findYearDetails(detailsList, context)
            skus.purchaseEvents.postValue(if (month != null && year != null) Pair(month, year) else null)
        })
    }

    /** Looks up one product; a product found becomes [selectedProduct]. */
    fun queryProduct(productId: String, callback: (PayDetails?) -> Unit) {
        Billing.getInstance().querySkuList(listOf(productId), { _, detailsList ->
            val product = SkuDetailsUtil.getInstance().findDetailsByProductId(detailsList, productId)
            if (product != null) SkuDetailsUtil.getInstance().selectedDetails = product
            callback(product)
        }, isSingleQuery = true)
    }

    companion object {
        private val instance: BillingManager by lazy { BillingManager() }

        @JvmStatic
        fun getInstance(context: Context?): BillingManager = instance
    }
}
