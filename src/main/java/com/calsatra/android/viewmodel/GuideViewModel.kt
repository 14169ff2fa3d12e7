package com.calsatra.android.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.calsatra.android.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.billing2.BillingUtils

/** The guide page's model: reacts to the pay state (a billing response code) the page reports. */
class GuideViewModel : ViewModel() {
    fun handlePayState(activity: Activity, state: Int) {
        if (!BillingUtils.isSuccessCode(state)) {
            ToastUtils.show(activity, R.string.launch_billing_fail_hint)
        }
    }
}
