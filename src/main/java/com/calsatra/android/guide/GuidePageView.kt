package com.calsatra.android.guide

import android.app.Dialog
import com.calsatra.android.billing.PayDetails

/** A guide or pay page that shows product prices and can start a purchase. */
interface GuidePageView {
    /** The page's loading dialog, null when none was shown. */
    fun getDialog(): Dialog?

    fun setPageVisible(visible: Boolean)

    /** As the guide page answers it: true when the page's activity is gone (null or destroyed). */
    fun isActivityAlive(): Boolean

    fun onPayStateChanged(state: Int)

    fun onSkuListLoaded(tempSkuDetailsList: MutableList<PayDetails>)

    fun onPayFinished()

    /** The product query has answered; the page stops waiting for it. */
    fun onLoadingFinished()
}
