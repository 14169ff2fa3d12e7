/*
 * Shows the subscription management screen and opens the store's subscription page for the
 * purchase found by the billing query. initViews starts a purchase query whose callback stores the
 * product id in purchaseToken, and a click later reads that field to choose the URL, so a click
 * before the callback runs opens the general subscriptions page.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.databinding.DataBindingUtil
import com.calsatra.android.R
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.databinding.LinearTextBaseBinding
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.extension.productIdOf
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.util.AppVersion

/**
 * 管理订阅页面 Activity
 */
class ManageSubscriptionActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: LinearTextBaseBinding
    /**
     * Holds the purchase's product id as returned by productIdOf; null until the query callback
     * runs.
     */
    private var purchaseToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<LinearTextBaseBinding>(this, R.layout.activity_manage_subscription)
        forceSetUpInsets()

        initViews()
    }

    private fun initViews() {
        setUpActionBar()

        // Query purchases
        BillingManager.getInstance().queryPurchase(
            { _, purchase ->
                purchaseToken = purchase.productIdOf()
            },
            onceApiStatistic = false
        )

        // Set click listener
        binding.nameText.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Repeated taps within the fast-click window are ignored.
        if (v.isFastClick()) return

        when (v.id) {
            R.id.btn_manage -> openSubscriptionsPage()
        }
    }

    private fun openSubscriptionsPage() {
        DataStore2.resetSession()

        // A null or empty id gives the general page; otherwise the id is inserted as sku together
        // with this app's package name.
        val url = if (TextUtils.isEmpty(purchaseToken)) {
            "https://play.google.com/store/account/subscriptions"
        } else {
            String.format(
                "https://play.google.com/store/account/subscriptions?sku=%1\$s&package=%2\$s",
                purchaseToken,
                packageName
            )
        }

        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Targets the store app only when it can be launched; otherwise any handler for the URL
        // may open it.
        if (AppVersion.canLaunchApp(this, "com.android.vending")) {
            intent.setPackage("com.android.vending")
        }
        // NEW_TASK starts the target in its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A missing handler throws ActivityNotFoundException, which is caught and printed so the
        // screen stays open.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
