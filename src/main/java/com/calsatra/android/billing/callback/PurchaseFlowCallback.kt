package com.calsatra.android.billing.callback

import com.android.billingclient.api.BillingResult

/** Work that runs once the billing client is connected, or the failed connection result. */
interface PurchaseFlowCallback {
    suspend fun execute()

    suspend fun onFailure(billingResult: BillingResult)
}
