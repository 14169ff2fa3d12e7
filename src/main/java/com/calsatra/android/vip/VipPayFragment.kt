/*
 * Shows the subscription paywall and the purchase dialogs built around it. onCreate reads the
 * forced-page flag and the discount days from config. inflateLayout then builds the plan cards,
 * picking one of two stub layouts by vipType. onViewCreated starts a SKU query unless the user
 * already passed the VIP check, and the results come back through onSkuDetailsLoaded, which fills
 * one PayDetails field per plan. A plan click runs handlePlanClick, then startPay, then purchase,
 * and the billing result lands in onPurchaseResult. The companion builds the cold-launch intent
 * and the expired and feature dialogs, which read shared LiveData on SkuDetailsUtil.
 */
package com.calsatra.android.vip

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewStubProxy
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.gs.util.KeyValueStore as ConfigManager
import com.galtenor.kxqp.util.LogUtil
import com.ironsource.adapters.admob.R
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.databinding.BaseCompactBinding
import com.calsatra.android.databinding.BaseCompactStubBinding as BaseCompactLinearBinding
import com.calsatra.android.databinding.DialogBaseBinding
import com.calsatra.android.databinding.StubFrameDetailBaseBinding
import com.calsatra.android.databinding.VipBaseBinding
import com.calsatra.android.purchase.SkuQueryCallback as SkuQueryListener
import com.calsatra.android.purchase.BillingView as VipPayCallback
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.viewmodel.BillingViewModel as VipViewModel
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.banner.PremiumBannerData
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.account.PayConstants
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.promotion2.DialogManager
import com.calsatra.android.promotion2.PromotionBanner
import com.calsatra.android.promotion2.PurchaseTracker
import com.calsatra.android.extension.addUnderline
import com.calsatra.android.extension.isActivityFinished as isActivityDestroyed
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.extension.runCatchingOrNull as safeCall
import com.calsatra.android.extension.nullToDash as safeString
import com.calsatra.android.extension.setSafeClickListener
import com.calsatra.android.extension.setUnderlineText
import com.calsatra.android.extension.toDisplayString
import com.calsatra.android.store.DataStore2
import com.calsatra.android.base.BaseFragment
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.VipActivity
import com.calsatra.android.utils2.ActivityNames
import com.calsatra.android.utils2.DailyCallLimiter
import com.calsatra.android.utils2.PrefKeys
import com.calsatra.android.utils2.VipExpiredManager
import com.calsatra.android.ads5.ResourceUtils
import com.calsatra.android.ads5.BillingManager as SkuQueryManager
import com.calsatra.android.ads5.ToastUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the billing view callback and as a DataStore2 key listener. It registers in
 * onViewCreated and unregisters in onDestroy, so onKeyChanged only fires while the fragment
 * exists.
 */
class VipPayFragment : BaseFragment(), VipPayCallback, ChangeListener {
    /**
     * Becomes true only when the last SKU list delivered to onSkuDetailsLoaded was non-empty, and
     * isSkuLoaded exposes it.
     */
    private var skuLoaded = false
    /**
     * Read in onCreate from "i_gmp_discount", where 0 means no discount. A non-zero value such as
     * 30 makes the code look for product ids containing "_30s" and show "30" on the sale badge.
     */
    private var discountDays = 0
    private var tvTrialTitle: TextView? = null
    private var isPageResumed = false
    private lateinit var rootView: View
    /**
     * Set to true in onCreate. Together with forcePage it decides which toolbar button
     * setupToolbar shows.
     */
    private var isVipPage = false
    /**
     * Taken from the "extra_b_force_page" intent extra in onCreate. When true, both toolbar
     * buttons are hidden and the continue-with-base-plan link is shown.
     */
    private var forcePage = false
    /**
     * Built in inflateLayout from whichever stub was inflated. Views that layout lacks are passed
     * as null, so every use goes through a safe call.
     */
    private var skuViews: SkuViews? = null
    private lateinit var viewModel: VipViewModel
    private lateinit var binding: VipBaseBinding
    private var tvMonthlyPrice: TextView? = null
    private var tvQuarterlyPrice: TextView? = null
    private var tvWeeklyPrice: TextView? = null
    private var tvYearlyPrice: TextView? = null
    private var loadingDialog: Dialog? = null
    /**
     * Holds three states: null until onBillingReady reports, then the success flag. refreshSkus
     * queries unless it is true, while onResume requeries silently only when it is false.
     */
    private var billingReady: Boolean? = null
    /**
     * These plan fields are filled by onSkuDetailsLoaded and read through detailsByType. A null
     * field means that plan was not found, and purchase then shows a toast instead of billing.
     */
    private var monthDetails: PayDetails? = null
    private var quarterlyDetails: PayDetails? = null
    private var weeklyDetails: PayDetails? = null
    private var yearDetails: PayDetails? = null
    private var bonusDetails: PayDetails? = null
    private var freeTrialMonthDetails: PayDetails? = null
    private var freeTrialYearDetails: PayDetails? = null
    /**
     * Computed on each startPay and appended to the vip root for both tracking and the billing
     * tag. It is reset to empty when the clicked SKU is not a discounted one.
     */
    private var discountSuffix = ""
    /**
     * Used as the vip root when the hosting intent carries no "extra_s_vip_root".
     */
    private var defaultVipRoot = "unknown"

    /**
     * Lazy, so the first read fixes the value for the fragment's life. It is 0 when the host is
     * not a VipActivity, and 1 selects the free-trial layout and plan types 5 and 6.
     */
    private val vipType: Int by lazy { (activity as? VipActivity)?.freeTryType ?: 0 }
    private val yearPriceView: TextView? by lazy { skuViews?.tvSkuPricePerYear }
    private val monthPriceView: TextView? by lazy { skuViews?.tvSkuPriceMonth }
    private val payRepository: SkuDetailsUtil by lazy { SkuDetailsUtil.getInstance() }
    private val dialogFactory: DialogManager by lazy { DialogManager.getInstance() }
    /**
     * Set to true when a SKU query starts and to false in onLoadingFinished. The delayed
     * showTimeoutDialog checks it, so a query that finishes within the delay never shows a dialog.
     */
    private val isLoading: AtomicBoolean = AtomicBoolean(false)

    /**
     * Holds the plan views found in the inflated stub. Both constructions in inflateLayout fill
     * only the monthly and yearly layouts and their price texts.
     */
    class SkuViews(
        val layoutSkuWeekly: View?,
        val layoutSkuMonthly: ViewGroup?,
        val layoutSkuYearly: ViewGroup?,
        val layoutSkuQuarterly: ViewGroup?,
        val tvSkuWeeklyPrice: TextView?,
        val tvSkuPricePerYear: TextView?,
        val tvSkuPriceMonth: TextView?,
        val tvSkuPriceQuarterly: TextView?,
        val tvFreeTryChargeDesc: TextView?,
        val tvSkuPricePerMonthInYearSelection: TextView?,
    )

    /**
     * Runs one second after loadSkuDetails posts it. It shows the loading dialog only if the query
     * is still running, the activity is alive, the load is not silent and no dialog is already
     * showing. The dialog's callback sends the user back.
     */
    private fun showTimeoutDialog(silent: Boolean) {
        if (!isLoading.get()) return
        val activity = vipActivity
        if (activity == null || isActivityDestroyed(activity) || silent) return
        val d = loadingDialog
        if (d != null && d.isShowing) return
        loadingDialog = dialogs.buildDialog(this.activity, safeContext.getString(2131887195), false) {
            this.goBack()
        }
    }

    /**
     * Does nothing once the fragment has no VipActivity host.
     */
    private fun goBack() {
        val activity = vipActivity ?: return
        activity.onBackPressed()
    }

    /**
     * Resolves the plan's details and works out the discount suffix. It logs either the
     * forced-page click or the SKU click, then hands the details to purchase, which deals with a
     * null result.
     */
    private fun startPay(type: Int) {
        if (LogUtil.isDebug()) {
            LogUtil.d("NewPayActivity", "onClickPay,type:$type")
        }
        val details = detailsByType(type)
        val sku = details?.productId
        // discount SKUs carry a "_<days>s" suffix
        discountSuffix = if (discountDays != 0 && details != null && sku != null && sku.contains("_${discountDays}s") &&
            getVipRoot() == "notification"
        ) {
            "_${discountDays}%"
        } else {
            ""
        }
        val intent = vipActivity?.intent
        // The forced-page path logs its own event with age, a paid flag built from the new-user
        // flag, and today's count of cold-launch popups, instead of the per-SKU tracking.
        if (intent != null && intent.getBooleanExtra("extra_b_force_page", false)) {
            val store = DataStore2
            Analytics.logEvent(
                store.applicationInstance,
                Analytics.EventNames.forcePagePayClick(),
                mapOf(
                    "age" to store.userAge,
                    "ispaid" to if (store.isNewUserFlagSet() == true) "no" else "yes",
                    "launch_time" to DailyCallLimiter.getTodayCallCount(store.applicationInstance, "cold_launch_vip_popup"),
                ),
            )
        } else {
            val event = Analytics.EventNames.vipPayClick()
            // Tracks the SKU together with the plan type and the same root-plus-suffix tag that
            // the billing flow receives.
            PurchaseTracker.trackSkuDetail(safeContext, event, details, type, getVipRoot() + discountSuffix)
        }
        this.purchase(details)
    }

    /**
     * Toolbar rules: the close icon shows only on the VIP page when it is not forced, and the back
     * icon shows only off the VIP page when it is not forced. The title style follows the premium
     * guide flag.
     */
    private fun setupToolbar() {
        val layout: View = rootView.findViewById(R.id.toolbar)
        layout.findViewById<ImageView>(2131363684)?.let { ivClose ->
            ivClose.setOnClickListener {
                // Marks the close click on the activity before triggering back, so the activity
                // can tell a close-button exit from a plain back press.
                vipActivity?.updateClickClose(true)
                vipActivity?.onBackPressed()
            }
            ivClose.visibility = if (isVipPage && !forcePage) View.VISIBLE else View.GONE
            ivClose.setColorFilter(ContextCompat.getColor(DataStore2.applicationInstance, 2131100626), PorterDuff.Mode.SRC_IN)
        }
        layout.findViewById<View>(2131362360)?.let { ivBack ->
            ivBack.setOnClickListener {
                // Posts false to vipPageShowing before finishing, so observers learn the page is
                // gone.
                UserInfoRepository.vipPageShowing.postValue(false)
                vipActivity?.finish()
            }
            ivBack.visibility = if (!isVipPage && !forcePage) View.VISIBLE else View.GONE
        }
        val tvTitle = layout.findViewById<TextView>(2131363688)
        val store = DataStore2
        if (store.getPremiumGuide() == true) {
            tvTitle?.text = getString(2131886819)
            tvTitle?.setTextSize(0, safeContext.resources.getDimension(2131167432))
            tvTitle?.setTextColor(ContextCompat.getColor(store.applicationInstance, 2131100628))
            tvTitle?.setTypeface(null, Typeface.BOLD)
        } else {
            tvTitle?.text = getString(2131887725)
            tvTitle?.setTextColor(ContextCompat.getColor(store.applicationInstance, 2131100626))
        }
        // When embedded in AppMainActivity the whole toolbar is hidden, because the host provides
        // its own chrome.
        if (activity is AppMainActivity) {
            layout.visibility = View.GONE
        }
    }

    /**
     * Throttled, so repeated taps do not stack dialogs. The close icon drawable is loaded through
     * safeCall, which returns null on failure and leaves the layout's own icon in place.
     */
    private fun showImageDialog() {
        if (CommonUtil.isThrottled()) return
        val dialog = Dialog(safeContext, 2131952845)
        val dialogView = ResourceUtils.inflateLayout(safeContext, 2131558523)
        dialog.setContentView(dialogView)
        val ivClose = dialogView.findViewById<ImageView>(R.id.iv_close)
        val drawable = safeCall { ResourcesCompat.getDrawable(safeContext.resources, 2131231218, null) }
        if (drawable != null) {
            ivClose.setImageDrawable(drawable)
        }
        ivClose.setOnClickListener {
            CommonUtil.dismissDialog(dialog)
        }
        CommonUtil.showDialog(dialog)
    }

    /**
     * Finds the details for planType, with the configured discount passed to the lookup, and
     * caches the formatted price under suffixKey. A non-zero formatRes puts the price into a
     * template and styles its parts. The found details, or null, are returned for the caller to
     * store.
     */
    private fun bindSkuPrice(details: List<PayDetails>, planType: Int, formatRes: Int, suffixKey: String, targetView: TextView?): PayDetails? {
        val price = getRepository().findDetailsByType(details, planType, safeContext, ConfigManager.getInstance().getInt("i_gmp_discount", 0))
        // With no match nothing is cached or shown, and the view keeps its previous text.
        if (price != null) {
            val formatted = price.formattedPrice
            var finalText: CharSequence? = formatted
            // The raw price is persisted so bindCachedPrice and refreshWeeklyPrice can show it
            // before the next query completes.
            SharedPrefsHelper.putString(safeContext, PayConstants.SP_PAY, suffixKey, formatted)
            if ((DataStore2.getPremiumGuide() == true) && targetView != null) {
                targetView.setTextColor(ContextCompat.getColor(safeContext, 2131100624))
            }
            targetView?.let { tv: TextView ->
                if (formatRes != 0) {
                    val rawText = finalText.toString()
                    val templateText = ResourceUtils.getFormattedString(safeContext, formatRes, rawText)
                    val spannable = SpannableString(templateText)
                    finalText = spannable
                    // The span covers the price inside the formatted text. For example, if the
                    // template produced "$4.99/month", the span covers positions 0 to 5. If the
                    // template does not contain the price, indexOf gives -1 and no span is set.
                    val priceStart = templateText.indexOf(rawText)
                    if (priceStart >= 0) {
                        spannable.setSpan(TextAppearanceSpan(safeContext, 2131952822), priceStart, rawText.length + priceStart, 17)
                    }
                    // This prefix string is styled on its own, with the style chosen by the
                    // premium guide flag. It is skipped when absent.
                    val pricePrefix = DataStore2.applicationInstance.getString(2131886096)
                    val prefixStart = templateText.indexOf(pricePrefix)
                    if (prefixStart >= 0) {
                        val appearance = if ((DataStore2.getPremiumGuide() == true)) 2131952875 else 2131952874
                        spannable.setSpan(TextAppearanceSpan(safeContext, appearance), prefixStart, pricePrefix.length + prefixStart, 17)
                    }
                    // In a left-to-right layout under the premium guide, everything from the first
                    // "/" to the end gets its own style, for example "/month" in "$4.99/month".
                    if ((DataStore2.getPremiumGuide() == true) && tv.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                        val slashStart = templateText.indexOf("/")
                        if (slashStart >= 0) {
                            spannable.setSpan(TextAppearanceSpan(safeContext, 2131952876), slashStart, templateText.length, 17)
                        }
                    }
                }
                tv.text = finalText
            }
        }
        return price
    }

    /**
     * An empty or missing cached value, or a null view, leaves the text untouched.
     */
    private fun bindCachedPrice(targetView: TextView?, spKey: String) {
        val saved = SharedPrefsHelper.getString(safeContext, PayConstants.SP_PAY, spKey, "")
        if (TextUtils.isEmpty(saved) || targetView == null) return
        targetView.text = saved
    }

    private fun refreshSkus() {
        // Queries only for users who have not passed the VIP check and when billing has not
        // reported success. The query is not silent, so the timeout dialog may appear.
        if (!DataStore2.isVipCheckPassed && billingReady != true) {
            loadSkuDetails(false)
        }
    }

    private val safeContext: Context
        get() = context ?: activity ?: DataStore2.applicationInstance

    private val dialogs: DialogManager get() = dialogFactory

    private fun getRepository(): SkuDetailsUtil = payRepository

    /**
     * Plan codes: 1 month, 2 weekly, 3 year, 4 bonus, 5 free-trial month, 6 free-trial year, 7
     * quarterly. Any other value falls back to the month details.
     */
    private fun detailsByType(type: Int): PayDetails? {
        return when (type) {
            1 -> monthDetails
            2 -> weeklyDetails
            3 -> yearDetails
            4 -> bonusDetails
            5 -> freeTrialMonthDetails
            6 -> freeTrialYearDetails
            7 -> quarterlyDetails
            else -> monthDetails
        }
    }

    private val vipActivity: VipActivity?
        get() = activity as? VipActivity

    /**
     * Builds the page and wires every click. The feature cards and the items list are parallel, so
     * card i takes icon, name and tint from item i. Exactly one stub is inflated before its
     * binding is read to build SkuViews.
     */
    private fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<VipBaseBinding>(inflater, 2131558590, container, false)
        rootView = binding.root
        val llFeatures1 = binding.llFeatures.findViewById<ViewGroup>(R.id.ll_features_1)
        val llFeatures2 = binding.llFeatures.findViewById<ViewGroup>(R.id.ll_features_2)
        // Expects each features row to have at least two children. The four cards are taken in row
        // order to match the four items below.
        val cardViews = arrayListOf(
            llFeatures1.getChildAt(0),
            llFeatures1.getChildAt(1),
            llFeatures2.getChildAt(0),
            llFeatures2.getChildAt(1),
        )
        val items = arrayListOf(
            Triple(2131231683, 2131886111, Color.parseColor("#ECF7FF")),
            Triple(2131231696, 2131887592, Color.parseColor("#FFF5FF")),
            Triple(2131231679, 2131886087, Color.parseColor("#FFFAEE")),
            Triple(2131231692, 2131887582, Color.parseColor("#EFFFF8")),
        )
        cardViews.forEachIndexed { i: Int, view: View ->
            val ivIcon = view.findViewById<ImageView>(2131362391)
            val tvName = view.findViewById<TextView>(2131363754)
            ivIcon.setImageResource(items[i].first)
            tvName.text = tvName.context.getString(items[i].second)
            tvName.isSelected = true
            view.backgroundTintList = ColorStateList.valueOf(items[i].third)
        }
        tvTrialTitle = binding.tvPlanTitle
        if (vipType == 1) {
            // vipType 1 inflates the first, free-trial stub and any other value inflates the
            // second. A stub's binding is only available after it is inflated, hence this comes
            // before building SkuViews.
            binding.firstStub.viewStub?.inflate()
        } else {
            binding.secondStub.viewStub?.inflate()
        }
        skuViews = if (vipType == 1) {
            // The safe cast yields null if the stub binding is of another type. SkuViews then
            // holds nulls, and the listeners below are simply not attached.
            val freeBinding = binding.firstStub.binding as? BaseCompactBinding
            freeBinding?.tvPlanTitle?.setTextColor(ContextCompat.getColor(safeContext, 2131100624))
            freeBinding?.tvPlanDesc?.setTextColor(ContextCompat.getColor(safeContext, 2131100624))
            SkuViews(
                null, freeBinding?.layoutSkuMonthly, freeBinding?.layoutSkuYearly, null, null,
                freeBinding?.tvSkuPricePerYear, freeBinding?.tvSkuPriceMonth, null, null, null,
            )
        } else {
            val normalBinding = binding.secondStub.binding as? BaseCompactLinearBinding
            SkuViews(
                null, normalBinding?.layoutSkuMonthly, normalBinding?.layoutSkuYearly, null, null,
                normalBinding?.tvSkuPricePerYear, normalBinding?.tvSkuPriceMonth, null, null, null,
            )
        }
        setupToolbar()

        skuViews?.layoutSkuWeekly?.let { weekly ->
            setSafeClickListener(weekly) { handlePlanClick(2) }
        }
        skuViews?.layoutSkuMonthly?.let { monthly ->
            setSafeClickListener(monthly) { view: View -> onMonthlySelected(view) }
        }
        skuViews?.layoutSkuYearly?.let { yearly ->
            if (vipType == 1) {
                yearly.isSelected = true
            }
            // The yearly plan starts selected. The pay button and the discount checks read this
            // selection state.
            yearly.isSelected = true
            yearly.findViewById<View>(2131362366)?.isSelected = true
            setSafeClickListener(yearly) { view: View -> onYearlySelected(view) }
        }
        skuViews?.layoutSkuQuarterly?.let { quarterly ->
            setSafeClickListener(quarterly) { handlePlanClick(7) }
        }
        setSafeClickListener(binding.tvQuestion) { showImageDialog() }
        tvWeeklyPrice?.let { addUnderline(it) }
        tvYearlyPrice?.let { addUnderline(it) }
        setUnderlineText(binding.tvQuestion, getString(2131887227))
        skuViews?.layoutSkuWeekly?.visibility = View.GONE
        tvTrialTitle?.visibility = View.VISIBLE
        skuViews?.layoutSkuYearly?.visibility = View.GONE
        skuViews?.layoutSkuYearly?.visibility = View.VISIBLE
        tvTrialTitle?.apply {
            if (vipType == 1) {
                // The free-trial mode gets a bold title with a fixed height taken from a dimension
                // resource, while the normal mode only sets text.
                setText(2131887573)
                setTypeface(null, Typeface.BOLD)
                val params = layoutParams
                params.height = resources.getDimension(2131166401).toInt()
                layoutParams = params
            } else {
                text = getString(2131886463)
            }
        }
        tvTrialTitle?.visibility = View.VISIBLE
        tvTrialTitle?.isSelected = true
        (tvTrialTitle?.parent as? View)?.let { parent ->
            setSafeClickListener(parent) {
                val type = if (vipType == 1) {
                    if (skuViews?.layoutSkuMonthly?.isSelected == true) 5 else 6
                } else {
                    if (skuViews?.layoutSkuMonthly?.isSelected == true) 1 else 3
                }
                this.handlePlanClick(type)
            }
        }
        // The continue link shows only on a forced page. Its click ignores fast repeats, logs the
        // forced-page continue event with the same fields as startPay, and closes the activity.
        rootView.findViewById<TextView>(R.id.tv_continue_with_base_plan).visibility = if (!forcePage) View.GONE else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tv_continue_with_base_plan).setOnClickListener { view: View ->
            if (!isFastClick(view)) {
                val store = DataStore2
                Analytics.logEvent(
                    store.applicationInstance,
                    Analytics.EventNames.forcePageContinueClick(),
                    mapOf(
                        "age" to store.userAge,
                        "ispaid" to if (store.isNewUserFlagSet() == true) "no" else "yes",
                        "launch_time" to DailyCallLimiter.getTodayCallCount(store.applicationInstance, "cold_launch_vip_popup"),
                    ),
                )
                activity?.finish()
            }
        }
        return binding.root
    }

    /**
     * Selects the monthly card and unselects the yearly card. The sale badge shows only when a
     * discount is configured and the month details for the current mode carry the suffix. For
     * example, discountDays 30 and an id containing "_30s" show "30".
     */
    private fun onMonthlySelected(view: View) {
        view.isSelected = true
        view.findViewById<View>(2131362365)?.isSelected = true
        skuViews?.layoutSkuYearly?.isSelected = false
        skuViews?.layoutSkuYearly?.findViewById<View>(2131362365)?.isSelected = true
        val showDiscount = discountDays != 0 && skuViews?.layoutSkuMonthly?.isSelected == true && run {
            val targetDetails = if (vipType == 1) freeTrialMonthDetails else monthDetails
            val productId = targetDetails?.productId
            targetDetails != null && productId != null && productId.contains("_${discountDays}s")
        }
        binding.ivSale.visibility = if (showDiscount) View.VISIBLE else View.GONE
        binding.tvSale.text = if (showDiscount) discountDays.toString() else ""
    }

    /**
     * Mirror of onMonthlySelected for the yearly card, checking the free-trial year or normal year
     * details depending on vipType.
     */
    private fun onYearlySelected(view: View) {
        view.isSelected = true
        view.findViewById<View>(2131362366)?.isSelected = true
        skuViews?.layoutSkuMonthly?.isSelected = false
        skuViews?.layoutSkuMonthly?.findViewById<View>(2131362366)?.isSelected = true
        val showDiscount = discountDays != 0 && skuViews?.layoutSkuYearly?.isSelected == true && run {
            val targetDetails = if (vipType == 1) freeTrialYearDetails else yearDetails
            val productId = targetDetails?.productId
            targetDetails != null && productId != null && productId.contains("_${discountDays}s")
        }
        binding.ivSale.visibility = if (showDiscount) View.VISIBLE else View.GONE
        binding.tvSale.text = if (showDiscount) discountDays.toString() else ""
    }

    /**
     * Null details, meaning the plan was not loaded, only show a toast. Otherwise the billing flow
     * is launched with the root-plus-suffix tag. Nothing happens while the fragment has no
     * activity.
     */
    private fun purchase(details: PayDetails?) {
        if (details == null) {
            ToastUtils.show(safeContext, 2131886893)
            return
        }
        activity?.let { activityRef: FragmentActivity ->
            BillingManager.getInstance().launchBillingFlow(activityRef, getVipRoot() + discountSuffix, details) { result, purchase ->
                onPurchaseResult(details, result, purchase)
            }
        }
    }

    /**
     * Closes any loading dialog, then passes the result, the tag and the cold-launch flag from the
     * intent to processPurchase. A returned purchase finishes the activity. With no purchase, one
     * specific response code triggers a non-silent SKU reload.
     */
    private fun onPurchaseResult(details: PayDetails, billingResult: BillingResult, purchase: Purchase?) {
        CommonUtil.dismissDialog(loadingDialog)
        val coldLaunch = vipActivity?.intent?.getBooleanExtra("extra_b_cold_launch_pay", false) ?: false
        BillingManager.processPurchase(billingResult, purchase, details, getVipRoot() + discountSuffix, coldLaunch)
        when {
            purchase == null -> {
                if (billingResult.responseCode == 4) {
                    loadSkuDetails(false)
                }
            }
            else -> vipActivity?.finish()
        }
    }

    /**
     * Throttled. A user who already passed the VIP check is sent to the main activity instead of
     * paying. If the activity is already gone, the code falls through to startPay.
     */
    private fun handlePlanClick(type: Int) {
        if (CommonUtil.isThrottled()) return
        val store = DataStore2
        if (store.isVipCheckPassed) {
            val activity = vipActivity
            if (activity != null && !isActivityDestroyed(activity)) {
                vipActivity?.finish()
                val intent = Intent()
                intent.component = ComponentName(store.applicationInstance, ActivityNames.appMainActivity)
                startActivity(intent)
                return
            }
        }
        startPay(type)
    }

    /**
     * Posts the timeout check first and then marks loading, so the check sees the flag. The query
     * covers all known product ids plus, when a discount is set, discounted variants. Each variant
     * replaces appId with rpdPrefix and appends "_<days>s", for example "_30s" for 30 days.
     */
    private fun loadSkuDetails(silent: Boolean) {
        ThreadUtils.postDelayed({ showTimeoutDialog(silent) }, 1000L)
        isLoading.set(true)
        val billingManager = BillingManager.getInstance()
        val skuIds = getRepository().getAllProductIds().toMutableList()
        if (discountDays != 0) {
            val marker = SkuDetailsUtil.appId
            skuIds.add(SkuDetailsUtil.getMonthProductId(context).replace(marker, SkuDetailsUtil.rpdPrefix) + "_${discountDays}s")
            skuIds.add(SkuDetailsUtil.getWeeklySku(context).replace(SkuDetailsUtil.appId, SkuDetailsUtil.rpdPrefix) + "_${discountDays}s")
            skuIds.add(SkuDetailsUtil.getYearProductId(context).replace(SkuDetailsUtil.appId, SkuDetailsUtil.rpdPrefix) + "_${discountDays}s")
            skuIds.add(SkuDetailsUtil.getQuarterProductId().replace(SkuDetailsUtil.appId, SkuDetailsUtil.rpdPrefix) + "_${discountDays}s")
            skuIds.add(SkuDetailsUtil.getYearDay3BaseSku(context).replace(SkuDetailsUtil.appId, SkuDetailsUtil.rpdPrefix) + "_${discountDays}s")
            skuIds.add(SkuDetailsUtil.getMonthDay3ProductId(context).replace(SkuDetailsUtil.appId, SkuDetailsUtil.rpdPrefix) + "_${discountDays}s")
            skuIds.add(SkuDetailsUtil.getYearDay3BaseSku(context).replace(SkuDetailsUtil.appId, SkuDetailsUtil.rpdPrefix) + "_${discountDays}s")
        }
        // The listener holds this fragment and the silent flag, so results arrive in
        // onSkuDetailsLoaded and onLoadingFinished.
        billingManager.querySkuList(skuIds, SkuQueryListener(this, silent))
    }

    /**
     * Returns the same tag that purchase passes to the billing flow.
     */
    fun getFullPayTag(): String {
        return getVipRoot() + discountSuffix
    }

    override fun onBillingReady(success: Boolean) {
        // Records the outcome so refreshSkus and onResume can decide whether to query again.
        billingReady = success
    }

    override fun refreshWeeklyPrice() {
        // A cached weekly price that contains a line break is left alone. Otherwise the cached
        // value is shown in the weekly view, if that view exists.
        val pricePwValue = SharedPrefsHelper.getString(safeContext, PayConstants.SP_PAY, "price_weekly", "")
        if (pricePwValue != null && pricePwValue.contains("\n")) return
        bindCachedPrice(skuViews?.tvSkuWeeklyPrice, "price_weekly")
        skuViews?.tvSkuPricePerYear?.let { yearPrice ->
            yearPrice.visibility = if (TextUtils.isEmpty("price_year")) View.GONE else View.VISIBLE
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super<VipPayCallback>.onLoadingChanged(isLoading)
    }

    fun getVipRoot(): String {
        // The root names the entry point and is used in tracking, billing tags and the route to
        // the main activity after VIP.
        return vipActivity?.intent?.getStringExtra("extra_s_vip_root") ?: defaultVipRoot
    }

    fun isSkuLoaded(): Boolean {
        return skuLoaded
    }

    /**
     * Runs before onCreateView, so the flags and discountDays are set before inflateLayout and
     * setupToolbar read them. The view model is scoped to this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isVipPage = true
        forcePage = activity?.intent?.getBooleanExtra("extra_b_force_page", false) ?: false
        viewModel = ViewModelProvider(this).get(VipViewModel::class.java)
        discountDays = ConfigManager.getInstance().getInt("i_gmp_discount", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class receives the root right after inflation.
        return inflateLayout(inflater, container, savedInstanceState).also {
            super.onRootViewCreated(it)
        }
    }

    /**
     * Unregistering stops VIP and loading key callbacks on a dead fragment. Dismissing the dialog
     * avoids leaving a window attached to the finishing activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        DataStore2.removeListener(this)
        CommonUtil.dismissDialog(loadingDialog)
    }

    override fun onPause() {
        super.onPause()
        isPageResumed = false
    }

    override fun onResume() {
        super.onResume()
        isPageResumed = true
        // Only an explicit billing failure triggers a silent requery on resume. A null state, not
        // yet reported, does not.
        if (billingReady == false) {
            loadSkuDetails(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The query starts before registering for key changes, and it skips users who already
        // passed the VIP check.
        refreshSkus()
        DataStore2.addListener(this)
    }

    /**
     * "key_show_loading" shows or hides the shared loading dialog. A VIP status change reroutes
     * the user to the launch target, passing along the vip root, unless it comes while this page's
     * purchase is being verified (loading shown): that purchase goes on to the pay result page.
     */
    override fun onKeyChanged(key: String) {
        if (key == "key_show_loading") {
            if (DataStore2.showLoading) {
                // Each "show" builds a new dialog and replaces the stored reference without
                // dismissing an earlier one.
                loadingDialog = dialogs.buildDialog(activity, safeContext.getString(2131887195), false, null)
                return
            }
            loadingDialog?.dismiss()
        } else if (key == PrefKeys.getVipStatusKey()) {
            val store = DataStore2
            // A VIP change that arrives while loading is shown is ignored here.
            if (store.isVipCheckPassed && !store.showLoading) {
                val activity = vipActivity
                if (activity != null && !isActivityDestroyed(activity)) {
                    val componentName = ComponentName(store.applicationInstance, ActivityNames.appMainActivity)
                    Intent().apply {
                        component = componentName
                        putExtra("extra_s_vip_root", getVipRoot())
                    }.also(::startActivity)
                    // After starting the main activity with the vip root, the host finishes every
                    // page apart from that target.
                    vipActivity?.let { current ->
                        current.finishAllPage(componentName)
                    }
                }
            }
        }
    }

    override fun isActivityGone(): Boolean {
        // Returns true when there is no activity or it is finishing, and false only for an
        // attached, live activity.
        return activity?.let { activity -> !activity.isFinishing } != true
    }

    override fun onBillingResponse(response: Int) {
        // Response codes are forwarded only while attached, because handling needs the activity.
        val activity = activity
        if (activity != null) {
            viewModel.handleResponseCode(activity, response)
        }
    }

    /**
     * Binds every plan's price and stores its details. It also works out one sale-badge flag: any
     * currently selected card whose details carry the discount suffix turns it on. The badge, the
     * free-trial texts and the promotion prices are updated at the end.
     */
    override fun onSkuDetailsLoaded(tempSkuDetailsList: List<PayDetails>) {
        skuLoaded = tempSkuDetailsList.isNotEmpty()
        var showDiscount: Boolean
        weeklyDetails = bindSkuPrice(tempSkuDetailsList, 2, 2131886706, "price_weekly", skuViews?.tvSkuWeeklyPrice)
        // Monthly details are bound only when vipType is above 1, and otherwise showDiscount
        // starts false.
        if (vipType > 1) {
            monthDetails = bindSkuPrice(tempSkuDetailsList, 1, 2131886705, "price_month", skuViews?.tvSkuPriceMonth)
            val productId = monthDetails?.productId
            showDiscount = discountDays != 0 && vipType != 1 && skuViews?.layoutSkuMonthly?.isSelected == true &&
                monthDetails != null && productId != null && productId.contains("_${discountDays}s")
        } else {
            showDiscount = false
        }
        quarterlyDetails = bindSkuPrice(tempSkuDetailsList, 7, 0, "price_quarterly", skuViews?.tvSkuPriceQuarterly)
        yearDetails = bindSkuPrice(tempSkuDetailsList, 3, 2131886707, "price_year", skuViews?.tvSkuPricePerYear)
        if (discountDays != 0 && vipType != 1 && skuViews?.layoutSkuYearly?.isSelected == true) {
            val productId = yearDetails?.productId
            if (productId != null && productId.contains("_${discountDays}s")) {
                showDiscount = true
            }
        }
        // The yearly price view is hidden whenever no yearly details were found.
        skuViews?.tvSkuPricePerYear?.visibility = if (yearDetails != null) View.VISIBLE else View.GONE
        if (vipType == 1) {
            // Free-trial mode binds plan types 5 and 6 into the same month and year price views
            // the normal plans use. Both cache under "price_free", so the yearly value is the one
            // left stored.
            freeTrialMonthDetails = bindSkuPrice(tempSkuDetailsList, 5, 2131886795, "price_free", skuViews?.tvSkuPriceMonth)
            if (discountDays != 0 && skuViews?.layoutSkuMonthly?.isSelected == true) {
                val productId = freeTrialMonthDetails?.productId
                if (productId != null && productId.contains("_${discountDays}s")) {
                    showDiscount = true
                }
            }
            val freeTrialMonthPrice = getRepository().findDetailsByType(tempSkuDetailsList, 5, safeContext, ConfigManager.getInstance().getInt("i_gmp_discount", 0))
            // The trial description uses the free-trial month price. A missing price passes null
            // into the template.
            rootView.findViewById<TextView>(2131363794)?.text =
                ResourceUtils.getFormattedString(safeContext, 2131886328, freeTrialMonthPrice?.formattedPrice)
            freeTrialYearDetails = bindSkuPrice(tempSkuDetailsList, 6, 2131886796, "price_free", skuViews?.tvSkuPricePerYear)
            if (discountDays != 0 && skuViews?.layoutSkuYearly?.isSelected == true) {
                val productId = freeTrialYearDetails?.productId
                if (productId != null && productId.contains("_${discountDays}s")) {
                    showDiscount = true
                }
            }
            skuViews?.tvSkuPriceMonth?.isSelected = true
            skuViews?.tvSkuPricePerYear?.isSelected = true
            val freeTrialYearPrice = getRepository().findDetailsByType(tempSkuDetailsList, 6, safeContext, ConfigManager.getInstance().getInt("i_gmp_discount", 0))
            rootView.findViewById<TextView>(2131363945)?.let { squareMonthPrice ->
                val currency = SkuDetailsUtil.getCurrencySymbol(freeTrialYearPrice)
                val micros = freeTrialYearPrice?.priceMicros ?: 0L
                // yearly price spread over 12 months
                val perMonth = String.format("%.2f", micros / 10000 / 12 / 100.0)
                squareMonthPrice.text = ResourceUtils.getFormattedString(safeContext, 2131886705, currency + perMonth)
            }
        }
        binding.ivSale.visibility = if (showDiscount) View.VISIBLE else View.GONE
        binding.tvSale.text = if (showDiscount) discountDays.toString() else ""
        val price = bonusDetails?.formattedPrice.toString().replace("$", "$")
        val fullText = getString(2131886102, price)
        val spannable = SpannableString(fullText)
        val priceStart = fullText.indexOf(price)
        spannable.setSpan(TextAppearanceSpan(safeContext, 2131952821), priceStart, price.length + priceStart, 17)
        skuViews?.tvFreeTryChargeDesc?.text = spannable
        if (skuViews?.tvFreeTryChargeDesc != null) {
            rootView.findViewById<TextView>(2131363851)?.text = getString(2131886103, price)
        }
        skuViews?.tvFreeTryChargeDesc?.isSelected = true
        // Promotion prices use the free-trial month and year details in free-trial mode and the
        // normal ones otherwise. Weekly and quarterly are passed as they are.
        PromotionBanner.bindPromotionPrices(
            safeContext,
            weeklyDetails,
            if (vipType == 1) freeTrialMonthDetails else monthDetails,
            if (vipType == 1) freeTrialYearDetails else yearDetails,
            tvWeeklyPrice,
            null,
            tvMonthlyPrice,
            tvYearlyPrice,
            skuViews?.tvSkuPricePerMonthInYearSelection,
            tvQuarterlyPrice,
        )
    }

    override fun onLoadingFinished() {
        // Clearing the flag makes the pending timeout check return without showing a dialog.
        isLoading.set(false)
    }

    /**
     * Lets the billing callback reach the same dialog that onKeyChanged and showTimeoutDialog
     * manage.
     */
    override fun getLoadingDialog(): Dialog? {
        return loadingDialog
    }

    companion object {
        /**
         * Without extraEnterVip, the popup must pass the daily limiter for "cold_launch_vip_popup"
         * with a limit argument of 2, and a refused call returns at once. The VIP page only opens
         * for a notification entry or a forced page, with notification taking precedence as the
         * root.
         */
        @JvmOverloads
        fun showColdLaunchVip(
            activity: Activity,
            mockResumeApp: Boolean,
            extraEnterVip: Boolean,
            notificationsConfig: String?,
            forcePage: Boolean = false,
        ) {
            val launchCount: Int
            if (!extraEnterVip) {
                val result = DailyCallLimiter.checkCallAllowed(activity, "cold_launch_vip_popup", 2)
                launchCount = result.second
                if (!result.first) {
                    return
                }
            } else {
                launchCount = 0
            }
            if (extraEnterVip || forcePage) {
                val intent = createVipIntent(activity).putExtra(
                    "extra_s_vip_root",
                    when {
                        extraEnterVip -> "notification"
                        forcePage -> "force_vip"
                        launchCount == 1 -> "cold_launch_VIP_first"
                        launchCount == 2 -> "cold_launch_VIP_first_second"
                        else -> "cold_launch_VIP"
                    },
                )
                if (!forcePage && !extraEnterVip) {
                    Analytics.logEvent(activity, Analytics.EventNames.coldLaunchVipShow())
                    intent.putExtra("extra_b_cold_launch_pay", true)
                }
                // These extras tell the VIP page whether to mock an app resume, that a close
                // control applies, and whether the page is forced. The notification config travels
                // only with notification entries.
                intent.putExtra("mock_resume_app", mockResumeApp)
                intent.putExtra("has_close", true)
                intent.putExtra("extra_b_force_page", forcePage)
                if (extraEnterVip) {
                    intent.putExtra("notifications_config", notificationsConfig)
                }
                activity.startActivity(intent)
                return
            }
        }

        /**
         * Synchronized on the companion so two callers cannot both pass the showing check. A weak
         * reference to the last dialog allows only one visible at a time without holding it alive.
         * The dialog cannot be cancelled by back or an outside tap, so only the close icon or a
         * purchase dismisses it.
         */
        @Synchronized
        fun showVipExpiredDialog(activity: FragmentActivity, onPaySuccessJump: (() -> Unit)? = null, situation: Int?) {
            val previous = VipExpiredManager.dialogRef
            if (previous != null) {
                val shown = previous.get()
                if (shown != null && shown.isShowing) {
                    return
                }
            }
            val result = NoticeDialogUtil.createBindingDialog(activity, 2131558529, isBottom = false)
            val dialogBinding = result.second as? DialogBaseBinding
            val dialog = result.first
            VipExpiredManager.dialogRef = WeakReference(dialog)
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            if (dialogBinding != null) {
                dialogBinding.ivClose.setOnClickListener {
                    dialog?.dismiss()
                    Analytics.logFlowEvent(
                        DataStore2.applicationInstance,
                        Analytics.EventNames.vipExpiredClose(),
                        mapOf("situation" to toDisplayString(situation)),
                        "flow_gv, ",
                    )
                }
                // Yearly starts selected. Each card's click selects it and its check icon and
                // clears the other pair, so exactly one plan stays selected.
                dialogBinding.layoutYearly.isSelected = true
                dialogBinding.ivYearlyCheck.isSelected = true
                dialogBinding.layoutYearly.setOnClickListener {
                    dialogBinding.layoutYearly.isSelected = true
                    dialogBinding.layoutMonthly.isSelected = false
                    dialogBinding.ivYearlyCheck.isSelected = true
                    dialogBinding.ivMonthlyCheck.isSelected = false
                }
                dialogBinding.layoutMonthly.setOnClickListener {
                    dialogBinding.layoutMonthly.isSelected = true
                    dialogBinding.layoutYearly.isSelected = false
                    dialogBinding.ivMonthlyCheck.isSelected = true
                    dialogBinding.ivYearlyCheck.isSelected = false
                }
                // A null purchaseEvents value means the monthly and yearly pair is not loaded yet.
                // The code then loads it, shows a rotating spinner and binds prices on the first
                // emission.
                if (SkuDetailsUtil.getInstance().purchaseEvents.value == null) {
                    SkuQueryManager.getInstance(DataStore2.applicationInstance).loadExpiredSkus(activity)
                    val loadingView = dialogBinding.contentStub.viewStub?.inflate()
                    if (loadingView != null) {
                        val ivLoading = loadingView.findViewById<ImageView>(2131362102)
                        loadingView.findViewById<View>(2131362500).setBackgroundResource(2131231292)
                        ivLoading.setImageResource(2131232362)
                        ivLoading.startAnimation(AnimationUtils.loadAnimation(DataStore2.applicationInstance, R.anim.progress_rotate))
                        // Declared lateinit so the lambda can remove itself. The first emission
                        // unregisters, stops the spinner and either shows a toast for a null pair
                        // or binds the prices.
                        lateinit var observer: Observer<Pair<PayDetails?, PayDetails?>?>
                        observer = Observer { pair ->
                            SkuDetailsUtil.getInstance().purchaseEvents.removeObserver(observer)
                            ivLoading.clearAnimation()
                            loadingView.visibility = View.GONE
                            if (pair == null) {
                                ToastUtils.show(DataStore2.applicationInstance, 2131887217)
                            } else {
                                bindExpiredDialogPrices(dialogBinding)
                            }
                        }
                        SkuDetailsUtil.getInstance().purchaseEvents.observe(activity, observer)
                        // The dismiss listener also removes the observer, so an emission after
                        // close does not touch the dismissed dialog.
                        dialog?.setOnDismissListener {
                            SkuDetailsUtil.getInstance().purchaseEvents.removeObserver(observer)
                        }
                    }
                } else {
                    bindExpiredDialogPrices(dialogBinding)
                }
                dialogBinding.tvPay.setOnClickListener { view: View ->
                    if (!isFastClick(view)) {
                        Analytics.logFlowEvent(
                            DataStore2.applicationInstance,
                            Analytics.EventNames.vipExpiredPay(),
                            mapOf("situation" to toDisplayString(situation)),
                            "flow_gv, ",
                        )
                        if (SkuDetailsUtil.isBillingAvailable()) {
                            val pair = SkuDetailsUtil.getInstance().purchaseEvents.value
                            // The pair's first entry is the monthly details and the second is the
                            // yearly one, chosen by the selected card. A null pair passes null
                            // details to launchPurchase.
                            val details = if (dialogBinding.layoutMonthly.isSelected) pair?.first else pair?.second
                            BillingManager.launchPurchase(activity, details, "vip_expired", { _, purchase ->
                                if (purchase != null && dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                            }, onPaySuccessJump)
                        } else {
                            ToastUtils.show(DataStore2.applicationInstance, 2131886893)
                        }
                    }
                }
            }
            Analytics.logFlowEvent(
                DataStore2.applicationInstance,
                Analytics.EventNames.vipExpiredShow(),
                mapOf("situation" to toDisplayString(situation)),
                "flow_gv, ",
            )
        }

        /**
         * Index positions here are the feature indexes that showFeatureDialog uses with getOrNull,
         * 0 to 5. An index outside that range gets no banner.
         */
        fun buildBannerList(): ArrayList<PremiumBannerData> {
            val list = ArrayList<PremiumBannerData>()
            val context: Context = DataStore2.applicationInstance
            list.add(PremiumBannerData(2131231689, context.getString(2131887198), context.getString(2131886881)))
            list.add(PremiumBannerData(2131231686, context.getString(2131886872), context.getString(2131886088)))
            list.add(PremiumBannerData(2131231699, context.getString(2131886112), context.getString(2131886153)))
            list.add(PremiumBannerData(2131231694, context.getString(2131887590), context.getString(2131887685)))
            list.add(PremiumBannerData(2131231681, context.getString(2131886824), context.getString(2131887706)))
            list.add(PremiumBannerData(2131231688, context.getString(2131887111), context.getString(2131886752)))
            return list
        }

        fun createVipIntent(context: Context): Intent {
            // The activity class comes from ActivityRouter, so callers do not depend on the
            // concrete VIP page.
            return Intent(context, ActivityRouter.getVipActivityClass()).setFlags(65536)
        }

        /**
         * Reads the current detailsEvents value. The sale badge shows the configured discount when
         * the product id contains the suffix, for example "30" for "_30s". The price template is
         * chosen by product id: "subs_w_day", "subs_m_day" and "subs_q_day" each have one, and
         * anything else uses the default.
         */
        private fun bindFeatureDialogPrice(views: FeatureDialogViews) {
            val tvPrice = views.tvPrice
            val price = SkuDetailsUtil.getInstance().detailsEvents.value?.formattedPrice.toString().replace("$", "$")
            val productId = SkuDetailsUtil.getInstance().detailsEvents.value?.productId
            val discount = ConfigManager.getInstance().getInt("i_gmp_discount", 0)
            if (discount != 0 && productId != null && productId.contains("_${discount}s")) {
                views.ivSale?.visibility = View.VISIBLE
                views.tvDiscount?.text = discount.toString()
            } else {
                views.ivSale?.visibility = View.GONE
                views.tvDiscount?.text = ""
            }
            val text = DataStore2.applicationInstance.getString(
                when {
                    productId != null && productId.contains("subs_w_day") -> 2131886101
                    productId != null && productId.contains("subs_m_day") -> 2131886098
                    productId != null && productId.contains("subs_q_day") -> 2131886100
                    else -> 2131886103
                },
                price,
            )
            tvPrice?.text = text
        }

        /**
         * Each price is put into one of two templates, chosen by whether its product id contains
         * "subs_m_". A text appearance is applied to the price inside the result. Monthly reads
         * the pair's first entry and yearly the second.
         */
        private fun bindExpiredDialogPrices(dialogBinding: DialogBaseBinding) {
            val tvMonthlyPrice = dialogBinding.tvMonthlyPrice
            val monthlyPrice = SkuDetailsUtil.getInstance().purchaseEvents.value?.first?.formattedPrice.toString().replace("$", "$")
            val monthlyId = SkuDetailsUtil.getInstance().purchaseEvents.value?.first?.productId
            val store = DataStore2
            val monthlyText = store.applicationInstance.getString(
                if (monthlyId != null && monthlyId.contains("subs_m_")) 2131887297 else 2131887298,
                monthlyPrice,
            )
            val monthlySpan = SpannableString(monthlyText)
            val monthlyStart = monthlyText.indexOf(monthlyPrice)
            monthlySpan.setSpan(TextAppearanceSpan(store.applicationInstance, 2131952836), monthlyStart, monthlyPrice.length + monthlyStart, 17)
            tvMonthlyPrice.text = monthlySpan
            val tvYearlyPrice = dialogBinding.tvYearlyPrice
            val yearlyPrice = SkuDetailsUtil.getInstance().purchaseEvents.value?.second?.formattedPrice.toString().replace("$", "$")
            val yearlyId = SkuDetailsUtil.getInstance().purchaseEvents.value?.second?.productId
            val yearlyText = store.applicationInstance.getString(
                if (yearlyId != null && yearlyId.contains("subs_m_")) 2131887297 else 2131887298,
                yearlyPrice,
            )
            val yearlySpan = SpannableString(yearlyText)
            val yearlyStart = yearlyText.indexOf(yearlyPrice)
            yearlySpan.setSpan(TextAppearanceSpan(store.applicationInstance, 2131952836), yearlyStart, yearlyPrice.length + yearlyStart, 17)
            tvYearlyPrice.text = yearlySpan
        }

        private fun reportFeatureDialogDismiss(index: Int, refer: String, payClicked: Boolean?) {
            // Nothing is reported after a pay click. Otherwise false means the close icon
            // ("click") and null means any other dismissal ("back").
            if (payClicked != true) {
                val event = when (index) {
                    2 -> Analytics.EventNames.featureDialogCancel()
                    3 -> Analytics.EventNames.featureDialogCancelStreamServers()
                    4 -> Analytics.EventNames.featureDialogCancelGameServers()
                    else -> Analytics.EventNames.featureDialogCancel()
                }
                val application = DataStore2.applicationInstance
                val details = SkuDetailsUtil.getInstance().detailsEvents.value
                // The SKU id is reported with appId stripped. sku_loaded tells whether the dialog
                // ever had details to show.
                val skuId = details?.productId?.replace(SkuDetailsUtil.appId, "")
                Analytics.logEvent(
                    application,
                    event,
                    mapOf(
                        "sku_id" to safeString(skuId),
                        "cancel_type" to if (payClicked == false) "click" else "back",
                        "refer" to refer,
                        "sku_loaded" to if (SkuDetailsUtil.getInstance().detailsEvents.value != null) "yes" else "no",
                    ),
                )
            }
        }

        /**
         * Builds a bottom dialog that can be cancelled. payClicked records how it closed for the
         * dismiss report. The refer tag comes from forceRefer, or from the index, with "_dl"
         * variants when getYearSubsP has a value.
         */
        fun showFeatureDialog(
            activity: FragmentActivity,
            index: Int,
            forceRefer: String? = null,
            onPaySuccessJump: (() -> Unit)? = null,
        ) {
            val result = NoticeDialogUtil.createBindingDialog(activity, 2131558514, isBottom = true)
            val dialogBinding = result.second as? StubFrameDetailBaseBinding
            val views: FeatureDialogViews?
            if (dialogBinding != null) {
                views = FeatureDialogViews()
                views.ivIcon = dialogBinding.ivIcon
                views.tvTitle = dialogBinding.tvTitle
                views.ivClose = dialogBinding.ivClose
                views.loadingStub = dialogBinding.stubProxy
                views.tvPay = dialogBinding.tvPay
                views.tvPrice = dialogBinding.tvPrice
                views.ivSale = dialogBinding.ivSale
                views.tvDiscount = dialogBinding.root.findViewById(R.id.tv_sale)
            } else {
                views = null
            }
            val dialog = result.first
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)
            // null: dismissed by back, false: closed by the close button, true: pay clicked
            var payClicked: Boolean? = null
            if (views != null) {
                // getOrNull keeps an out-of-range index from throwing. The title then falls back
                // to an empty string, and a non-positive icon resource is skipped.
                val banner = buildBannerList().getOrNull(index)
                if (banner != null) {
                    val iconRes = banner.img
                    if (iconRes > 0) {
                        views.ivIcon?.setImageResource(iconRes)
                    }
                }
                views.tvTitle?.text = banner?.title ?: ""
                views.tvDesc?.text = banner?.description ?: ""
                views.tvSubDesc?.text = banner?.description2 ?: ""
                banner?.descriptionIcon?.let { res ->
                    safeCall { views.ivStart?.setImageResource(res) }
                }
                banner?.description2Icon?.let { res ->
                    safeCall { views.ivEnd?.setImageResource(res) }
                }
                views.ivClose?.setOnClickListener {
                    payClicked = false
                    dialog?.dismiss()
                }
                val refer = forceRefer ?: when (index) {
                    1 -> "unlimited_speed"
                    2 -> if (DataStore2.getYearSubsP().isNullOrEmpty()) "worldwide_locations" else "ww_dl"
                    3 -> if (DataStore2.getYearSubsP().isNullOrEmpty()) "stream_servers" else "ss_dl"
                    4 -> if (DataStore2.getYearSubsP().isNullOrEmpty()) "game_servers" else "gs_dl"
                    5 -> "no_ads"
                    else -> "private_browser"
                }
                // Without loaded details, a discounted product query starts and a spinner shows.
                // The self-removing observer binds the price or shows a toast, and dismissal
                // removes it and reports. With details already present, prices bind immediately
                // and only the report is attached.
                if (SkuDetailsUtil.getInstance().detailsEvents.value == null) {
                    SkuQueryManager.getInstance(DataStore2.applicationInstance).queryProductsWithDiscount(activity)
                    val loadingView = views.loadingStub?.viewStub?.inflate()
                    if (loadingView != null) {
                        val ivLoading = loadingView.findViewById<ImageView>(2131362102)
                        loadingView.findViewById<View>(2131362500).setBackgroundResource(2131231292)
                        ivLoading.setImageResource(2131232362)
                        ivLoading.startAnimation(AnimationUtils.loadAnimation(DataStore2.applicationInstance, R.anim.progress_rotate))
                        lateinit var observer: Observer<PayDetails?>
                        observer = Observer { details ->
                            SkuDetailsUtil.getInstance().detailsEvents.removeObserver(observer)
                            ivLoading.clearAnimation()
                            loadingView.visibility = View.GONE
                            if (details == null) {
                                ToastUtils.show(DataStore2.applicationInstance, 2131887217)
                            } else {
                                bindFeatureDialogPrice(views)
                            }
                        }
                        SkuDetailsUtil.getInstance().detailsEvents.observe(activity, observer)
                        dialog?.setOnDismissListener {
                            SkuDetailsUtil.getInstance().detailsEvents.removeObserver(observer)
                            reportFeatureDialogDismiss(index, refer, payClicked)
                        }
                    }
                } else {
                    bindFeatureDialogPrice(views)
                    dialog?.setOnDismissListener {
                        reportFeatureDialogDismiss(index, refer, payClicked)
                    }
                }
                views.tvPay?.setOnClickListener {
                    // When billing is unavailable, the dialog stays open and shows a toast.
                    // Otherwise it is dismissed and marked paid, a per-feature pay event is logged
                    // and the purchase starts with the refer tag.
                    if (SkuDetailsUtil.isBillingAvailable()) {
                        dialog?.dismiss()
                        payClicked = true
                        val event = when (index) {
                            1 -> Analytics.EventNames.featurePayUnlimitedSpeed()
                            2 -> Analytics.EventNames.featurePayWorldwideLocations()
                            3 -> Analytics.EventNames.featurePayStreamServers()
                            4 -> Analytics.EventNames.featurePayGameServers()
                            5 -> Analytics.EventNames.featurePayNoAds()
                            else -> Analytics.EventNames.featurePayPrivateBrowser()
                        }
                        Analytics.logEvent(DataStore2.applicationInstance, event)
                        BillingManager.launchPurchase(
                            activity,
                            SkuDetailsUtil.getInstance().detailsEvents.value,
                            refer,
                            onPaySuccessJump = onPaySuccessJump,
                        )
                    } else {
                        ToastUtils.show(DataStore2.applicationInstance, 2131886893)
                    }
                }
            }
            // The show event is logged even when the binding cast failed and no views were wired.
            val showEvent = when (index) {
                1 -> Analytics.EventNames.featureShowUnlimitedSpeed()
                2 -> Analytics.EventNames.featureShowWorldwideLocations()
                3 -> Analytics.EventNames.featureShowStreamServers()
                4 -> Analytics.EventNames.featureShowGameServers()
                5 -> Analytics.EventNames.featureShowNoAds()
                else -> Analytics.EventNames.featureShowPrivateBrowser()
            }
            Analytics.logEvent(DataStore2.applicationInstance, showEvent)
        }

        /**
         * A plain holder filled from the dialog binding in showFeatureDialog. The val fields are
         * never assigned there and stay null.
         */
        class FeatureDialogViews {
            var tvDiscount: TextView? = null
            var ivSale: ImageView? = null
            var tvPrice: TextView? = null
            var tvPay: TextView? = null
            var loadingStub: ViewStubProxy? = null
            var ivClose: ImageView? = null
            val tvDesc: TextView? = null
            val tvSubDesc: TextView? = null
            var tvTitle: TextView? = null
            var ivIcon: ImageView? = null
            val ivStart: ImageView? = null
            val ivEnd: ImageView? = null
        }
    }
}
