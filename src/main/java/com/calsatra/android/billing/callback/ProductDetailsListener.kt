package com.calsatra.android.billing.callback

import com.android.billingclient.api.BillingResult
import com.calsatra.android.billing.PayDetails

/** Products found by a query; the list is null when the client could not connect. */
fun interface ProductDetailsListener {
    fun onProductDetailsLoaded(billingResult: BillingResult, detailsList: List<PayDetails>?)
}
