package com.calsatra.android.purchase

import android.app.Dialog
import com.calsatra.android.billing.PayDetails

/** A pay page as SkuQueryCallback sees it while its product query runs. */
interface BillingView {
    /** True when the page is finishing or destroyed: results are then dropped. */
    fun isActivityGone(): Boolean

    /** The loading dialog the page shows while it waits, if any. */
    fun getLoadingDialog(): Dialog?

    /** Whether the query reached Google Play billing. */
    fun onBillingReady(success: Boolean)

    /** A failed query's response code, for the page to explain. */
    fun onBillingResponse(responseCode: Int)

    fun onSkuDetailsLoaded(tempSkuDetailsList: List<PayDetails>)

    fun onLoadingFinished()

    /** The page's own loading state changed; pages that show it override this. */
    fun onLoadingChanged(isLoading: Boolean) {}

    /** Shows the prices saved by an earlier query. */
    fun refreshWeeklyPrice() {}
}
