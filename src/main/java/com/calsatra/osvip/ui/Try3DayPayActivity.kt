/*
 * Shows a three-day free-trial subscription page, loads subscription prices and starts a purchase
 * of either the monthly or the yearly product. onCreate reads the intent extras that pick the
 * billing period, page type and launch count, then builds the view; onResume queries prices, and
 * onSkuListLoaded stores both products and prints the price of the selected one. A tap on the
 * start button logs an event and starts the billing flow. Its result is reported under a page
 * label built from the page type and launch count, and a completed purchase closes the page. While
 * alive, the activity is registered with AppContext so that it can show or hide the loading dialog
 * when asked, and the companion object decides whether to open this page or NewPayActivity.
 */
package com.calsatra.osvip.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.l
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.ba.AdFactory
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing.BillingRepository
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.databinding.Layout3DayFreePayBinding
import com.calsatra.android.databinding.LayoutTryVipDefaultBinding
import com.calsatra.android.databinding.LayoutTryVipSocialBinding
import com.calsatra.android.hb.ActivityUtil
import com.calsatra.android.j4.AbTestConfig
import com.calsatra.android.j4.AppLog
import com.calsatra.android.j4.ColdLaunchConfig
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.l3.PDUtil
import com.calsatra.android.m4.MainHandler
import com.calsatra.android.p9.VipPopupHelper
import com.calsatra.android.sku.SkuDetails2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.w3.ConfigStore
import com.calsatra.android.w9.GuidePageCallback
import com.calsatra.android.guide.GuidePageView
import com.calsatra.android.wc.ClickGuard
import com.calsatra.android.y9.GuidePageViewModel
import java.util.concurrent.atomic.AtomicBoolean

class Try3DayPayActivity : BaseActivity(), View.OnClickListener, GuidePageView, PayCallback {
    private val billingHelper by lazy { BillingRepository.getInstance() }
    private val dialogUtil by lazy { PDUtil.getInstance() }
    /**
     * True from the moment a price query starts until onQueryFinished runs, so that the delayed
     * loading dialog only appears while a query is still pending.
     */
    private val isRequesting = AtomicBoolean(false)
    private var monthlySku: SkuDetails2? = null
    private var yearlySku: SkuDetails2? = null
    private lateinit var binding: Layout3DayFreePayBinding
    private lateinit var viewModel: GuidePageViewModel
    /**
     * Resolves on every read, so it follows isMonthly and whichever products the latest
     * onSkuListLoaded stored; it is null until prices have loaded.
     */
    private val selectedSku: SkuDetails2?
        get() = if (isMonthly) monthlySku else yearlySku

    /**
     * Set once in onCreate from the "extra_s_price" extra; any value other than "price_monthly",
     * including a missing extra, selects the yearly product.
     */
    private var isMonthly = false
    /**
     * Comes from the "i_count" extra, defaulting to 0; only the values 1 and 2 change the reported
     * page label.
     */
    private var launchCount = 0
    /**
     * Either TYPE_SOCIAL, TYPE_MEDIA or anything else (including null), which selects the default
     * layout, logging calls and page label.
     */
    private var pageType: String? = null

    private var loadingDialog: Dialog? = null

    private fun initView() {
        binding = (DataBindingUtil.setContentView(
            this,
            R.layout.layout_3_day_free_pay
        ) as Layout3DayFreePayBinding)
        setupStatusBar(useGradient = true)
        val asEnable = AbTestConfig
        if (asEnable.isSpecialOffer()) {
            binding.tvTitle.text = getString(R.string._3_days_special_offer)
        }

        var tvGiveUpFreeTrial: TextView? = null
        // Social and media pages share the social stub layout; only the media page swaps its
        // banner and texts afterwards.
        if (pageType == TYPE_MEDIA || pageType == TYPE_SOCIAL) {
            val viewStub = binding.viewStubSocial
            // The stub proxy drops its ViewStub once inflated, so the safe call skips inflation
            // rather than inflating twice.
            viewStub.viewStub?.inflate()
            val localImg = viewStub.binding
            // The safe cast yields null if the inflated binding is of another type, and then no
            // click listener is attached to the start button.
            val bindingMedia = localImg as? LayoutTryVipSocialBinding
            tvGiveUpFreeTrial = bindingMedia?.tvStartFreeTrial
            if (pageType.equals(TYPE_MEDIA)) {
                bindingMedia?.ivBanner?.setImageResource(R.drawable.img_try_vip_media)
                bindingMedia?.tvTitle?.text =
                    AppContext.getContext().getString(R.string.break_geographical_barriers)
                bindingMedia?.tvDesc?.text =
                    AppContext.getContext().getString(R.string.enjoy_tiktok_and_netflix_anytime_anywhere)
            }
        } else {
            val viewStub = binding.viewStubDefault
            viewStub.viewStub?.inflate()
            val localImg = binding.viewStubDefault.binding
            val bindingPersonal = localImg as? LayoutTryVipDefaultBinding
            tvGiveUpFreeTrial = bindingPersonal?.tvStartFreeTrial
        }
        tvGiveUpFreeTrial?.setOnClickListener(this@Try3DayPayActivity)
        // With the special offer on, the start button text is replaced whichever layout was
        // inflated.
        if (asEnable.isSpecialOffer() && tvGiveUpFreeTrial != null) {
            tvGiveUpFreeTrial.text = getString(R.string.get_offer_now)
        }
    }

    /**
     * A null product means prices have not loaded yet, so the user gets a hint toast and no
     * billing flow starts.
     */
    private fun launchBilling(sd: SkuDetails2?) {
        if (sd == null) {
            ToastUtils.show(getActivityContext(), R.string.launch_billing_fail_hint)
            return
        }
        BillingManager.getInstance()
            .launchBillingFlow(this, sd) { billingResult, purchase ->
                onBillingResult(sd, billingResult, purchase)
            }
    }

    /**
     * Builds a page label for reporting, then either closes the page on a purchase or, for
     * response code 4 without a purchase, reloads prices. Example: a social page with launchCount
     * 2 reports "cold_launch_free_trial_social_second", while a media page ignores the count.
     */
    private fun onBillingResult(
        sd: SkuDetails2,
        billingResult: BillingResult,
        purchase: Purchase?
    ) {
        // This local label shadows the pageType field, so the field is read through the qualified
        // this below.
        var pageType = "cold_launch_free_trial"
        when (launchCount) {
            1 -> pageType = "cold_launch_free_trial_first"
            2 -> pageType = "cold_launch_free_trial_second"
        }
        if (this@Try3DayPayActivity.pageType == TYPE_MEDIA) {
            pageType = "cold_launch_free_trial_media"
        } else if (this@Try3DayPayActivity.pageType == TYPE_SOCIAL) {
            pageType =
                "cold_launch_free_trial_social".let {
                    when (launchCount) {
                        1 -> "cold_launch_free_trial_social_first"
                        2 -> "cold_launch_free_trial_social_second"
                        else -> "cold_launch_free_trial_social"
                    }
                }
        }
        BillingManager.reportPurchaseResult(
            billingResult,
            purchase,
            sd,
            pageType
        )
        // Without a purchase the page stays open, so the user can try again.
        if (purchase == null) {
            if (billingResult.responseCode == 4) {
                // Passing false lets the delayed loading dialog appear if the query is still
                // running after one second.
                queryPrices(false)
            }
            return
        }
        finish()
    }

    /**
     * The event is logged before the product is checked, so a tap while prices are missing is
     * still logged.
     */
    private fun onFreeTrialClick() {
        if (AppLog.isEnabled()) {
            AppLog.log("Try3DayPayActivity", "v15,1,2023/4/13,toPay")
        }
        logPurchaseEvent()
        launchBilling(selectedSku)
    }

    private fun queryPrices(forceUpdate: Boolean) {
        // The dialog is only requested one second later, so quick queries never flash a dialog; it
        // checks isRequesting at that moment.
        MainHandler.postDelayed(
            Runnable { showLoadingDialog(forceUpdate) }, 1000
        )
        // Set after posting the delayed task; both run on the calling thread before the delay
        // expires, so the dialog check sees true unless the query already finished.
        isRequesting.set(true)
        BillingManager.getInstance().querySkuDetails(
            billingHelper.getSkuIds(),
            GuidePageCallback(this, forceUpdate)
        )
    }

    private fun showLoadingDialog(forceUpdate: Boolean) {
        // All four conditions must hold: a query still pending, the page alive, a non-forced query
        // and no dialog already showing. Queries started from onResume pass true, so this dialog
        // never shows for them.
        if (isRequesting.get() && !ActivityUtil.isFinishingOrDestroyed(this) && !forceUpdate && loadingDialog?.isShowing != true) {
            // The last argument runs finishActivity, which closes the whole page from the dialog.
            loadingDialog = dialogUtil.showProgressDialog(this, getActivityContext().getString(R.string.price_loading), false) {
                finishActivity()
            }
        }
    }

    private fun finishActivity() {
        finish()
    }

    override fun getDialog(): Dialog? {
        return loadingDialog
    }

    /**
     * Only "key_show_loading" is handled; AppContext.shouldShowLoading decides whether a new
     * progress dialog is shown or the current one dismissed. Other keys are ignored.
     */
    override fun onEvent(key: String) {
        if (key == "key_show_loading") {
            if (AppContext.shouldShowLoading()) {
                loadingDialog = dialogUtil.showProgressDialog(
                    this, getActivityContext().getString(R.string.price_loading), false, null
                )
            } else {
                loadingDialog?.dismiss()
            }
        }
    }

    // When set, onResume does not query the prices again
    private var mockResumeApp: Boolean = false
    override fun onMockResumeApp(mockResumeApp: Boolean) {
        this.mockResumeApp = mockResumeApp
    }

    override fun getStatusBarStartColor(): Int {
        return R.color.color_ff15c893
    }

    override fun getStatusBarEndColor(): Int {
        return R.color.color_ff15cebf
    }

    override fun isPageFinishing(): Boolean {
        return ActivityUtil.isFinishingOrDestroyed(this)
    }

    /**
     * Hands the pay state to the view model together with this activity, which it can use as
     * GuidePageView.
     */
    override fun onPayState(state: Int) {
        viewModel.handlePayState(this, state)
    }

    /**
     * Both products are kept so that selectedSku can serve either period, but only the selected
     * period's price is bound to the price text.
     */
    override fun onSkuListLoaded(tempSkuDetailsList: MutableList<SkuDetails2>) {
        monthlySku = billingHelper.findMonthlySku(tempSkuDetailsList, this@Try3DayPayActivity)
        yearlySku = billingHelper.findYearlySku(tempSkuDetailsList, this@Try3DayPayActivity)
        if (isMonthly) {
            bindPriceText(
                monthlySku,
                key = "price_free_month",
                tv = binding.tvPrice
            )
        } else {
            bindPriceText(
                yearlySku, key = "price_free_year", tv = binding.tvPrice
            )
        }
    }

    /**
     * Clearing the flag here stops any delayed loading dialog that has not appeared yet.
     */
    override fun onQueryFinished() {
        isRequesting.set(false)
    }

    /**
     * Fast repeat taps are dropped before the id check, so a double tap cannot start two billing
     * flows.
     */
    override fun onClick(v: View) {
        if (ClickGuard.isFastClick()) {
            return
        }
        if (v.id == R.id.tv_start_free_trial) {
            onFreeTrialClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(GuidePageViewModel::class.java)
        isMonthly =
            intent.getStringExtra("extra_s_price") == "price_monthly"
        pageType = intent.getStringExtra("page")
        launchCount = intent.getIntExtra("i_count", 0)
        initView()
        logPageShow()
        if (AbTestConfig.isDebugMode()) {
            AdFactory.show(
                this@Try3DayPayActivity,
                listener = { "到达三天免费试用" }
            )
        }
        // Paired with removeListener in onDestroy, so AppContext stops calling onEvent once the
        // page is gone.
        AppContext.addListener(this)
    }

    override fun onPayStatusChanged() {
    }

    /**
     * Does nothing for a null product. Otherwise it saves the formatted price under key in the
     * "pay_config" store, picks the text template and makes the price text visible.
     */
    private fun bindPriceText(
        sd: SkuDetails2?, key: String, tv: TextView?
    ) {
        if (sd == null) {
            return
        }
        val sd1Price = sd.price().toString().replace("$", "$")
        val sd2Price = (sd.details() as? SkuDetails)?.price?.replace("$", "$")
        ConfigStore.putString(
            getActivityContext(), "pay_config", key, sd1Price
        )
        // Only the yearly product in special-offer mode uses the two-price template, with the
        // price from the underlying SkuDetails first and the product's own price second.
        tv?.text = if (!isMonthly && AbTestConfig.isSpecialOffer()) {
            getString(
                R.string.first_3_day_s1_d_then_s2_per_year,
                sd2Price.toString(),
                sd1Price
            )

        } else {
            getString(
                if (isMonthly) R.string.only_s_billed_monthly_after_3_days_free_trial else R.string.only_s_billed_yearly_after_3_days_free_trial,
                sd1Price
            )
        }
        tv?.visibility = View.VISIBLE
    }

    /**
     * Each branch logs the selected product id with the "com.calsatra.android" prefix removed, or
     * "-" when no product is selected.
     */
    private fun logPurchaseEvent() {
        val sd = selectedSku
        if (pageType == TYPE_SOCIAL) {
            l.b2(
                this, l.M(), mapOf(
                    "sku_id" to (sd?.skuId()?.replace("com.calsatra.android", "") ?: "-")
                )
            )
        } else if (pageType == TYPE_MEDIA) {
            l.b2(
                this, l.L(), mapOf(
                    "sku_id" to (sd?.skuId()?.replace("com.calsatra.android", "") ?: "-")
                )
            )
        } else {
            l.b2(
                this, l.e0(), mapOf(
                    "sku_id" to (sd?.skuId()?.replace("com.calsatra.android", "") ?: "-")
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppContext.removeListener(this@Try3DayPayActivity)
    }

    /**
     * Runs on every return to the page, so prices are queried again each time unless
     * onMockResumeApp set the flag.
     */
    override fun onResume() {
        super.onResume()
        if (!mockResumeApp) {
            queryPrices(true)
        }
    }

    private fun logPageShow() {
        if (pageType == TYPE_SOCIAL) {
            l.c2(
                this, l.E1()
            )
        } else if (pageType == TYPE_MEDIA) {
            l.c2(
                this, l.C1()
            )
        } else {
            l.c2(
                this, l.D1()
            )
        }
    }

    companion object Launcher {
        val socialType: String
            get() {
                return TYPE_SOCIAL
            }

        private fun canShowPop(mContext: Context?): Boolean {
            return true
        }

        /**
         * Opens this page when the cold-launch popup check allows it; otherwise it opens
         * NewPayActivity for a paying user. When afterHandlePop is true, nothing is opened on
         * either path. If neither check passes, the call does nothing.
         */
        fun launch(
            activity: Activity, afterHandlePop: Boolean, isUserPaying: Boolean, mockResumeApp: Boolean, price: String?
        ) {
            if (ColdLaunchConfig.isEnabled() && canShowPop(
                    activity
                )
            ) {
                // The pair holds whether to show the popup first and a count second; the count is
                // passed on as "i_count" and later chooses the page label.
                val re =
                    VipPopupHelper.checkShowPop(
                        activity, "cold_launch_try_3day_pop", 2
                    )
                val iCount = re.second
                if (re.first) {
                    if (afterHandlePop) {
                        return
                    }
                    if (AppLog.isEnabled()) {
                        AppLog.log(
                            "Try3DayPayActivity", "v18,1,2023/5/16,enterMain,showColdLaunchTry3DayPop"
                        )
                    }
                    val intent = Intent(activity, Try3DayPayActivity::class.java)
                    intent.putExtra("mock_resume_app", mockResumeApp)
                    // The cold-launch path always opens the social variant.
                    intent.putExtra("page", socialType)
                    intent.putExtra("i_count", iCount)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    activity.startActivity(intent)
                    return
                }
            }
            // Reached only when the popup check fails or cold launch is disabled.
            if (isUserPaying) {
                if (afterHandlePop) {
                    return
                }
                NewPayActivity.launch(
                    activity, mockResumeApp, isUserPaying, price
                )
            }
        }


        private val TYPE_SOCIAL: String = "social"
        private val TYPE_MEDIA: String = "media"
    }
}
