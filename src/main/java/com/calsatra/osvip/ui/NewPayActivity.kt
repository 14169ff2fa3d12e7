/*
 * Shows a subscription purchase screen: it offers plan options, fills in their prices from queried
 * SKU details and starts billing for the plan the user picks. onCreate reads the trial-type and
 * close-button extras, builds the layout from one of two price-card variants chosen by an A/B
 * flag, reports a page-show event and queries SKU details unless the user is already known to be
 * VIP. Query results come back through the overridden callback methods: onSkuDetailsLoaded stores
 * each plan's SKU in a field and writes its price both to the views and to the "pay_config" store,
 * and showCachedPrices reads those stored prices back. A tap maps to a numeric plan type,
 * getSkuForType turns that type into a stored SKU, and launchBilling buys it, finishing on success
 * or querying again when the item is not found. The companion opens the screen from other pages
 * and cold launch, and also shows a standalone bottom-sheet trial offer.
 */
package com.calsatra.osvip.ui

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.SkuDetails
import com.google.firebase.l
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.ad.AdFactory
import com.calsatra.android.adapter.BannerPageListener
import com.calsatra.android.banner.BannerItem
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing.BillingRepository
import com.calsatra.android.common.AbTestConfig
import com.calsatra.android.common.AppLog
import com.calsatra.android.common.ColdLaunchConfig
import com.calsatra.android.common.LoaderHelper
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.common.ViewUtils
import com.calsatra.android.databinding.BannerLayoutBinding
import com.calsatra.android.databinding.LayoutGetVipBinding
import com.calsatra.android.databinding.PriceCardBinding
import com.calsatra.android.databinding.PriceCardWithBadgeBinding
import com.calsatra.android.guard.ClickGuard
import com.calsatra.android.guide.GuidePageCallback
import com.calsatra.android.guide.GuidePageView
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.payment.PDUtil
import com.calsatra.android.payment.PayReporter
import com.calsatra.android.payment.PriceHelper
import com.calsatra.android.payview.PayViews
import com.calsatra.android.payview.PayViewsFactory
import com.calsatra.android.popup.EventKeys
import com.calsatra.android.popup.VipPopupHelper
import com.calsatra.android.prefs.PrefsStore
import com.calsatra.android.sku.SkuDetails2
import com.calsatra.android.store.ConfigStore
import com.calsatra.android.thread.MainHandler
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.util.ActivityUtil
import com.calsatra.android.util.AsyncRunner
import com.calsatra.android.util.ClickDebouncer
import com.calsatra.android.util.DimenUtil
import com.calsatra.android.viewmodel.GuideViewModel
import com.calsatra.android.vip.VipManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registers itself with AppContext at the end of onCreate and unregisters in onDestroy, so onEvent
 * messages reach it only while it is alive.
 */
class NewPayActivity : BaseActivity(), GuidePageView, PayCallback {
    /**
     * Supplies the subscription SKU list for each query and the findSku lookup used by bindPrice
     * and onSkuDetailsLoaded.
     */
    private val billingRepo by lazy { BillingRepository.VipStore.getInstance() }

    /**
     * A null SKU means prices have not loaded yet or no SKU matched the chosen type, so the user
     * gets a toast and billing is never started.
     */
    private fun launchBilling(skuDetail: SkuDetails2?) {
        if (skuDetail == null) {
            ToastUtils.show(activityContext(), R.string.launch_billing_fail_hint)
            return
        }
        // The callback reports every result, failures included, together with the entry-point
        // extra and the cold-launch flag, so the purchase report can tell which path opened the
        // page.
        BillingManager.RenewTracker.get().purchase(this, skuDetail) { result, purchase ->
            BillingManager.RenewTracker.reportPurchase(result, purchase,skuDetail,intent.getStringExtra("extra_s_vip_root"),intent.getBooleanExtra(
                "extra_b_cold_launch_pay",false
            ))
            // With no purchase object, the page stays open so the user can try again.
            if (purchase == null) {
                // response code 4: the item could not be found, query the sku list again
                if (result.responseCode == 4) {
                    // With delay false, a loading dialog appears one second later if the new query
                    // has still not finished.
                    refreshSkuDetails(false)
                }
                return@purchase
            }
            // Only a completed purchase closes the page.
            finish()
        }
    }

    /**
     * A user who is already VIP is sent to the success screen instead of being billed again. That
     * screen is resolved by class name, and the pages above it are closed first.
     */
    private fun onPayTypeSelected(type: Int) {
        if (ClickGuard.isFastClick()) return
        if (AppContext.isVip() && !ActivityUtil.isFinishingOrDestroyed(this)) {
            closeTopPages()
            val intent = Intent()
            intent.component = ComponentName(
                AppContext.app(),
                "com.calsatra.android.ui.activity.PaySuccessActivity"
            )
            startActivity(intent)
            return
        }
        payForType(type)
    }

    /**
     * Set at the start of each SKU query and cleared by onQueryFinished. The delayed check in
     * refreshSkuDetails reads it to decide whether a query is still running.
     */
    private var payPending = AtomicBoolean(false)
    /**
     * Kept so the delayed check does not stack a second dialog on top of a visible one, and so
     * currentLoadingDialog and onEvent can reach the same dialog.
     */
    private var loadingDialog: Dialog? = null;

    /**
     * The check is posted before the flag is set, but it runs 1000 ms later, so it sees the flag
     * still set only when the query has not finished by then. If the query finishes in 400 ms,
     * onQueryFinished clears the flag and nothing is shown. If it takes 1500 ms, the dialog
     * appears at 1000 ms. With delay true, as from onResume, the query still runs but no dialog is
     * ever shown.
     */
    private fun refreshSkuDetails(delay: Boolean) {
        MainHandler.postDelayed({
            if (payPending.get() && !ActivityUtil.isFinishingOrDestroyed(this) && !delay) {
                // Skips showing a new dialog while the current one is still visible. The dialog
                // shown here finishes the page through the lambda passed to it.
                if (loadingDialog == null || !loadingDialog!!.isShowing) {
                    loadingDialog = pdUtil.showLoading(this, activityContext().getString(R.string.price_loading), false) {
                        finish()
                    }
                }
            }
        }, 1000)
        payPending.set(true)
        // Queries the repository's full subscription SKU list. The callback object is handed this
        // page and the same delay flag.
        BillingManager.RenewTracker.get().querySkuDetails(billingRepo.subscriptionSkus(), GuidePageCallback(this, delay))
    }

    /**
     * Reports the click before billing starts, so a tap on a type whose SKU is still null is
     * reported with a null SKU and then ends in launchBilling's toast.
     */
    private fun payForType(type: Int) {
        if (AppLog.isDebug()) {
            AppLog.debug("NewPayActivity", "onClickPay,type:" + type)
        }

        // On the new page variant, vipType 2 and 3 each get their own click event, and any other
        // value, including 1 and the default 0, shares a third. The old variant always uses a
        // single event.
        val event = if (AbTestConfig.isNewPayPage()) when (vipType) {
            2 -> l.K()
            3 -> l.m0()
            else -> l.f0()
        } else l.S1()

        PayReporter.reportPayClick(this, event, getSkuForType(type), type,intent.getStringExtra("extra_s_vip_root"))
        launchBilling(getSkuForType(type))
    }

    /**
     * Each plan's SKU is filled by onSkuDetailsLoaded through bindPrice and read by getSkuForType.
     * It stays null until a load finds a matching SKU, and a reload that finds none sets it back
     * to null.
     */
    private var freeMonthlySku: SkuDetails2? = null
    private var freeYearlySku: SkuDetails2? = null
    private var trialSku: SkuDetails2? = null
    private var monthlySku: SkuDetails2? = null
    private var weeklySku: SkuDetails2? = null
    private var yearlySku: SkuDetails2? = null
    private var quarterlySku:SkuDetails2? = null

    /**
     * Taken from the "has_close" extra. When true, the toolbar shows the close button and hides
     * the back button; when false, the reverse.
     */
    private var hasCloseButton: Boolean = false
    /**
     * Taken from the "EXTRA_I_EA_FREE_TRY_TYPE" extra, default 0. start sends 2 or 3. On the new
     * page variant, 1 selects the free-trial monthly and yearly plans, and values above 1 select
     * the regular monthly and yearly plans.
     */
    private var vipType: Int = 0
    private val pdUtil by lazy { PDUtil.getInstance() }
    /**
     * Null until onVipStateChecked runs. True stops refreshSkuIfNeeded from querying, and false
     * makes onResume query again.
     */
    private var vipStatus: Boolean? = null
    /**
     * Null when the inflated price-card binding is not of the expected type, so every use goes
     * through a safe call.
     */
    private var payViews: PayViews? = null
    private lateinit var viewModel: GuideViewModel
    private lateinit var binding: LayoutGetVipBinding

    companion object {

        /**
         * Built once, on first use, and shared by the banner and showBottomDialog. The list
         * position is the type index used by showBottomDialog: 0 high speed, 1 worldwide
         * locations, 2 stream servers, 3 game servers, 4 no ads.
         */
        val bannerItems by lazy {
            ArrayList<BannerItem>().apply {
                val app = AppContext.app()
                add(
                    BannerItem(
                        R.drawable.img_high_speed,
                        app.getString(R.string.high_speed_mode),
                        app.getString(R.string._10x_faster_speed_now_unleashed),
                    ))
                add(
                    BannerItem(
                        R.drawable.img_worldwide_locations,
                        app.getString(R.string.worldwide_locations),
                        app.getString(R.string.access_globally_stay_secure_our_dedicated)
                        )
                )
                add(
                    BannerItem(
                        R.drawable.img_stream_servers,
                        app.getString(R.string.stream_servers),
                        app.getString(R.string.unlock_global_streaming_servers_for_an_expansive)
                    )
                )
                add(
                    BannerItem(
                        R.drawable.img_game_servers,
                        app.getString(R.string.game_servers),
                        app.getString(R.string.upgrade_your_gaming_thrill_with_)
                    ))
                add(
                    BannerItem(
                        R.drawable.img_no_ads,
                        app.getString(R.string.no_ads),
                        app.getString(R.string.enjoy_an_ad_free_experience_no_interrupti)
                    ))
            }
        }

        /**
         * The stored preference flag decides which expiry case the page shows. closeable defaults
         * to false, which shows the back button instead of the close button.
         */
        fun start(activity: Activity, closeable: Boolean = false) {
            if (AppLog.isDebug()) {
                Exception().stackTrace.forEach { _: StackTraceElement ->
                }
            }
            // The default case is an expired free trial (type 2). The flag switches it to an
            // expired VIP (type 3), and the matching root label travels with it to the purchase
            // and click reports.
            var vipType = 2
            var expired = "free_trail_expired"
            if (PrefsStore.getInstance().getBoolean("bvpeksvalidigis", false)) {
                vipType = 3
                expired = "vip_expired"
            }
            activity.startActivity(createIntent(activity)
                .putExtra("EXTRA_I_EA_FREE_TRY_TYPE", vipType)
                .putExtra("extra_s_vip_root", expired).putExtra("has_close", closeable))
        }

        /**
         * setFlags replaces any flags already on the intent with no-animation alone. Each caller
         * then adds its own extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, NewPayActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
        }

        /**
         * The content callback fills the sheet from bannerItems at position type. A type outside
         * 0..4 leaves the image as laid out and sets an empty title and description. The trial
         * price text is bound at once if the trial SKU is already loaded; otherwise a spinner
         * shows until the LiveData emits.
         */
        fun showBottomDialog(activity: FragmentActivity, type: Int) {
            val b = com.calsatra.android.kc.b.G(activity.supportFragmentManager)
            b.M { view ->
                val item = bannerItems.getOrNull(type)
                item?.let {
                    if (it.imageRes() > 0) {
                        view.findViewById<ImageView>(R.id.iv_img).setImageResource(it.imageRes())
                    }
                }
                val title = view.findViewById<View>(R.id.premium_banner_title) as TextView
                title.text = item?.title() ?: ""
                val desc = view.findViewById<View>(R.id.premium_banner_description) as TextView
                desc.text = item?.description() ?: ""

                val close = view.findViewById<View>(R.id.iv_close)
                ClickDebouncer.setOnSingleClick(close) { b.q() }

                // A null value here means the trial SKU has not been loaded yet, so the loading
                // branch below takes over.
                val skuDetails = BillingRepository.VipStore.getInstance().trialSkuLiveData().value
                if (skuDetails != null) {
                    bindFreeTrialTips(b, view)
                } else {
                    LoaderHelper.getInstance(AppContext.app()).prepare(activity)
                    val vsProgress = view.findViewById<ViewStub>(R.id.vs_progress)
                    val inflated = vsProgress.inflate()
                    val progress =
                        inflated.findViewById<View>(R.id.custom_progress_dialog_img) as? ImageView
                    val progressBg = inflated.findViewById<View>(R.id.ll_loading)
                    progressBg.setBackgroundResource(R.drawable.dialog_transparent_bg)
                    progress?.setImageResource(R.drawable.spinner)
                    val an = AnimationUtils.loadAnimation(b.context, R.anim.progress_animator)
                    progress?.startAnimation(an)
                    // The first emission stops the spinner and hides it. A null emission shows a
                    // payment-check toast instead of the price text.
                    BillingRepository.VipStore.getInstance().trialSkuLiveData().observe(activity) {
                        progress?.clearAnimation()
                        inflated.visibility = View.GONE
                        if (it == null) {
                            ToastUtils.show(
                                AppContext.app(),
                                R.string.query_sku_fail_hint_check_payment
                            )
                        } else {
                            bindFreeTrialTips(b, view)
                        }
                        // Removes every observer this activity has on the trial LiveData, so only
                        // one emission is handled.
                        BillingRepository.VipStore.getInstance().trialSkuLiveData().removeObservers(activity)
                    }
                }

                val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
                // The intro-price variant replaces the confirm button's default text.
                if (AbTestConfig.isIntroPriceEnabled()) {
                    tvConfirm.text = b.getString(R.string.continue_os)
                }
                ClickDebouncer.setOnSingleClick(tvConfirm) {
                    // When billing is not ready, the user gets the launch-failure toast and the
                    // sheet is left as it is.
                    if (BillingRepository.VipStore.isBillingReady()) {
                        b.q()
                        // Both mappings follow the bannerItems order. For example, type 3 gives
                        // the game-servers click event and the "game_servers" value passed to the
                        // purchase, and anything outside 1..4 falls back to high speed.
                        var event = when (type) {
                            1 -> l.n0()
                            2 -> l.g0()
                            3 -> l.N()
                            4 -> l.W()
                            else -> l.P()
                        }
                        var value = when (type) {
                            1 -> "worldwide_locations"
                            2 -> "stream_servers"
                            3 -> "game_servers"
                            4 -> "no_ads"
                            else -> "high_speed_mode"
                        }
                        l.c2(AppContext.app(), event)
                        BillingManager.RenewTracker.startPurchase(
                            activity, BillingRepository.VipStore.getInstance().trialSkuLiveData().value,value
                        )
                    } else {
                        ToastUtils.show(AppContext.app(), R.string.launch_billing_fail_hint)
                    }
                }
            }
            // These configuration calls come after the content callback is registered and before
            // the sheet is shown by b.N().
            b.K(R.layout.dialog_bottom)
            b.I(0.6f)
            b.H(true)
            b.L("BottomDialog$type")
            b.N()

            // One impression event per banner type, sent right after the sheet is shown. Types
            // outside 1..4 share the high-speed event.
            var event = when (type) {
                1 -> l.Q1()
                2 -> l.N1()
                3 -> l.F1()
                4 -> l.J1()
                else -> l.G1()
            }
            l.c2(AppContext.app(),event)
        }

        /**
         * Reads the trial SKU from the LiveData twice. Its price() is the main figure, and the
         * price from its original SkuDetails is the intro figure used only by the intro-price
         * text.
         */
        private fun bindFreeTrialTips(b: com.calsatra.android.kc.b, view: View) {
            val freeTrailTips = view.findViewById<TextView>(R.id.tv_free_trail_tips)
            val monthPrice = BillingRepository.VipStore.getInstance().trialSkuLiveData().value?.price().toString().replace("$", "$")
            val yearSkuDetails2 = BillingRepository.VipStore.getInstance().trialSkuLiveData().value?.originalDetails() as? SkuDetails
            val yearPrice = yearSkuDetails2?.price?.let { it.replace("$", "$") };
            val text = if (AbTestConfig.isIntroPriceEnabled()) {
                b.getString(R.string.first_3_day_s1_d_then_s2_per_year, yearPrice.toString(), monthPrice)
            } else {
                b.getString(R.string._3_day_free_trial_then_s_year_, monthPrice)
            }

            freeTrailTips?.text = text
        }

        /**
         * When the cold-launch config is off, no popup is allowed, so only a notification opens
         * the page. When it is on, VipPopupHelper decides and also returns a count that picks the
         * root label. No trial-type extra is added, so the page reads vipType as 0.
         */
        fun startColdLaunch(activity: Activity, mockResumeApp: Boolean, fromNotification: Boolean, notificationsConfig: String?) {
            var popupCount = 0
            val popupAllowed = if (ColdLaunchConfig.isEnabled()) {
                val result = VipPopupHelper.checkPopup(activity, "cold_launch_vip_popup", 2)
                popupCount = result.second
                result.first
            } else {
                false
            }
            // a notification always opens the page, otherwise only when the popup is allowed
            if (!popupAllowed && !fromNotification) {
                return
            }
            l.c2(activity, l.r0())
            val intent = createIntent(activity)
                .putExtra(
                    "extra_s_vip_root",
                    when (popupCount) {
                        1 -> "cold_launch_VIP_first"
                        2 -> "cold_launch_VIP_first_second"
                        else -> "cold_launch_VIP"
                    }
                )
            // launchBilling forwards this flag in the purchase report.
            intent.putExtra("extra_b_cold_launch_pay", true)
            intent.putExtra("has_close", true)
            intent.putExtra("mock_resume_app", mockResumeApp)
            if (fromNotification) {
                intent.putExtra("notifications_config", notificationsConfig)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Both the close and back buttons post false to the VIP page result before finishing, so
     * observers learn the page closed without a purchase. Exactly one of the two buttons is
     * visible.
     */
    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar)
        val closeBtn = toolbar.findViewById<View>(R.id.toolbar_close)
        closeBtn?.setOnClickListener {
            VipManager.vipPageResult().postValue(false)
            finish()
        }
        closeBtn?.visibility = if (hasCloseButton) View.VISIBLE else View.GONE

        val backBtn = toolbar.findViewById<View?>(R.id.iv_back)
        backBtn?.setOnClickListener {
            VipManager.vipPageResult().postValue(false)
            finish()
        }
        backBtn?.visibility = if (hasCloseButton) View.GONE else View.VISIBLE
        if (AbTestConfig.isNewPayPage()) {
            val titleTv = toolbar.findViewById<TextView>(R.id.toolbar_title)
            // vipType 1 shows the trial title, with 7 or 3 days chosen by the A/B flag. 2 and 3
            // show the expired-trial and expired-VIP titles, and anything else shows the generic
            // title.
            titleTv?.text = when (vipType) {
                1 -> {
                    if(AbTestConfig.isSevenDayTrial()) getString(R.string.try_us_for_7_days_free) else getString(R.string.try_us_for_3_days_free)
                }
                2 -> getString(R.string.your_free_trial_has_expired)
                3 -> getString(R.string.your_vip_has_expired)
                else -> getString(R.string.get_vip)
            }
        } else {
            toolbar.findViewById<TextView?>(R.id.toolbar_title)?.text = getString(R.string.get_vip)
        }
    }

    /**
     * A fast repeated tap is ignored. The layout's own close image stays unless the drawable
     * lookup returns a non-null drawable.
     */
    private fun showPayHintDialog() {
        if (ClickGuard.isFastClick()) {
            return
        }
        val dialog = Dialog(
            activityContext(), R.style.pop_custom_dialog_theme
        )
        val dialogView: View = ViewUtils.inflate(
            activityContext(), R.layout.dialog_pay_hint
        )
        dialog.setContentView(dialogView)
        val closeIv: ImageView = dialogView.findViewById<View>(R.id.iv_close) as ImageView
        val closeDrawable: Drawable? = AsyncRunner.safeGet {
            androidx.core.content.res.ResourcesCompat.getDrawable(activityContext().resources, R.drawable.close, null)
        }
        if (closeDrawable != null) {
            closeIv.setImageDrawable(closeDrawable)
        }
        closeIv.setOnClickListener { ClickGuard.dismiss(dialog) }
        ClickGuard.show(dialog)
    }


    /**
     * On the new page variant, only vipType 1, 2 and 3 report an event, so 0 reports nothing. On
     * the old variant, a missing root extra or the "vip_server" root returns without reporting;
     * any other root is sent with a timestamp.
     */
    private fun reportPageShow() {
        if (AbTestConfig.isNewPayPage()) {
            when(vipType) {
                2 -> l.c2(this,l.Y0())
                1 -> l.c2(this,l.d1())
                3 -> l.c2(this,l.e1())
            }
        } else {
            val refer = intent.getStringExtra("extra_s_vip_root")?.let { if (it == "vip_server") null else it } ?: return
            var event: String = l.f1()
            var params1: MutableMap<String, Any?> = mutableMapOf("timestamp" to System.currentTimeMillis(), "refer" to refer)
            l.b2(this, event, params1)
        }
    }

    /**
     * Clearing the flag here stops the delayed check in refreshSkuDetails from showing the loading
     * dialog.
     */
    override fun onQueryFinished() {
        payPending.set(false)
    }

    /**
     * Returns whichever dialog refreshSkuDetails or onEvent stored last, or null if none has been
     * shown.
     */
    override fun currentLoadingDialog(): Dialog? {
        return loadingDialog
    }

    /**
     * These lazy views are resolved on first access from payViews, so they must not be read before
     * initViews assigns payViews; a read before that would cache null for good.
     */
    private val monthlyPriceView by lazy { payViews?.monthlyPriceView() }
    private val trialPriceView by lazy<TextView?> { payViews?.trialPriceView() }

    private val priceDetailView by lazy<TextView?> { payViews?.priceDetailView() }
    private val yearlyPriceView by lazy { payViews?.yearlyPriceView() }
    private val bottomPriceView by lazy<TextView?> { payViews?.bottomPriceView() }

    private val freeTrialDescView by lazy<TextView?> { payViews?.freeTrialDescView() }

    /**
     * Looks up the SKU of skuType and, when found, stores its price string under key in
     * "pay_config" so showCachedPrices can show it on a later open. It writes the raw price when
     * priceTextRes is 0, or the price formatted into that string otherwise. When no SKU is found,
     * both the view and the stored value are left unchanged and null is returned.
     */
    private fun bindPrice(
        tempSkuDetailsList: List<SkuDetails2>,
        skuType: Int,
        priceTextRes: Int,
        key: String,
        footer: TextView?
    ): SkuDetails2? {
        val sku = billingRepo.findSku(tempSkuDetailsList, skuType, this)
        if (sku != null) {
            val sp = sku.price()
            ConfigStore.putString(activityContext(), "pay_config", key, sp)
            footer?.text = if (priceTextRes == 0) sp else ViewUtils.format(this, priceTextRes, sp)
        }
        return sku
    }

    /**
     * An empty stored value or a null view leaves the current text untouched.
     */
    private fun bindConfigText(h: TextView?, key: String) {
        val value = ConfigStore.getString(
            activityContext(), "pay_config", key, ""
        )
        if (!TextUtils.isEmpty(value) && h != null) {
            h.text = value
        }
    }

    /**
     * Queries only when the user is neither VIP by AppContext nor confirmed VIP by
     * onVipStateChecked.
     */
    private fun refreshSkuIfNeeded() {
        if (AppContext.isVip()) return
        if (vipStatus == true) return
        refreshSkuDetails(false)
    }

    /**
     * The types come from the click handlers: 1 and 3 from the old monthly and yearly options or
     * the new subscribe button, 2 from weekly, 4 from the old subscribe button, 5 and 6 from the
     * new subscribe button when vipType is 1, and 7 from quarterly. Any other type falls back to
     * monthly.
     */
    private fun getSkuForType(type: Int): SkuDetails2? {
        return when (type) {
            1 -> monthlySku
            2 -> weeklySku
            3 -> yearlySku
            4 -> trialSku
            5 -> freeMonthlySku
            6 -> freeYearlySku
            7 -> quarterlySku
            else -> monthlySku
        }
    }

    /**
     * If the stored weekly price contains a line break, none of the stored prices are shown.
     */
    override fun showCachedPrices() {
        val weekConfigValue = ConfigStore.getString(activityContext(), "pay_config", "price_weekly", "")
        val isB = weekConfigValue?.let {
            it.contains("\n")
        }
        if (isB == true) return
        this.bindConfigText(this.payViews?.weeklyPriceView(), "price_weekly")
        this.bindConfigText(this.monthlyPriceView, "price_month")
        this.bindConfigText(this.yearlyPriceView, "price_year")
        this.payViews?.yearlyPriceView()?.visibility = if (TextUtils.isEmpty("price_year")) View.GONE else View.VISIBLE
    }

    /**
     * The banner replaces the header and description unless the classic header is on and the old
     * page variant is in use. Exactly one price-card stub is inflated, and payViews is built from
     * the binding of that same stub.
     */
    private fun initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.layout_get_vip)
        if (!AppContext.useClassicHeader() || AbTestConfig.isNewPayPage()) {
            binding.vsBanner.viewStub?.inflate()
            binding.ivHeader.visibility = View.GONE
            binding.layoutDescription.visibility = View.GONE
            val dataBinding = binding.vsBanner.binding
            val bBinding = dataBinding as? BannerLayoutBinding
            bBinding?.bannerView?.apply {
                R(4000); I(true); H(true); S(8); Q(4); M(3); L(0, 0, 0, DimenUtil.dpToPx(20, AppContext.app()))
                O(DimenUtil.dpToPx(12, AppContext.app()))
                N(Color.parseColor("#88FFFFFF"), Color.parseColor("#FFFFFF"));K(0)
                G(BannerPageListener(this@NewPayActivity))
                h(bannerItems)
                E(lifecycle)
            }
            (binding.vsBanner.root.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DimenUtil.dpToPx(6, AppContext.app())
        }
        if (AbTestConfig.isNewPayPage()) {
            binding.vsBadgePriceCard.viewStub?.inflate()
        } else {
            binding.vsPriceCard.viewStub?.inflate()
        }
        payViews = if (AbTestConfig.isNewPayPage()) {
            (binding.vsBadgePriceCard.binding as? PriceCardWithBadgeBinding)?.let { PayViewsFactory.fromBadgePriceCard(it) }
        } else {
            (binding.vsPriceCard.binding as? PriceCardBinding)?.let { PayViewsFactory.fromPriceCard(it) }
        }
        initToolbar()
        payViews?.weeklyOption()?.let {
            ClickDebouncer.setOnSingleClick(it) {
                onPayTypeSelected(2)
            }
        }

        // On the new variant, the monthly and yearly options act as a pair that only toggles
        // selection, with yearly selected by default. Buying happens only through the subscribe
        // button. On the old variant, tapping an option buys that plan directly.
        if (AbTestConfig.isNewPayPage()) {
            payViews?.monthlyOption()?.let {
                ClickDebouncer.setOnSingleClick(it) { clicked ->
                    clicked.isSelected = true
                    payViews?.yearlyOption()?.isSelected = false
                }
            }
            payViews?.yearlyOption()?.let {
                it.isSelected = true
                ClickDebouncer.setOnSingleClick(it) { clicked ->
                    clicked.isSelected = true
                    payViews?.monthlyOption()?.isSelected = false
                }
            }
        } else {
            payViews?.monthlyOption()?.let {
                ClickDebouncer.setOnSingleClick(it) {
                    onPayTypeSelected(1)
                }
            }
            payViews?.yearlyOption()?.let {
                ClickDebouncer.setOnSingleClick(it) {
                    onPayTypeSelected(3)
                }
            }
        }
        // The quarterly option buys type 7 on both variants.
        payViews?.quarterlyOption()?.let { it ->
            ClickDebouncer.setOnSingleClick(it) {
                onPayTypeSelected(7)
            }
        }
        binding.tvQuestion.let {
            ClickDebouncer.setOnSingleClick(it) {
                showPayHintDialog()
            }
        }
        trialPriceView?.let {
            ClickDebouncer.styleText(it)
        }
        bottomPriceView?.let {
            ClickDebouncer.styleText(it)
        }
        binding.tvQuestion.let { ClickDebouncer.setLinkText(it, getString(R.string.recurring_billing_cancel_)) }
        // Weekly is always hidden. Yearly is hidden here and shown again below only on the new
        // variant.
        payViews?.weeklyOption()?.visibility = View.GONE
        payViews?.subscribeButton()?.visibility = View.VISIBLE

        payViews?.yearlyOption()?.visibility = View.GONE

        if (AbTestConfig.isNewPayPage()) {
            payViews?.yearlyOption()?.visibility = View.VISIBLE
        }

        // Text and buy type both depend on vipType and the selected option. For example, vipType 1
        // with monthly selected buys type 5 (free monthly), while vipType 2 with yearly selected
        // buys type 3. The click listener sits on the button's parent view.
        if (AbTestConfig.isNewPayPage()) {
            (payViews?.subscribeButton() as? TextView)?.text = getString(if (vipType > 1) R.string.subscribe_to_keep_enjoy_rapid_vpn else R.string.start_free_trial)
            payViews?.subscribeButton()?.visibility = View.VISIBLE
            payViews?.subscribeButton()?.isSelected = true
            (payViews?.subscribeButton()?.parent as? View)?.let { it ->
                val layout = it
                ClickDebouncer.setOnSingleClick(layout) {
                    var payType = if (vipType == 1) {
                        var monthChecked = payViews?.monthlyOption()?.isSelected == true
                        if (monthChecked) 5 else 6
                    } else {
                        var monthChecked = payViews?.monthlyOption()?.isSelected == true
                        if (monthChecked) 1 else 3
                    }
                    onPayTypeSelected(payType)
                }
            }
        } else {
            // On the old variant, the subscribe button buys the trial SKU (type 4).
            payViews?.subscribeButton()?.let { it ->
                ClickDebouncer.setOnSingleClick(it) {
                    onPayTypeSelected(4)
                }
            }
        }
    }

    /**
     * The extras must be read before initViews, because the toolbar and subscribe text depend on
     * vipType and hasCloseButton. The query starts only after the views exist, because its results
     * are written into payViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vipType = intent.getIntExtra("EXTRA_I_EA_FREE_TRY_TYPE", 0)
        hasCloseButton = intent.getBooleanExtra("has_close", false)
        viewModel = androidx.lifecycle.ViewModelProvider(this).get(
            GuideViewModel::class.java
        )
        initViews()
        reportPageShow()
        refreshSkuIfNeeded()

        l.a2(intent);
        // Sends a page-reached event with a fixed label, only when page events are enabled.
        if (AbTestConfig.isPageEventEnabled()) {
            AdFactory.logPageEvent(
                this
            ) { "到达VIP页面" }
        }

        AppContext.registerCallback(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration at the end of onCreate.
        AppContext.unregisterCallback(this)
    }

    override fun onResume() {
        super.onResume()
        // Queries again only after a check has said the user is not VIP, and with delay true, so
        // no loading dialog appears on resume.
        if (vipStatus == false) {
            refreshSkuDetails(true)
        }
    }

    /**
     * Weekly and quarterly are bound on every load. Regular monthly and yearly are bound on the
     * old variant, or on the new variant when vipType is above 1. Free monthly and yearly are
     * bound only on the new variant with vipType 1, into the same monthly and yearly views, and
     * both store their price under "price_free", so the yearly one is written last. On the old
     * variant, trialSku is stored with no view.
     */
    override fun onSkuDetailsLoaded(tempSkuDetailsList: List<SkuDetails2>) {
        weeklySku = bindPrice(tempSkuDetailsList, 2, R.string.dialog_calculate_week_price, "price_weekly", payViews?.weeklyPriceView())
        if ((AbTestConfig.isNewPayPage() && vipType > 1) || !AbTestConfig.isNewPayPage()) {
            var priceStringRes = if (AbTestConfig.isNewPayPage()) R.string.dialog_calculate_month_price else 0
            monthlySku = bindPrice(tempSkuDetailsList, 1, priceStringRes, "price_month", payViews?.monthlyPriceView())
            if (AbTestConfig.isNewPayPage()) {
                var original = billingRepo.findSku(tempSkuDetailsList, 1, this)

                 val monthPriceTips = findViewById<TextView>(R.id.tv_monthly_tips)
                monthPriceTips?.text = ViewUtils.format(this, R.string.billed_s_every_months,original?.price())
            }
        }

        quarterlySku = bindPrice(tempSkuDetailsList, 7, 0, "price_quarterly", payViews?.quarterlyPriceView())

        if ((AbTestConfig.isNewPayPage() && vipType > 1) || !AbTestConfig.isNewPayPage()) {
            var priceStringRes = if (AbTestConfig.isNewPayPage()) R.string.billed_s_every_12_months else R.string.dialog_calculate_year_price
            yearlySku = bindPrice(tempSkuDetailsList, 3, priceStringRes, "price_year", payViews?.yearlyPriceView())
            if (AbTestConfig.isNewPayPage()) {
                var original = billingRepo.findSku(tempSkuDetailsList, 3, this)
                val yearlyMonthPrice = findViewById<TextView?>(R.id.vip_selection_price_yearly)
                // yearly price in micros shown as a monthly amount
                yearlyMonthPrice?.text = ViewUtils.format(this@NewPayActivity, R.string.dialog_calculate_month_price,BillingRepository.VipStore.currencySymbol(original) + (String.format("%.2f",(original?.priceMicros() ?: 0L) / 1000000 / 12.0)))
            }
        }
        // On the old variant, the yearly price view is hidden when no yearly SKU was found.
        if (!AbTestConfig.isNewPayPage()) payViews?.yearlyPriceView()?.visibility = if (yearlySku == null) View.GONE else View.VISIBLE
        if (AbTestConfig.isNewPayPage()) {
            if (vipType == 1) {
                freeMonthlySku = bindPrice(tempSkuDetailsList, 5, R.string.dialog_calculate_month_price, "price_free", payViews?.monthlyPriceView())
                var original = billingRepo.findSku(tempSkuDetailsList, 5, this)
                val monthPriceTips = findViewById<TextView>(R.id.tv_monthly_tips)
                monthPriceTips?.text = ViewUtils.format(this, R.string.billed_s_every_months,original?.price())

                freeYearlySku = bindPrice(tempSkuDetailsList, 6, R.string.billed_s_every_12_months, "price_free", payViews?.yearlyPriceView())

                var original1 = billingRepo.findSku(tempSkuDetailsList, 6, this)

                val yearlyMonthPrice = findViewById<TextView>(R.id.vip_selection_price_yearly)
                yearlyMonthPrice?.text = ViewUtils.format(this@NewPayActivity, R.string.dialog_calculate_month_price,BillingRepository.VipStore.currencySymbol(original1) + ((String.format("%.2f",(original1?.priceMicros() ?: 0L) / 1000000 / 12.0))))
            }
        } else { trialSku = bindPrice(tempSkuDetailsList, 4, R.string.start_3day_free_trial, "price_free", null) }
        // The trial SKU's price() is the figure that gets the larger text style. Its original
        // SkuDetails price appears only in the intro-price wording.
        var freeYearPrice = trialSku?.price()
        var yearPrice = freeYearPrice.toString().replace("$","$")

        val freeYearSkuD = trialSku?.originalDetails() as? SkuDetails
        var freeYearPrice1 = freeYearSkuD?.price
        var yearPrice1 = freeYearPrice1?.let { it.replace("$","$") };

        var str = if (AbTestConfig.isIntroPriceEnabled()) {
            getString(R.string.first_3_day_s1_d_then_s2_s_year, yearPrice1.toString(), yearPrice)
        } else {
            getString(R.string._3_day_free_trial_then_s_year, yearPrice)
        }

        val spanString = SpannableString(str)
        // The span covers the first occurrence of yearPrice in the formatted text. For example, a
        // 6-character price starting at index 20 is styled from 20 up to, but not including, 26.
        var start2 = str.indexOf(yearPrice)
        spanString.setSpan(TextAppearanceSpan(this,R.style.bigger_price_field) ,start2,start2 + yearPrice.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        payViews?.yearlyPriceText()?.text = spanString
        // The tip line under the yearly option is set only when the card has a yearly price text
        // view.
        if (payViews?.yearlyPriceText() != null) {
            val freeTips = findViewById<TextView>(R.id.tv_yearly_free_tips)
            freeTips?.text = if (AbTestConfig.isIntroPriceEnabled()) {
                getString(R.string.first_3_day_s1_d_then_s2_per_year, yearPrice1.toString(), yearPrice)
            } else {
                getString(R.string._3_day_free_trial_then_s_year_, yearPrice)
            }
        }

        payViews?.yearlyPriceText()?.isSelected = true
        // Passes the free-trial monthly and yearly SKUs when the new variant runs with vipType 1,
        // and the regular ones otherwise.
        PriceHelper.bindPrices(
            activityContext(),
            weeklySku,
            if ((AbTestConfig.isNewPayPage() && vipType == 1)) freeMonthlySku else monthlySku,
            if ((AbTestConfig.isNewPayPage() && vipType == 1)) freeYearlySku else yearlySku,
            trialPriceView,
            null,
            priceDetailView,
            bottomPriceView,
            payViews?.priceFooter(), freeTrialDescView
        )
    }

    /**
     * "key_show_loading" shows or dismisses the loading dialog, depending on
     * AppContext.shouldShowLoading. A dialog shown here gets no finish action, unlike the one from
     * refreshSkuDetails.
     */
    override fun onEvent(msg: String) {
        when (msg) {
            "key_show_loading" -> {
                if (AppContext.shouldShowLoading()) {
                    loadingDialog = pdUtil.showLoading(this, activityContext().getString(R.string.price_loading), false, null)
                } else {
                    loadingDialog?.dismiss()
                }
            }

            EventKeys.paySuccessKey() -> {
                // Acts only if the user is now VIP and the page is still alive. It opens the
                // success screen and passes that same component to closePagesExcept.
                if (AppContext.isVip() && !ActivityUtil.isFinishingOrDestroyed(this)) {
                    val name = ComponentName(
                        AppContext.app(),
                        "com.calsatra.android.ui.activity.PaySuccessActivity"
                    )
                    val intent = Intent()
                    intent.setComponent(name)
                    this@NewPayActivity.startActivity(intent)
                    this@NewPayActivity.closePagesExcept(name)
                }
            }
        }
    }

    override fun onVipStateChecked(isVip: Boolean) {
        // Read by refreshSkuIfNeeded and onResume to decide whether to query.
        vipStatus = isVip
    }

    override fun isPageFinishing(): Boolean {
        return isFinishing
    }

    override fun requestSkuDetails(skuType: Int) {
        // Delegates the load to the view model, passing this page along with the SKU type.
        viewModel.loadSkuDetails(this, skuType)
    }

    override fun statusBarColor(): Int {
        return R.color.color_ff15cebf
    }

}
