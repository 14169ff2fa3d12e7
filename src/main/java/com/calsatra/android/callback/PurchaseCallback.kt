package com.calsatra.android.callback

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/** Result of a purchase flow or purchase query; purchase is null when nothing was bought. */
fun interface PurchaseCallback {
    fun onPurchase(billingResult: BillingResult, purchase: Purchase?)
}
