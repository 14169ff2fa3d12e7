/*
 * Sends the user to the store's subscription management screen for this app. At creation, a
 * purchase query stores the current SKU. A click on the tagged jump button then builds either the
 * general subscriptions address or the SKU-specific one and launches it. Clicks that isFastClick
 * rejects, or that come from views without an Int tag, are ignored.
 */
package com.mibelor.naos.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.calsatra.android.R
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.purchase.PurchaseHelper
import com.calsatra.android.ui.DialogUtil
import com.calsatra.android.util.PackageUtil

class ManageSubscriptionActivity : BaseActivity() {
    private lateinit var mContext: Context
    /**
     * Set later by the queryPurchase callback. It stays null until the callback runs, or when
     * there is no purchase, and then the general address is used.
     */
    private var purchaseSku: String? = null
    private val subscriptionsUrl = "https://play.google.com/store/account/subscriptions"
    /**
     * For example, SKU monthly and package a.b fill this in as sku=monthly&package=a.b after the
     * base address.
     */
    private val skuUrlTemplate = "https://play.google.com/store/account/subscriptions?sku=%1\$s&package=%2\$s"
    private val jumpButtonTag = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_manage_subscription)
        setupJumpButton()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.s(true)
    }

    private fun setupJumpButton() {
        BillingManager.getInstance().queryPurchase({ result, purchase ->
            purchaseSku = if (purchase == null) null else PurchaseHelper.getSku(purchase)
        })
        val jumpButton = findViewById<View>(R.id.btn_jump)
        // onClick tells this button apart by its tag value 2, not by its view id.
        jumpButton.tag = jumpButtonTag
        jumpButton.setOnClickListener(this@ManageSubscriptionActivity)
    }

    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    override fun onClick(v: View) {
        if (DialogUtil.isFastClick()) {
            return
        }
        val tag = v.tag
        if (tag == null || tag !is Int) {
            return
        }
        when (tag) {
            jumpButtonTag -> {
                val uriStr: String = if (TextUtils.isEmpty(purchaseSku)) {
                    subscriptionsUrl
                } else {
                    String.format(skuUrlTemplate, purchaseSku, mContext.packageName)
                }
                val uri = Uri.parse(uriStr)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Setting the Play Store package opens the address there directly. Without the
                // store, any handler such as a browser may take the intent.
                if (PackageUtil.isAppInstalled(mContext, "com.android.vending")) {
                    // Provide the package name of the Play Store
                    intent.setPackage("com.android.vending")
                }
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // startActivity throws when nothing can handle the intent; the stack trace is
                // printed and the click does nothing.
                try {
                    startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
