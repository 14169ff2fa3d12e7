package com.calsatra.android.guide

import com.android.billingclient.api.BillingResult
import com.calsatra.android.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing.callback.ProductDetailsListener
import com.calsatra.android.billing2.BillingUtils
import com.calsatra.android.store.DataStore2

/**
 * Hands a product query's answer to a guide page: the page stops waiting and closes its loading
 * dialog, then gets the products; a failed query shows the billing hint unless it ran silently.
 */
class GuidePageCallback(private val view: GuidePageView, private val silent: Boolean) : ProductDetailsListener {
    override fun onProductDetailsLoaded(billingResult: BillingResult, detailsList: List<PayDetails>?) {
        view.onLoadingFinished()
        // The page's activity is gone: nothing to show.
        if (view.isActivityAlive()) return
        view.getDialog()?.takeIf { it.isShowing }?.dismiss()
        if (BillingUtils.isSuccess(billingResult) && !detailsList.isNullOrEmpty()) {
            view.onSkuListLoaded(detailsList.toMutableList())
        } else if (!silent) {
            ToastUtils.show(DataStore2.getApplication(), R.string.launch_billing_fail_hint)
        }
    }
}
