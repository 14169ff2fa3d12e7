package com.calsatra.android.purchase

import com.android.billingclient.api.BillingResult
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing.callback.ProductDetailsListener
import com.calsatra.android.billing2.BillingUtils

/**
 * Hands a product query's answer to its pay page: the products on success; otherwise the saved
 * prices and, unless the query was silent, the response code to explain.
 */
class SkuQueryCallback(private val view: BillingView, private val silent: Boolean) : ProductDetailsListener {
    override fun onProductDetailsLoaded(billingResult: BillingResult, detailsList: List<PayDetails>?) {
        view.onLoadingFinished()
        if (view.isActivityGone()) return
        view.getLoadingDialog()?.dismiss()
        val success = BillingUtils.isSuccess(billingResult)
        view.onBillingReady(success)
        if (success) {
            view.onSkuDetailsLoaded(detailsList.orEmpty())
        } else {
            view.refreshWeeklyPrice()
            if (!silent) view.onBillingResponse(billingResult.responseCode)
        }
    }
}
