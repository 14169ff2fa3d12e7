package com.calsatra.android.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.calsatra.android.ads5.ToastUtils
import com.kxqp.pay.R

/** The pay pages' billing state: tells the user why a product query or purchase failed. */
class BillingViewModel : ViewModel() {
    fun handleResponseCode(activity: Activity, responseCode: Int) {
        val message = when (responseCode) {
            BillingResponseCode.OK, BillingResponseCode.USER_CANCELED -> return
            BillingResponseCode.ITEM_ALREADY_OWNED -> R.string.a
            BillingResponseCode.ITEM_UNAVAILABLE -> R.string.b
            BillingResponseCode.BILLING_UNAVAILABLE -> R.string.c
            else -> R.string.d
        }
        ToastUtils.showToast(activity, message)
    }

    /** Before a retried query: the model keeps no query state, so there is nothing to clear. */
    fun reset() {}
}
