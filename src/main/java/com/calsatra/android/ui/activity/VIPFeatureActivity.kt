/*
 * Shows a single VIP offer, monthly or yearly as chosen by the "extra_s_price" extra, loads its
 * price through the billing classes and starts a purchase when the pay view is tapped. onResume
 * calls refreshPurchases, which queries all product ids. The results come back through the
 * BillingView callbacks, where onSkuDetailsLoaded picks both offers and displays the selected
 * price. A pendingReload flag and a one-second delayed check decide whether a loading dialog
 * appears while the query is slow. A DataStore2 key listener, registered in onCreate and removed
 * in onDestroy, shows or dismisses that dialog when "key_show_loading" changes.
 */
package com.calsatra.android.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.databinding.StatusPanelBaseBinding
import com.calsatra.android.extension.isActivityFinished
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.account.PayConstants
import com.calsatra.android.promotion2.DialogManager
import com.calsatra.android.purchase.BillingView
import com.calsatra.android.purchase.SkuQueryCallback
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.viewmodel.BillingViewModel
import java.util.concurrent.atomic.AtomicBoolean

class VIPFeatureActivity : BaseActivity(), View.OnClickListener, BillingView, ChangeListener {

    companion object {

        private fun createDialogFactory(): DialogManager {
            return DialogManager.getInstance()
        }

        private fun createBillingManager(): SkuDetailsUtil {
            return SkuDetailsUtil.getInstance()
        }

        /**
         * Every result goes to BillingManager.processPurchase first. If a purchase came back, the
         * screen closes. With no purchase and ITEM_UNAVAILABLE, products are re-queried
         * non-silently so the loading dialog can appear. Any other failure leaves the screen open.
         */
        private fun onPurchaseResult(
            a1: PayDetails,
            activity: VIPFeatureActivity,
            billingResult: BillingResult,
            purchase: Purchase?
        ) {
            BillingManager.processPurchase(billingResult, purchase, a1, activity.refer)

            if (purchase == null) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                    activity.refreshPurchases(false)
                }
            } else {
                activity.finish()
            }
        }

        private fun finishActivity(activity: VIPFeatureActivity) {
            activity.finish()
        }

        /**
         * Posts false to expiredLiveData and logs the close event before finishing.
         */
        private fun onToolbarClose(activity: VIPFeatureActivity, view: View) {
            UserInfoRepository.expiredLiveData.postValue(false)
            Analytics.logEvent(
                DataStore2.getApplicationInstance(),
                Analytics.EventNames.vipFeatureClose()
            )
            activity.finish()
        }

    }


    private lateinit var viewModel: BillingViewModel

    private var dialog: Dialog? = null

    /**
     * Set from onBillingReady; while it is true, onResume skips the product re-query.
     */
    private var paySuccess = false


    private var monthlySku: PayDetails? = null
    private var yearlySku: PayDetails? = null
    /**
     * True only when the "extra_s_price" extra equals "price_monthly"; any other value, or no
     * value, selects the yearly offer.
     */
    private var monthly = false
    private var closeButton: TextView? = null
    private var skuText: TextView? = null
    /**
     * Read from the "extra_s_vip_root" extra with !!, so starting this activity without that extra
     * throws in onCreate. The value is passed to launchBillingFlow and processPurchase.
     */
    private lateinit var refer: String

    private val billingManager: SkuDetailsUtil by lazy {
        createBillingManager()
    }
    private val dialogFactory: DialogManager by lazy {
        createDialogFactory()
    }
    /**
     * Set true when a product query starts and cleared by onLoadingFinished. The delayed check in
     * refreshPurchases reads it to tell whether the query is still running after one second.
     */
    private val pendingReload = AtomicBoolean(false)

    private fun initViews() {
        val binding = DataBindingUtil.setContentView<StatusPanelBaseBinding>(
            this,
            R.layout.layout_vip_feature
        )
        forceSetUpInsets()

        // The view bound as tvStartPay is kept in closeButton and gets this activity as its click
        // listener.
        closeButton = binding.tvStartPay
        skuText = binding.tvSkuPrice

        setupToolbar(true)
        closeButton?.setOnClickListener(this)
    }

    private fun startPurchase(details: PayDetails?) {
        // A null offer, for example before product details have loaded, shows an
        // item-not-available toast and starts no billing flow.
        if (details == null) {
            ToastUtils.showToast(this@VIPFeatureActivity, R.string.item_not_available)
            return
        }
        val activity = this
        BillingManager.getInstance().launchBillingFlow(
            this,
            refer,
            details
        ) { result, purchase ->
            onPurchaseResult(details, activity, result, purchase)
        }
    }

    private fun onPayClick() {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("VIPFeatureActivity", "v15,1,2023/4/13,toPay")
        }
        logPayClick()
        startPurchase(getSelectedSku())
    }

    override fun onClick(view: View) {
        // Returns before any handling when CommonUtil.isThrottled() reports a repeat, so a quick
        // second tap does not start another purchase.
        if (CommonUtil.isThrottled()) {
            return
        }
        // Only the view with id tv_start_free_trial starts a purchase; clicks from other views are
        // ignored.
        if (view.id == R.id.tv_start_free_trial) {
            onPayClick()
        }
    }

    override fun getStatusBarColorRes(): Int = R.color.white

    override fun getNavigationBarColorRes(): Int = R.color.white


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[BillingViewModel::class.java]
        monthly = intent.getStringExtra("extra_s_price") == "price_monthly"
        refer = intent.getStringExtra("extra_s_vip_root")!!
        initViews()
        logPageShow()
        DataStore2.addListener(this)
        // The callback disables itself so the dispatcher runs the remaining back handling, then
        // re-enables itself and logs the close event.
        onBackPressedDispatcher.addCallback(
            this, // 生命周期感知
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                    Analytics.logEvent(
                        DataStore2.getApplicationInstance(),
                        Analytics.EventNames.vipFeatureClose()
                    )
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        DataStore2.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (!paySuccess) {
            refreshPurchases(true)
        }
    }

    override fun onKeyChanged(key: String) {
        // Each true value builds a new dialog and replaces the stored reference; false dismisses
        // whichever dialog is currently referenced.
        if (key == "key_show_loading") {
            if (DataStore2.showLoading) {
                dialog = dialogFactory.buildDialog(this, this@VIPFeatureActivity.getString(R.string.data_loading), false, null)
            } else {
                dialog?.dismiss()
            }
        }
    }

    override fun isActivityGone(): Boolean = isActivityFinished(this)

    override fun onBillingResponse(responseCode: Int) {
        viewModel.handleResponseCode(this, responseCode)
    }

    override fun getLoadingDialog(): Dialog? = dialog

    override fun onLoadingFinished() {
        pendingReload.set(false)
    }

    override fun refreshWeeklyPrice() {

    }

    override fun onBillingReady(success: Boolean) {
        paySuccess = success
    }

    /**
     * Both offers are picked on every load, but only the one matching monthly is displayed.
     * getSelectedSku later reads these same fields, so a purchase uses whatever was loaded last.
     */
    override fun onSkuDetailsLoaded(tempSkuDetailsList: List<PayDetails>) {
        monthlySku = billingManager.findMonthDay3Details(
            tempSkuDetailsList,
            this
        )
        yearlySku = billingManager.findYearDay3Details(
            tempSkuDetailsList,
            this
        )
        if (monthly) {
            showSkuPrice(monthlySku, "price_free_month", skuText)
        } else {
            showSkuPrice(yearlySku, "price_free_year", skuText)
        }
    }

    /**
     * The delayed check is posted before pendingReload is set, but it runs a second later, after
     * the query has either cleared the flag or is still pending. Only when the query is
     * non-silent, still pending and the activity is alive does it build the loading dialog, and
     * only if none is already showing; that dialog gets a callback that finishes this activity.
     */
    private fun refreshPurchases(silent: Boolean) {
        val activity = this
        ThreadUtils.postDelayed(
            {
                if (pendingReload.get() && !isActivityFinished(
                        activity
                    )
                ) {
                    if (!silent) {
                        val loadingDialog = getLoadingDialog()
                        if (loadingDialog == null || !loadingDialog.isShowing) {
                            dialog = dialogFactory.buildDialog(
                                activity, activity.getString(R.string.data_loading), false
                            ) { finishActivity(activity) }
                        }
                    }
                }
            }, 1000L
        )
        pendingReload.set(true)
        BillingManager.getInstance().querySkuList(
            billingManager.getAllProductIds(),
            SkuQueryCallback(
                this,
                silent
            )
        )
    }

    /**
     * Saves the formatted price under keyPrice in the pay shared preferences, then shows it in the
     * month or year template. A null offer changes neither the preference nor the text view.
     */
    private fun showSkuPrice(skuDetails: PayDetails?, keyPrice: String, mTvSku: TextView?) {
        skuDetails?.apply {
            val format = formattedPrice.toString().replace("$", "$", false)
            SharedPrefsHelper.putString(
                this@VIPFeatureActivity,
                PayConstants.SP_PAY,
                keyPrice,
                format
            )
            mTvSku?.text = getString(
                if (monthly) R.string.skuMonthPricePointer3 else R.string.skuYearPricePointer3,
                format
            )
            mTvSku?.visibility = View.VISIBLE
        }
    }

    /**
     * With isClose true, the close control shows and back hides; with false, the reverse. Either
     * lookup may return null, and then that view is skipped.
     */
    private fun setupToolbar(isClose: Boolean) {
        val headerView = findViewById<View>(R.id.toolbar)
        val toolbarClose = headerView.findViewById<View>(R.id.toolbar_close)
        toolbarClose?.setOnClickListener { view: View? -> onToolbarClose(this, view!!) }
        toolbarClose?.visibility = if (isClose) View.VISIBLE else View.GONE

        headerView.findViewById<View>(R.id.toolbar_back)?.visibility =
            if (isClose) View.GONE else View.VISIBLE
    }

    private fun logPayClick() {
        Analytics.logEvent(
            this,
            Analytics.EventNames.vipFeaturePayClick()
        )
    }

    private fun logPageShow() {
        Analytics.logEvent(
            this,
            Analytics.EventNames.vipFeatureShow()
        )
    }

    private fun getSelectedSku(): PayDetails? {
        return if (monthly) monthlySku else yearlySku
    }
}
