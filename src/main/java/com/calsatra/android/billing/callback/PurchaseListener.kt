package com.calsatra.android.billing.callback

import com.android.billingclient.api.BillingResult

/** Result of acknowledging (verifying) a purchase. */
fun interface PurchaseListener {
    suspend fun onPurchaseResult(billingResult: BillingResult)
}
