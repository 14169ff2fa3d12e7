/*
 * Shows a paid-plan page that offers a trial or base-plan subscription, then starts the billing
 * flow for the plan chosen. The companion `startPage` decides whether to open the page at all,
 * using daily launch counters, install age and flags, and passes what it learns as intent extras.
 * `onCreate` reads those extras in `parseIntent`, binds the layout in `initViews`, and logs the
 * page show. `onResume` asks `BillingManager` for the product list, whose results come back
 * through `onSkuDetailsLoaded`. When the offer experiment is on, `ProductOfferCache` snapshots
 * drive a loading, eligible, ineligible or failed state, guarded by `isSettled` and a 30-second
 * timeout, and that state decides which offer token `launchPurchase` attaches.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.android.app.widget.AutoResizeTextView
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.R
import com.calsatra.android.listener.ChangeListener as VipProductView
import com.calsatra.android.vip.VipPayFragment
import com.calsatra.android.databinding.BaseConstraintLayoutBinding
import com.calsatra.android.purchase.SkuQueryCallback as BillingCallback
import com.calsatra.android.purchase.BillingView as VipProductFetchCallback
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.dg.FreePayViewModel
import com.calsatra.android.viewmodel.BillingViewModel as VipViewModel
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.account.PayConstants
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.ProductOfferCache
import com.calsatra.android.billing2.ProductOfferCache.Snapshot
import com.calsatra.android.billing2.ProductOfferCache.OfferStatus as Status
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.promotion2.DialogManager
import com.calsatra.android.ads3.AdPosition as AdScene
import com.calsatra.android.extension.bubbleEffect
import com.calsatra.android.extension.clearBubbleEffect
import com.calsatra.android.extension.findBasePlanOffer
import com.calsatra.android.extension.findFreeTrialOffer
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.extension.isActivityFinished
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.SessionInfo
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils2.DailyCallLimiter
import com.calsatra.android.ads5.ToastUtils
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registers itself with `DataStore2` in `onCreate` and removes itself in `onDestroy`;
 * `onKeyChanged` is the callback it receives while registered. Clicks on the buy button reach it
 * through `onClick`.
 */
class Try3DayPayActivity : BaseActivity(), View.OnClickListener, VipProductFetchCallback,
    VipProductView {
    private lateinit var viewModel: VipViewModel
    private lateinit var fixSkuViewModel: FreePayViewModel
    /**
     * The plan picked from the latest product list in `onSkuDetailsLoaded`. `currentSku` prefers
     * `fixSkuViewModel.selectedSku` and falls back to this.
     */
    private var skuDetails: PayDetails? = null
    /**
     * Set only in the default (yearly) `skuType` branch, to the first product whose id starts with
     * the one-time prefix.
     */
    private var foreverSku: PayDetails? = null
    /**
     * Written by `onBillingReady`. While it is false, each `onResume` queries the product list
     * again, silently.
     */
    private var skuLoadSuccess = false

    private var mTvSku: TextView? = null
    private var btn_buy_d: TextView? = null
    private var priceContainer: TextView? = null
    private var footerView: ImageView? = null
    private var isCrownFlow = false
    private var launchCount: Int = 0
    private var isExpired = false

    /**
     * Start value and remaining time of the close-button countdown. Only `remainingCountdownMs` is
     * passed to the timer.
     */
    private var defaultCountdownMs: Long = 5000
    /**
     * `onTick` keeps this current, so a timer cancelled in `onPause` restarts in `onResume` with
     * the time left. For example, pausing 2 s into 5000 ms resumes at about 3000 ms.
     */
    private var remainingCountdownMs: Long = 5000
    private var countDownTimer: CountDownTimer? = null

    /**
     * Horizontal bias of the footer image as laid out. `updateTitle(false)` restores it after
     * `updateTitle(true)` centers the footer at 0.5.
     */
    private var defaultBias = 0.5f

    private var isDirected = false

    /**
     * Payment progress dialog. It is built when `key_show_loading` turns on or when a product
     * query is slow, and `getLoadingDialog` returns it.
     */
    private var progressDialog: Dialog? = null

    private var mTvShowPrice: TextView? = null
    private var isMultiLaunchPromo = false
    private var isFirstLaunchPromo = false
    private var showFreeTrialPromo = false
    private var showCountdown = false
    private var isDelayFreeTrial = false
    /**
     * Appended to `refer` in the click, close and billing referrers. Recomputed on every buy
     * click.
     */
    private var referSuffix = ""
    private var isForcePage = false

    private val skuDetailsUtil by lazy { SkuDetailsUtil.getInstance() }
    private val dialogManager by lazy { DialogManager.getInstance() }

    //是否冷启动支付
    private var isColdLaunchPay = false
    /**
     * Assigned on every branch of `parseIntent`, which `onCreate` runs before anything reads it.
     * Reading it earlier throws `UninitializedPropertyAccessException`.
     */
    private lateinit var refer: String
    /**
     * Set to null in `parseIntent`. It is compared with `SOCIAL_SOURCE` and `MEDIA_SOURCE` to
     * choose the referrer and the analytics events.
     */
    private var sourceType: String? = null
    private var views: ViewHolder? = null
    /**
     * True from `showLoadingState` until `dismissOfferLoadingDialog`. It lets `showLoadingDialog`
     * proceed and keeps the slow-query dialog from stacking on the loading dialog.
     */
    private var isLoading = false
    /**
     * The offer loading dialog and its close button. `syncLoadingCloseButton` checks `loadingView`
     * by identity to drop moves scheduled for a dialog that has since been dismissed.
     */
    private var loadingDialog2: Dialog? = null
    private var loadingView: View? = null
    /**
     * Becomes true on the first final offer result, the timeout, or a close during loading. After
     * that, `applySnapshot` ignores snapshots until `retryOfferCheckOnResume` clears the flag.
     */
    private var isSettled = false
    /**
     * True after a FAILED snapshot or the timeout. It makes the next `onResume` re-check or retry
     * the offer.
     */
    private var isFailedResult = false
    /**
     * Chooses between the base-plan token and the free-trial token in `offerTokenFor`.
     * `onSkuDetailsLoaded` and `onFullSkuListLoaded` also use it to re-apply the ineligible
     * layout.
     */
    private var isIneligible = false
    /**
     * The pending 30-second timeout posted on the decor view; null when none is pending.
     */
    private var timeoutRunnable: Runnable? = null
    /**
     * True while a product query started by `requestSkuDetails` is in flight. `onLoadingFinished`
     * clears it, so the delayed slow-query dialog then does nothing.
     */
    private val timeoutHandle = AtomicBoolean(false)
    /**
     * The latest product details carried by a cache snapshot. They supply a price and a product
     * when `currentSku` is null.
     */
    private var snapshotSkuDetails: PayDetails? = null
    /**
     * The unregister function returned by `ProductOfferCache.addListener`. It is invoked and
     * cleared in `onDestroy`.
     */
    private var disposeCallback: (() -> Unit)? = null

    override fun getNavigationBarColorRes(): Int {
        return R.color.windowBackgroundColor
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.windowBackgroundColor
    }

    fun onSkuQueryStart() {
    }

    /**
     * Passes billing response codes to the view model. `showFailHint` reports offer failures
     * through this same path.
     */
    override fun onBillingResponse(responseCode: Int) {
        viewModel.handleResponseCode(this, responseCode)
    }

    /**
     * Works only inside the offer experiment, and only re-applies the ineligible layout. It never
     * changes eligibility.
     */
    fun onFullSkuListLoaded(liveSuccess: Boolean) {
        if (!inOfferExperiment()) {
            return
        }
        LogUtil.log("HT_flow", "full sku list liveSuccess=$liveSuccess ineligibleUi=$isIneligible, eligibility unchanged")
        if (isIneligible) {
            // The posted block checks the finished state and `isIneligible` again, because either
            // can change before the next frame runs it.
            window.decorView.post {
                if (!isActivityFinished(this@Try3DayPayActivity) && isIneligible) {
                    showIneligibleUi()
                }
            }
        }
    }

    /**
     * Records whether billing reported ready; `onResume` reads it.
     */
    override fun onBillingReady(success: Boolean) {
        skuLoadSuccess = success
    }

    /**
     * Gives the whole list to `fixSkuViewModel`, then picks the plan inside `viewModelScope`. That
     * scope runs on the main dispatcher, so views may be touched here.
     */
    override fun onSkuDetailsLoaded(tempSkuDetailsList: List<PayDetails>) {
        hasSkuList = tempSkuDetailsList.isNotEmpty()
        fixSkuViewModel.setSkuList(tempSkuDetailsList)
        viewModel.viewModelScope.launch {
            // `skuType` 2, 3 and 4 use the quarterly, monthly and weekly lookups and price keys;
            // any other value uses the yearly ones. Expired users get the plain plan lookup,
            // others the 3-day variant.
            when (fixSkuViewModel.skuType) {
                2 -> {
                    skuDetails = if (isExpired) skuDetailsUtil.findQuarterDetails(tempSkuDetailsList) else skuDetailsUtil.findQuarterDay3Details(
                        tempSkuDetailsList,
                        this@Try3DayPayActivity
                    )
                    showSkuPrice(currentSku(), "price_quarterly", mTvSku)
                }
                3 -> {
                    skuDetails = if (isExpired) skuDetailsUtil.findMonthDetails(tempSkuDetailsList, this@Try3DayPayActivity) else skuDetailsUtil.findMonthDay3Details(
                        tempSkuDetailsList,
                        this@Try3DayPayActivity
                    )
                    showSkuPrice(
                        currentSku(),
                        "price_free_month",
                        mTvSku
                    )
                }
                4 -> {
                    skuDetails = if (isExpired) skuDetailsUtil.findWeeklyDetails(tempSkuDetailsList, this@Try3DayPayActivity) else skuDetailsUtil.findWeekDay3Details(
                        tempSkuDetailsList,
                        this@Try3DayPayActivity
                    )
                    showSkuPrice(currentSku(), "price_weekly", mTvSku)
                }
                else -> {
                    skuDetails = if (isExpired) skuDetailsUtil.findYearDetails(tempSkuDetailsList, this@Try3DayPayActivity) else skuDetailsUtil.findYearDay3Details(
                        tempSkuDetailsList,
                        this@Try3DayPayActivity
                    )
                    foreverSku = tempSkuDetailsList.find { payDetails ->
                        payDetails.productId.startsWith(SkuDetailsUtil.getOneTimeIdPrefix())
                    }
                    showSkuPrice(
                        currentSku(),
                        "price_free_year",
                        mTvSku
                    )
                }
            }

            // `showSkuPrice` has just made the price text visible. Ineligible users get the unlock
            // text rebuilt with the new price. Inside an unsettled experiment the price views are
            // hidden again until the offer check ends.
            if (isIneligible) {
                showIneligibleUi()
            } else if (inOfferExperiment() && !isSettled) {
                hidePriceViews()
            }
        }
    }

    /**
     * Reported as `sku_loaded` in the close events.
     */
    private var hasSkuList = false
    /**
     * Set by the toolbar close before it calls `onBackPressed`, so the close event records "click"
     * instead of "back". Reset after logging.
     */
    private var isClosedByUser = false

    /**
     * Applies only when a deeplink product id is stored. "crown" becomes "crown_dl",
     * "connected_free_trial" becomes "connected_dl", the first and second cold-launch values
     * become empty, and any other value is kept.
     */
    private fun adjustReferForDeeplink() {
        val productId = DataStore2.getYearSubsP()
        if (productId?.isNotEmpty() == true) {
            when (refer) {
                "crown" -> refer = "crown_dl"
                "connected_free_trial" -> refer = "connected_dl"
                "cold_launch_free_trial_first",
                "cold_launch_free_trial_second" -> refer = ""
            }
        }
    }

    /**
     * The order matters. The view models must exist before `parseIntent` calls
     * `fixSkuViewModel.init`. `initViews` reads the flags that `parseIntent` sets, and
     * `reportPageShow` needs `refer`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(VipViewModel::class.java)
        fixSkuViewModel = ViewModelProvider(this).get(FreePayViewModel::class.java)
        parseIntent()
        initViews()
        reportPageShow()
        DataStore2.addListener(this)
        // Pre-caches an interstitial ad only for users who have not passed the VIP check.
        if (!DataStore2.isVipCheckPassed) {
            SplashAdManager.requestCache(this, AdScene.AD_I_PARALLEL_CACHE.ordinal, "free_trial_page")
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // On the delayed free-trial page, the system back key does nothing. Only the
                // toolbar close, which sets `isClosedByUser` first, gets past this check.
                if (isDelayFreeTrial && !isClosedByUser) {
                    return
                }
                // Strips the package prefix from the product id for analytics; "-" when no plan is
                // known.
                val productId = currentSku()?.productId?.replace("com.calsatra.android", "") ?: "-"
                if (isVipExpired()) {
                    // vip expired
                    Analytics.logEvent(
                        this@Try3DayPayActivity,
                        Analytics.freeTrialExpiredClose,
                        hashMapOf(
                            "" to productId,
                            "" to productId,
                            "cancel_type" to if (isClosedByUser) "click" else "back",
                            "refer" to refer + referSuffix,
                            "sku_loaded" to if (hasSkuList) "yes" else "",
                            "isdirected" to if (isDirectedUser()) "" else "yes"
                        )
                    )
                } else {
                    Analytics.logEvent(
                        this@Try3DayPayActivity,
                        Analytics.freeTrialClose,
                        hashMapOf(
                            "" to productId,
                            "cancel_type" to if (isClosedByUser) "click" else "back",
                            "refer" to refer + referSuffix,
                            "sku_loaded" to if (hasSkuList) "yes" else ""
                        )
                    )
                }
                isClosedByUser = false
                // Marks the paid-plan page as no longer showing. `postValue` delivers the change
                // on the main thread.
                UserInfoRepository.vipPageShowing.postValue(false)
                if (intent.getBooleanExtra("extra_b_force_page", false)) {
                    //强制页面走专属的finish方法
                    this@Try3DayPayActivity.finishAllPage()
                } else {
                    // With this callback disabled, the dispatcher falls through to the activity's
                    // default back handling. Re-enabling it keeps the close logging for later back
                    // presses.
                    isEnabled = false // 临时禁用当前回调，避免循环调用
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true // 恢复回调
                }
            }
        })
    }

    /**
     * True only for users who are not expired while the HT experiment is on. It is read again on
     * each call, so it follows the current experiment state.
     */
    private fun inOfferExperiment(): Boolean {
        return !isExpired && ExperimentManager.isHtEnabled()
    }

    fun isVipExpired(): Boolean {
        return isExpired
    }

    fun isDirectedUser(): Boolean {
        return isDirected
    }

    private fun parseIntent() {
        // 获取传递过来的参数
        sourceType = null
        // The daily launch count that `startPage` passes in; 0 when the launch gate was skipped.
        launchCount = getIntent().getIntExtra("i_count", 0)
        isCrownFlow = getIntent().getBooleanExtra("extra_b_crown", false)

        isExpired = getIntent().getBooleanExtra("is_expired", false)
        if (isExpired) {
            // `startPage` checks this stored flag and stops opening the page once it has been set.
            KeyValueStore.getInstance().putBoolean("b_has_show_expired", true)
        }

        // For example, launch count 2 in group B, not expired, sets the multi-launch promo.
        // `showFreeTrialPromo`, `showCountdown` and `isDelayFreeTrial` then all become true.
        if (launchCount > 1) {
            if (ExperimentManager.isGroupB() || ExperimentManager.isGroupC()) {
                if (isExpired.not()) {
                    isMultiLaunchPromo = true
                }
            }
        }

        // Launch count 1 in group C, not expired, sets only the first-launch promo. The styled
        // button appears, with no countdown and no back-key block.
        if (launchCount == 1 && ExperimentManager.isGroupC()) {
            if (isExpired.not()) {
                isFirstLaunchPromo = true
            }
        }

        showFreeTrialPromo = isMultiLaunchPromo || isFirstLaunchPromo
        showCountdown = isMultiLaunchPromo
        isDelayFreeTrial = isMultiLaunchPromo

        // Must run before any read of `skuType`, `discountPercent` or the extra product ids.
        fixSkuViewModel.init(this, isExpired)

        // A missing directed flag counts as not directed.
        isDirected = DataStore2.directedFlag ?: false
        isForcePage = intent.getBooleanExtra("extra_b_force_page", false)

        isColdLaunchPay =
            getIntent().getBooleanExtra("extra_b_cold_launch_pay", false)
        val referrerFromIntent =
            getIntent().getStringExtra("extra_s_vip_root")
        // produce referrer
        if (isExpired.not() && isDelayFreeTrial) {
            refer = "delay_freetrial"
        } else if (isExpired && referrerFromIntent != "notification") {
            refer = "expired"
        } else if (referrerFromIntent != null) {
            refer = referrerFromIntent
        } else {
            initRefer()
        }
        adjustReferForDeeplink()
    }

    /**
     * Force and crown pages get an empty referrer. Other pages use the launch count: 1 gives
     * "_first", 2 gives "_second", and any other count gives the plain cold-launch value. A media
     * or social `sourceType` then overrides the result.
     */
    private fun initRefer() {
        refer = if (isForcePage) {
            ""
        } else if (isCrownFlow) {
            ""
        } else {
            when (launchCount) {
                1 -> "cold_launch_free_trial_first"
                2 -> "cold_launch_free_trial_second"
                else -> "cold_launch_free_trial"
            }
        }
        if (sourceType == MEDIA_SOURCE) {
            refer = "cold_launch_free_trial_media"
        } else if (sourceType == SOCIAL_SOURCE) {
            refer = when (launchCount) {
                1 -> "cold_launch_free_trial_social_first"
                2 -> "cold_launch_free_trial_social_second"
                else -> "cold_launch_free_trial_social"
            }
        }
    }

    private fun initViews() {
        // The cast throws `ClassCastException` if the inflated binding is not a
        // `BaseConstraintLayoutBinding`.
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.layout_3_day_free_pay)
        val realBinding = binding as BaseConstraintLayoutBinding
        views = ViewHolder(
            realBinding.tvSale,
            realBinding.tvSaleHj1,
            realBinding.ivSale,
            realBinding.tvStartFreeTrial,
            realBinding.clFreeTrialBtn,
            realBinding.tvContinueWithBasePlan,
            realBinding.tvPrice,
            realBinding.tvCanUseFreeVersionTips,
            realBinding.tvFreeTrailTitle,
            realBinding.root.findViewById(R.id.stub_free_pay_bottom_base_fx23)
        )
        // The footer is shown, kept for `updateTitle`, and its starting bias saved as
        // `defaultBias`.
        realBinding.root.findViewById<ImageView>(R.id.iv_down_line_fx3).visibility = View.VISIBLE
        footerView = realBinding.root.findViewById<ImageView>(R.id.iv_down_line_fx3)
        defaultBias = (realBinding.root.findViewById<ImageView>(R.id.iv_down_line_fx3).layoutParams as ConstraintLayout.LayoutParams).horizontalBias
        views?.getFreeTrialTitle()
            ?.setText(if (isExpired) R.string.msg_buy_vip else R.string.buy_day_sub_hint_new)

        views?.getBottomBaseLayout()?.isVisible = true

        // The bubble effect is removed again in `onDestroy`.
        if (showFreeTrialPromo) {
            views?.getFreeTrialButton()?.let {
                it.bubbleEffect(it.resources.getDimension(R.dimen.free_trial_input_radius))
            }
        }

        // Shown only on the force page. Its click logs an event and closes the page without
        // buying.
        views?.getContinueBasePlanText()?.visibility = if (isForcePage) View.VISIBLE else View.GONE
        views?.getContinueBasePlanText()?.setOnClickListener {
            // `isFastClick` drops repeated taps.
            if (it.isFastClick()) {
                return@setOnClickListener
            }
            Analytics.logEvent(
                DataStore2.application(), Analytics.forcePageContinueClick,
                hashMapOf(
                    "age" to DataStore2.userAge,
                    "launch_time" to DailyCallLimiter.getTodayCallCount(DataStore2.application(), "cold_launch_try_3day_pop")
                )
            )
            finish()
        }

        // These cached views are the ones that the price, loading and eligibility methods show,
        // hide and relabel.
        btn_buy_d = views?.getStartFreeTrialText()
        priceContainer = realBinding.root.findViewById(R.id.tv_price_tip)
        mTvShowPrice = realBinding.root.findViewById(R.id.tv_show_price)
        mTvSku = views?.getPriceText()

        // Only the experiment path subscribes to the offer cache. Outside it, the page never
        // enters the loading state.
        if (inOfferExperiment()) {
            LogUtil.log("HT_flow", "Try3DayPay enter experiment")
            bindOfferCache()
        } else {
            LogUtil.log("HT_flow", "Try3DayPay skip experiment isExpired=$isExpired${ExperimentManager.isHtEnabled()}")
        }
        // Promo pages get the blue button and equal start and end margins of `unit_20`.
        if (showFreeTrialPromo) {
            btn_buy_d?.setBackgroundResource(R.drawable.custom_button_bg_default_blue)
            (btn_buy_d?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.marginStart = views!!.getStartFreeTrialText().resources.getDimension(R.dimen.unit_20).toInt()
                it.marginEnd = views!!.getStartFreeTrialText().resources.getDimension(R.dimen.unit_20).toInt()
            }
        }

        if (isExpired) {
            btn_buy_d?.setText(R.string.old_pay)
        }
        // Close mode shows the toolbar cancel (subject to the force page and the countdown). The
        // buy button is wired to `onClick` last.
        setupToolbar(true)
        forceSetUpInsets()
        btn_buy_d?.setOnClickListener(this)
    }

    /**
     * Reports the activity as gone once it is finished.
     */
    override fun isActivityGone(): Boolean {
        return isActivityFinished(this@Try3DayPayActivity)
    }

    /**
     * Registers the listener before `ensure`, so a snapshot produced by `ensure` is not missed,
     * then applies any snapshot already cached. The listener ignores callbacks after the activity
     * finishes.
     */
    private fun bindOfferCache() {
        val productId = currentProductId()
        LogUtil.log(
            "HT_flow",
            "bind productId=$productId deeplink=${DataStore2.getYearSubsP()} stored=${DataStore2.getGoogleTrialOffer()}"
        )
        val cache = ProductOfferCache
        disposeCallback = cache.addListener(productId) { snapshot ->
            if (!isActivityFinished(this@Try3DayPayActivity)) {
                applySnapshot(snapshot)
            }
        }
        cache.ensure(productId)
        cache.getSnapshot(productId)?.let {
            applySnapshot(it)
        }
    }

    private fun applySnapshot(snapshot: Snapshot) {
        // Drops snapshots for another product, for example when the deeplink product id changed
        // after subscribing.
        if (snapshot.productId != currentProductId()) {
            LogUtil.log("HT_flow", "snapshot ignore productId=${snapshot.productId} current=${currentProductId()}")
            return
        }
        // Details are kept even from loading snapshots, so a price and a product to buy are
        // available as early as possible.
        snapshot.details?.let {
            snapshotSkuDetails = it
        }
        // While unsettled, a loading snapshot shows the loading state and starts the timeout only
        // if none is pending. Repeated loading snapshots therefore do not push the 30-second
        // deadline back.
        if (snapshot.status == Status.LOADING) {
            LogUtil.log("HT_flow", "snapshot loading settled=$isSettled")
            if (isSettled) {
                return
            }
            showLoadingState()
            if (timeoutRunnable == null) {
                startOfferTimeout()
            }
            return
        }
        // The first final result wins. A late result after the timeout or a user close is ignored.
        if (isSettled) {
            return
        }
        cancelOfferTimeout()
        when (snapshot.status) {
            Status.HAS_OFFER -> {
                LogUtil.log("HT_flow", "snapshot has offer, show eligible")
                showEligibleUi()
                isFailedResult = false
            }
            Status.NO_OFFER -> {
                LogUtil.log("HT_flow", "snapshot no offer, show ineligible")
                showIneligibleUi()
                isFailedResult = false
            }
            // A failure also shows the ineligible layout, so the base plan can still be bought.
            // `isFailedResult` makes the next resume retry.
            Status.FAILED -> {
                LogUtil.log(
                    "HT_flow",
                    "snapshot failed code=${snapshot.responseCode}, show ineligible"
                )
                showIneligibleUi()
                isFailedResult = true
                showFailHint(snapshot.responseCode)
            }
            // The loading case returned earlier; this branch only keeps the enum `when`
            // exhaustive.
            Status.LOADING -> return
        }
        isSettled = true
    }

    /**
     * Removes the pending timeout, if any, and clears the field so `applySnapshot` can start a new
     * one.
     */
    private fun cancelOfferTimeout() {
        timeoutRunnable?.let {
            window.decorView.removeCallbacks(it)
        }
        timeoutRunnable = null
    }

    override fun onPause() {
        super.onPause()
        // Only stops the timer; `remainingCountdownMs` keeps the time left.
        countDownTimer?.cancel()

    }

    override fun onResume() {
        super.onResume()
        // Runs first because it may enter the loading state. The next call then shows that dialog,
        // which `showLoadingDialog` refuses to show before STARTED.
        retryOfferCheckOnResume()
        showLoadingDialog()
        if (!skuLoadSuccess) {
            requestSkuDetails(true)
        }
        // After the countdown has finished, `remainingCountdownMs` is 0. A restart then finishes
        // at once and shows the cancel button again.
        if (showCountdown && !isForcePage) {
            startCountdown()
        }
    }

    override fun onDestroy() {
        // Unregisters from the cache and cancels the timeout, so no snapshot or timeout reaches a
        // destroyed page. It also dismisses the loading dialog before the window goes away.
        disposeCallback?.invoke()
        disposeCallback = null
        cancelOfferTimeout()
        dismissOfferLoadingDialog()
        views?.getFreeTrialButton()?.clearBubbleEffect()
        DataStore2.removeListener(this)
        // Any close of a non-expired page marks the free trial as already shown.
        if (!isExpired && !DataStore2.hadFreeTrial()) {
            DataStore2.setHadFreeTrial(true)
        }
        super.onDestroy()
    }

    /**
     * Reacts only to `key_show_loading`: it builds the payment dialog when the flag turns on and
     * dismisses it when it turns off.
     */
    override fun onKeyChanged(key: String) {
        when (key) {
            "key_show_loading" -> {
                if (DataStore2.showLoading) {
                    progressDialog = dialogManager
                        .buildDialog(
                            this,
                            getActivityContext().getString(R.string.dialog_paying),
                            false,
                            null
                        )
                } else {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    override fun getLoadingDialog(): Dialog? {
        return progressDialog
    }

    /**
     * Clearing the in-flight flag makes the pending `showSlowQueryDialog` return without showing.
     */
    override fun onLoadingFinished() {
        timeoutHandle.set(false)
    }

    /**
     * Does nothing for a null plan. Otherwise it saves the formatted price under `keyPrice` in the
     * pay preferences and writes the per-period text into the given view, which shadows the field
     * of the same name.
     */
    private fun showSkuPrice(
        skuDetails: PayDetails?,
        keyPrice: String,
        mTvSku: TextView?
    ) {
        skuDetails ?: return
        val finalPrice = skuDetails.formattedPrice.replace("$", "$") ?: ""
        SharedPrefsHelper.putString(getActivityContext(), PayConstants.SP_PAY, keyPrice, finalPrice)
        val textVipDesNoTrail = when (fixSkuViewModel.skuType) {
            2 -> {
                if (isExpired) R.string.msg_three_month_price_except_first else R.string.msg_three_month_price
            }

            3 -> {
                if (isExpired) R.string.msg_month_price_except_first else R.string.msg_month_price
            }
            4 -> {
                if (isExpired) R.string.msg_week_price_except_first else R.string.msg_week_price
            }
            else -> {
                if (isExpired) R.string.msg_year_price_except_first else R.string.msg_year_price
            }
        }
        mTvSku?.text = getString(textVipDesNoTrail, finalPrice)
        mTvSku?.visibility = View.VISIBLE

        val productId = skuDetails.productId
        // The discount badge shows only when the stored discount is non-zero and the product id
        // ends with it. For example, discount 30 and "..._30" show "30"; any other id hides the
        // badge.
        val disc = KeyValueStore.getInstance().getInt("i_gmp_discount", 0)
        if (disc != 0 && productId.endsWith("_$disc")) {
            views?.getSaleImage()?.isVisible = true
            views?.getSaleText()?.text = disc.toString()
        } else {
            views?.getSaleImage()?.isVisible = false
            views?.getSaleText()?.text = ""
        }

        views?.let { holder ->
            (holder.getStartFreeTrialText().layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = 0
            }
        }
        views?.getSaleSubText()?.isVisible = false
    }

    /**
     * For example, discount 50, a product id ending "_50" and refer "notification" give suffix
     * "_50%", so billing receives "notification_50%". It must be set before `reportPayClick`,
     * which logs it.
     */
    private fun onBuyClick() {
        if (LogUtil.isDebug()) {
            LogUtil.log("", "")
        }
        val launchDetails = currentSku()
        val promoDays = fixSkuViewModel.discountPercent
        referSuffix = if (
            promoDays != 0 &&
            launchDetails?.productId?.endsWith("_$promoDays") == true &&
            refer == "notification"
        ) {
            "_$promoDays%"
        } else {
            ""
        }

        reportPayClick()

        launchPurchase(launchDetails)
    }

    override fun onClick(view: View) {
        // Drops clicks that `CommonUtil` marks as throttled before any purchase starts.
        if (CommonUtil.isThrottled()) {
            return
        }
        when (view.id) {
            R.id.base_toolbar_menu_container, R.id.tv_start_free_trial -> {
                onBuyClick()
            }

        }
    }

    companion object {
        private const val SOCIAL_SOURCE = "social"
        private const val MEDIA_SOURCE = "media"

        /**
         * Cold-launch entry point: `startPage` with `isHotLaunch` false.
         */
        fun start(
            activity: Activity,
            extraEnterVip: Boolean,
            mockResumeApp: Boolean,
            notificationsConfig: String?,
            needToShowVipExpired: Boolean,
            forcePage: Boolean = false,
            extraEnterFreeTry: Boolean = false,
            fromShowAd: Boolean,
            preStartPage: (() -> Unit)?,
        ) {
            startPage(
                activity,
                extraEnterVip,
                mockResumeApp,
                notificationsConfig,
                needToShowVipExpired,
                forcePage,
                extraEnterFreeTry,
                fromShowAd,
                preStartPage,
                false
            )
        }

        /**
         * Hot-launch entry point. It never passes `extraEnterFreeTry`, so the "notification" root
         * is not set here.
         */
        fun startHotLaunch(
            activity: Activity,
            extraEnterVip: Boolean,
            mockResumeApp: Boolean,
            notificationsConfig: String?,
            needToShowVipExpired: Boolean,
            forcePage: Boolean,
            fromShowAd: Boolean,
            preStartPage: (() -> Unit)?,
        ) {
            startPage(
                activity,
                extraEnterVip,
                mockResumeApp,
                notificationsConfig,
                needToShowVipExpired,
                forcePage,
                fromShowAd = fromShowAd,
                preStartPage = preStartPage,
                isHotLaunch = true
            )
        }

        /**
         * Every return path calls `preStartPage` exactly once, whether or not the page opens. Hot
         * launches are limited to 1 per day under their own key; cold launches use
         * `coldLaunchLimit`.
         */
        fun startPage(
            activity: Activity,
            extraEnterVip: Boolean,
            mockResumeApp: Boolean,
            notificationsConfig: String?,
            needToShowVipExpired: Boolean,
            forcePage: Boolean = false,
            extraEnterFreeTry: Boolean = false,
            fromShowAd: Boolean = false,
            preStartPage: (() -> Unit)? = null,
            isHotLaunch: Boolean = false,
        ) {
            val TAG = if (isHotLaunch) "action_hot_launch_try_3day_pop" else "cold_launch_try_3day_pop"
            val promoDays = if (isHotLaunch) 1 else DailyCallLimiter.coldLaunchLimit()
            // New users are those before `getStartOfDay(installTime, 3)`. The existing comment
            // calls that the first three days.
            val isNewUser = System.currentTimeMillis() < CommonUtil.getStartOfDay(DataStore2.installTime, 3).time // 3天之内算新用户
            // For new users, a hot-launch page also uses up one cold-launch call for the day.
            if (isHotLaunch && isNewUser) {
                // 热启免费页弹窗次数也参与到冷启动的计数里
                DailyCallLimiter.checkCallAllowed(activity, "cold_launch_try_3day_pop", DailyCallLimiter.coldLaunchLimit())
            }
            // For example, a new user who saw the hot-launch page today gets no cold-launch page.
            if (isHotLaunch.not() && isNewUser && DailyCallLimiter.getTodayCallCount(activity, "action_hot_launch_try_3day_pop") > 0) {
                // 互斥：新用户展示过热启界面，就不能显示冷启界面
                preStartPage?.invoke()
                return
            }
            var launchCount = 0
            // Expired and free-try entries skip the daily gate, so `launchCount` stays 0. Debug
            // builds raise the limit to 1000000, so the gate never blocks them.
            if (!needToShowVipExpired && !extraEnterFreeTry) {
                var hasEnoughCount = false
                if (extraEnterVip.not()) {
                    val payLogicType =
                        DailyCallLimiter.checkCallAllowed(
                            activity,
                            TAG,
                            if (DataStore2.isPayPageDebug) 1000000 else promoDays,
                        )
                    // `second` is today's call count and `first` is whether the call was allowed.
                    // When `extraEnterVip` is set, no call is counted and `hasEnoughCount` stays
                    // false.
                    launchCount = payLogicType.second
                    hasEnoughCount = payLogicType.first // 启动次数是否满足条件
                }
                if (!hasEnoughCount && DataStore2.isPayPageDebug.not()) {
                    preStartPage?.invoke()
                    // When the gate blocks a VIP entry, the cold-launch VIP page opens instead.
                    if (extraEnterVip) {
                        VipPayFragment.showColdLaunchVip(
                            activity,
                            mockResumeApp,
                            extraEnterVip,
                            notificationsConfig
                        )
                    }
                    return
                }
            }
            // Once an expired page has been shown, this page never opens again.
            if (KeyValueStore.getInstance().getBoolean("b_has_show_expired", false)) {
                preStartPage?.invoke()
                return
            }

            if (LogUtil.isDebug()) {
                LogUtil.log("", "$launchCount")
            }
            preStartPage?.invoke()
            // The page opens only before `getStartOfDay(installTime, 2)` or from
            // `getStartOfDay(installTime, 3)` on. Inside that window nothing opens, and a first
            // launch only sets `freeTrialPopFlag`.
            if (System.currentTimeMillis() < CommonUtil.getStartOfDay(DataStore2.installTime, 2).time ||
                System.currentTimeMillis() >= CommonUtil.getStartOfDay(DataStore2.installTime, 3).time
            ) {
                val intent = Intent(activity, ActivityRouter.getTry3DayPayActivityClass())
                // Force pages carry neither launch-pay flag.
                if (!forcePage) {
                    intent
                        .putExtra(
                            if (isHotLaunch) "extra_b_hot_launch_pay"
                            else "extra_b_cold_launch_pay", true
                        )
                }
                if (needToShowVipExpired) {
                    intent.putExtra("is_expired", true)
                }
                if (extraEnterFreeTry) {
                    intent.putExtra(
                        "extra_s_vip_root",
                        "notification"
                    )
                }
                // Set after the notification root, so for a hot launch "hot_launch" wins.
                if (isHotLaunch) {
                    intent.putExtra("extra_s_vip_root", "hot_launch")
                }
                intent.putExtra("mock_resume_app", mockResumeApp)
                intent.putExtra("i_count", launchCount)
                intent.putExtra("extra_b_force_page", forcePage)

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity.startActivity(intent)
            } else {
                if (launchCount == 1) {
                    SessionInfo.freeTrialPopFlag.set(true)
                }
            }

        }
    }

    /**
     * Holds the bound views under readable names. Every getter returns a non-null view.
     */
    class ViewHolder(
        tvSale: TextView,
        tvSaleHj1: TextView,
        ivSale: ImageView,
        tvStartFreeTrial: TextView,
        clFreeTrialBtn: View,
        tvContinueWithBasePlan: TextView,
        tvPrice: TextView,
        tvCanUseFreeVersionTips: TextView,
        tvFreeTrailTitle: AutoResizeTextView,
        stubFreePayBottomBaseFx23: ConstraintLayout
    ) {
        private val saleText: TextView = tvSale
        private val saleSubText: TextView = tvSaleHj1
        private val saleImage: ImageView = ivSale
        private val startFreeTrialText: TextView = tvStartFreeTrial
        private val freeTrialButton: View = clFreeTrialBtn
        private val continueBasePlanText: TextView = tvContinueWithBasePlan
        private val priceText: TextView = tvPrice
        private val canUseFreeTipsText: TextView = tvCanUseFreeVersionTips
        private val freeTrialTitle: AutoResizeTextView = tvFreeTrailTitle
        private val bottomBaseLayout: ConstraintLayout = stubFreePayBottomBaseFx23

        fun getFreeTrialButton(): View = freeTrialButton
        fun getSaleImage(): ImageView = saleImage
        fun getBottomBaseLayout(): ConstraintLayout = bottomBaseLayout
        fun getCanUseFreeTipsText(): TextView = canUseFreeTipsText
        fun getContinueBasePlanText(): TextView = continueBasePlanText
        fun getFreeTrialTitle(): AutoResizeTextView = freeTrialTitle
        fun getPriceText(): TextView = priceText
        fun getSaleText(): TextView = saleText
        fun getSaleSubText(): TextView = saleSubText
        fun getStartFreeTrialText(): TextView = startFreeTrialText
    }

    /**
     * Expired users log the expired click with the product id. Force pages log their own click and
     * nothing else. Other pages log a social, media or default click, and only the default event
     * carries `refer` with its suffix.
     */
    private fun reportPayClick() {
        // 埋点 提交
        if (isExpired) {
            val productReportIdx = currentSku()?.productId?.replace("com.calsatra.android", "") ?: ""
            Analytics.logEvent(
                this, Analytics.freeTrialExpiredClick,
                hashMapOf(
                    "" to productReportIdx,
                    "isdirected" to if (isDirected) "" else "yes"
                )
            )
        } else {
            if (intent?.getBooleanExtra(
                    "extra_b_force_page",
                    false
                ) == true
            ) {
                Analytics.logEvent(
                    DataStore2.application(), Analytics.forcePageClick,
                    hashMapOf(
                        "age" to DataStore2.userAge,
                        "launch_time" to DailyCallLimiter.getTodayCallCount(DataStore2.application(), "cold_launch_try_3day_pop")
                    )
                )
                return
            }
            val productReportIdx = currentSku()?.productId?.replace("com.calsatra.android", "") ?: ""
            if (this.sourceType == SOCIAL_SOURCE) {
                Analytics.logEvent(
                    this,
                    Analytics.freeTrialSocialClick,
                    hashMapOf(
                        "" to productReportIdx,
                    )
                )
            } else if (sourceType == MEDIA_SOURCE) {
                Analytics.logEvent(
                    this,
                    Analytics.freeTrialMediaClick,
                    hashMapOf(
                        "" to productReportIdx,
                    )
                )
            } else {
                Analytics.logEvent(
                    this, Analytics.freeTrialClick,
                    hashMapOf(
                        "" to productReportIdx,
                        "refer" to refer + referSuffix
                    )
                )
            }
        }
    }

    /**
     * The first match wins: expired, then force page, then social, then media, then the default
     * show event with `refer`.
     */
    private fun reportPageShow() {
        if (isExpired) {
            Analytics.logEvent(
                this, Analytics.freeTrialExpiredShow,
                hashMapOf("isdirected" to if (isDirected) "" else "yes")
            )
            return
        }
        if (intent.getBooleanExtra("extra_b_force_page", false)) {
            Analytics.logEvent(
                this, Analytics.forcePageShow,
                hashMapOf(
                    "age" to DataStore2.userAge,
                    "launch_time" to DailyCallLimiter.getTodayCallCount(this, "cold_launch_try_3day_pop")
                )
            )
            return
        }
        if (sourceType == SOCIAL_SOURCE) {
            Analytics.logEvent(this, Analytics.freeTrialSocialShow)
            return
        }
        if (sourceType == MEDIA_SOURCE) {
            Analytics.logEvent(this, Analytics.freeTrialMediaShow)
            return
        }
        Analytics.logEvent(this, Analytics.freeTrialShow, hashMapOf("refer" to refer))
    }

    /**
     * Wires the toolbar cancel and sets the visibility of the cancel button and the rect menu
     * container.
     */
    private fun setupToolbar(isClose: Boolean) {
        val toolbar: View = findViewById(com.ironsource.adapters.admob.R.id.toolbar)
        toolbar.findViewById<View>(R.id.base_toolbar_cancel)?.let {
            it.setOnClickListener { view ->
                if (view.isFastClick()) {
                    return@setOnClickListener
                }
                // Closing during an unsettled offer check does not leave the page. It settles the
                // page on the ineligible layout so the base plan can still be bought.
                if (inOfferExperiment() && !isSettled) {
                    closeDuringLoading()
                } else {
                    isClosedByUser = true
                    onBackPressed()
                }
            }
            // The cancel button shows in close mode except on force pages. While the countdown
            // runs it stays hidden until `onFinish` reveals it.
            it.isVisible = isClose && !isForcePage
            if (showCountdown && isClose && !isForcePage) {
                it.visibility = View.GONE
            }
        }
        toolbar.findViewById<View>(R.id.base_toolbar_menu_container_rect)?.let {
            // The rect menu container shows only outside close mode on pages that are not force
            // pages.
            it.isVisible = !(isClose || isForcePage)
        }
    }

    /**
     * Clears eligibility, hides the prices and disables buying until a result arrives, then asks
     * for the loading dialog.
     */
    private fun showLoadingState() {
        isIneligible = false
        hidePriceViews()
        btn_buy_d?.isEnabled = false
        isLoading = true
        showLoadingDialog()
    }

    private fun showLoadingDialog() {
        // The dialog is shown only when loading, not finished, not already shown, and at least
        // STARTED. Otherwise `onResume` tries again.
        if (!isLoading || isActivityFinished(this@Try3DayPayActivity)) {
            return
        }
        if (loadingDialog2?.isShowing == true) {
            return
        }
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED).not()) {
            return
        }

        val root = layoutInflater.inflate(R.layout.dialog_free_pay_loading, null)
        root.findViewById<View>(R.id.loading_icon).startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.dialog_free_pay_loading)
        )
        val closeView = root.findViewById<View>(R.id.btn_close)
        closeView.setOnClickListener {
            if (it.isFastClick()) {
                return@setOnClickListener
            }
            closeDuringLoading()
        }
        val dialog = Dialog(this, R.style.free_pay_loading_dialog)
        dialog.setContentView(root)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The dialog cannot be cancelled, so the back key is sent to the dispatcher on key-up
        // only. Returning true for both key-down and key-up handles one press once.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    onBackPressedDispatcher.onBackPressed()
                }
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A transparent full-screen window, so the close button can line up with the toolbar.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        loadingDialog2 = dialog
        loadingView = closeView
        LogUtil.log("HT_flow", "loading dialog show")
        dialog.show()
        // Runs after `show`, when the close view is attached and can be positioned.
        syncLoadingCloseButton()
    }

    /**
     * Ticks each second only to save the time left. `onFinish` reveals the toolbar cancel and the
     * loading-dialog close together.
     */
    private fun startCountdown() {
        Log.d("", "Try3DayPayActivity,startTimer:timeLeft= $remainingCountdownMs")
        countDownTimer =
            object : CountDownTimer(remainingCountdownMs, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    remainingCountdownMs = millisUntilFinished
                }

                override fun onFinish() {
                    remainingCountdownMs = 0
                    findViewById<View>(com.ironsource.adapters.admob.R.id.toolbar)?.let {
                        it.findViewById<View>(R.id.base_toolbar_cancel)?.let {
                            it.visibility = View.VISIBLE
                        }
                    }
                    syncLoadingCloseButton()
                }
            }.start()
    }

    /**
     * The loading-dialog close mirrors the toolbar cancel's visibility. When the cancel is
     * visible, the close is moved onto it.
     */
    private fun syncLoadingCloseButton() {
        val close = loadingView ?: return
        val cancelButton = findViewById<View>(com.ironsource.adapters.admob.R.id.toolbar)?.findViewById<View>(R.id.base_toolbar_cancel) ?: return
        close.visibility = if (cancelButton.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        if (cancelButton.visibility != View.VISIBLE) {
            return
        }
        // 把加载框的关闭按钮移到标题栏关闭按钮的位置
        close.post {
            cancelButton.post {
                // Skips the move if this dialog was dismissed or replaced in the meantime.
                if (loadingView !== close) {
                    return@post
                }
                val cancelLoc = IntArray(2)
                val closeLoc = IntArray(2)
                cancelButton.getLocationOnScreen(cancelLoc)
                close.getLocationOnScreen(closeLoc)
                close.translationX += (cancelLoc[0] - closeLoc[0]).toFloat()
                close.translationY += (cancelLoc[1] - closeLoc[1]).toFloat()
            }
        }
    }

    /**
     * Ineligible users buy with the base-plan offer token, others with the free-trial token.
     * Either is null when that offer is not found.
     */
    private fun offerTokenFor(details: PayDetails): String? {
        val productDetails = details.productDetails
        return if (isIneligible) {
            findBasePlanOffer(productDetails)?.offerToken
        } else {
            findFreeTrialOffer(productDetails)?.offerToken
        }
    }

    private fun requestSkuDetails(isSilence: Boolean) {
        // Shows a progress dialog if the query is still running one second later, unless the query
        // is silent.
        ThreadUtils.postDelayed({ showSlowQueryDialog(isSilence) }, 1000L)
        timeoutHandle.set(true)
        val billingManager = BillingManager.getInstance()
        // Adds the deeplink, ineligible and recommended product ids to the query and registers
        // each in `productIdSet`.
        val skuList = skuDetailsUtil.getAllProductIds().toMutableList()
        // from deeplink
        if (DataStore2.getYearSubsP()?.isNotEmpty() == true) {
            skuList.add(DataStore2.getYearSubsP() ?: "")
            SkuDetailsUtil.getInstance().productIdSet.add(DataStore2.getYearSubsP().nullToDash())
        } else if (isSilence && launchCount == 1) {
            DataStore2.getDeeplinkCache()?.length
        }
        // add free trial ineligible productId
        if (fixSkuViewModel.ineligibleProductId != null) {
            skuList.add(fixSkuViewModel.ineligibleProductId ?: "")
            SkuDetailsUtil.getInstance().productIdSet.add(fixSkuViewModel.ineligibleProductId.nullToDash())
        }
        // add recommend productId
        if (fixSkuViewModel.recommendProductId != null) {
            skuList.add(fixSkuViewModel.recommendProductId ?: "")
            SkuDetailsUtil.getInstance().productIdSet.add(fixSkuViewModel.recommendProductId.nullToDash())
        }
        // request sku list
        billingManager.querySkuList(
            skuList,
            BillingCallback(this, isSilence)
        )
    }

    /**
     * Every check must pass: query still running, page alive, query not silent, no progress dialog
     * showing, offer not loading. Backing out of the dialog leaves the page.
     */
    private fun showSlowQueryDialog(isSilence: Boolean) {
        if (!timeoutHandle.get()) {
            return
        }
        if (isActivityFinished(this@Try3DayPayActivity)) {
            return
        }
        if (isSilence) {
            return
        }
        if ((progressDialog?.isShowing == true)) {
            return
        }
        if (isLoading) {
            return
        }
        progressDialog = dialogManager.buildDialog(
            this,
            getActivityContext().getString(R.string.dialog_paying),
            false,
        ) {
            onBackPressed()
        }
    }

    /**
     * The view model's selection wins over the plan picked in `onSkuDetailsLoaded`.
     */
    private fun currentSku(): PayDetails? {
        return fixSkuViewModel.selectedSku ?: skuDetails
    }

    /**
     * Returns the part of the title string covered by the first `ForegroundColorSpan` of the
     * compared colour. Returns the whole text when the string is unstyled or has no such span.
     */
    private fun goldTitle(): CharSequence {
        val payNow = getText(R.string.buy_day_sub_hint_new)
        if (payNow !is Spanned) {
            return payNow
        }

        val span = payNow.getSpans(0, payNow.length, ForegroundColorSpan::class.java)
            .firstOrNull { it.foregroundColor == Color.parseColor("") }
            ?: return payNow
        return payNow.subSequence(payNow.getSpanStart(span), payNow.getSpanEnd(span))
    }

    private fun dismissOfferLoadingDialog() {
        // Clears `loadingView` before dismissing, so moves already scheduled by
        // `syncLoadingCloseButton` do nothing.
        isLoading = false
        loadingView = null
        loadingDialog2?.let {
            LogUtil.log("HT_flow", "loading dialog dismiss")
            if (it.isShowing) {
                it.dismiss()
            }
        }
        loadingDialog2 = null
    }

    /**
     * Leaves only the short title, centered. This layout serves both the loading state and the
     * hidden prices of an unsettled experiment.
     */
    private fun hidePriceViews() {
        updateTitle(true)
        priceContainer?.isVisible = false
        mTvSku?.isVisible = false
        views?.getFreeTrialButton()?.isVisible = false
        views?.getCanUseFreeTipsText()?.isVisible = false
        mTvShowPrice?.isVisible = false
    }

    /**
     * Restores the fixed `unit_96` height that `showIneligibleUi` replaced with wrap-content.
     */
    private fun resetBuyButtonHeight() {
        btn_buy_d?.minHeight = 0
        btn_buy_d?.layoutParams?.height = resources.getDimensionPixelSize(R.dimen.unit_96)
        btn_buy_d?.requestLayout()
    }

    /**
     * `goldOnly` shows the coloured title fragment and centers the footer. Otherwise it shows the
     * full hint (kept unchanged for expired users) and restores `defaultBias`.
     */
    private fun updateTitle(goldOnly: Boolean) {
        views?.getFreeTrialTitle()?.let {
            if (goldOnly) {
                it.text = l1Text()
            } else if (isExpired.not()) {
                it.setText(R.string.buy_day_sub_hint_new)
            }

            footerView?.let { footer ->
                (footer.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                    params.horizontalBias = if (goldOnly) 0.5f else defaultBias
                    footer.layoutParams = params
                }
            }
        }
    }

    private fun l1Text(): CharSequence {
        return goldTitle()
    }

    /**
     * Picks the unlock string from `skuType` the same way `showSkuPrice` does, with the yearly
     * text as the default.
     */
    private fun unlockText(price: String): String {
        return getString(
            when (fixSkuViewModel.skuType) {
                2 -> R.string.msg_unlock_for_3month_price
                3 -> R.string.msg_unlock_for_1month_price
                4 -> R.string.msg_unlock_for_week_price
                else -> R.string.msg_unlock_for_1year_price
            },
            price
        )
    }

    /**
     * Shows every price view and a one-line button at fixed height, so the trial offer can be
     * bought.
     */
    private fun showEligibleUi() {
        isIneligible = false
        dismissOfferLoadingDialog()
        btn_buy_d?.isEnabled = true
        updateTitle(false)
        priceContainer?.isVisible = true
        mTvSku?.isVisible = true
        views?.getFreeTrialButton()?.isVisible = true
        views?.getCanUseFreeTipsText()?.isVisible = true
        mTvShowPrice?.isVisible = true
        btn_buy_d?.setText(R.string.no_tip_close_1)
        btn_buy_d?.maxLines = 1
        resetBuyButtonHeight()
    }

    /**
     * Hides the trial price text and asks for a two-line button that grows from `unit_96`. The
     * price comes from the current plan or, if that is null or empty, the snapshot; for example ""
     * then "$9.99" gives the unlock text with "$9.99".
     */
    private fun showIneligibleUi() {
        isIneligible = true
        dismissOfferLoadingDialog()
        btn_buy_d?.isEnabled = true
        updateTitle(true)
        priceContainer?.isVisible = false
        mTvSku?.isVisible = false
        views?.getFreeTrialButton()?.isVisible = true
        views?.getCanUseFreeTipsText()?.isVisible = false
        mTvShowPrice?.isVisible = true
        val priceText = currentSku()?.formattedPrice.takeUnless { it.isNullOrEmpty() }
            ?: snapshotSkuDetails?.formattedPrice.orEmpty()
        btn_buy_d?.text = unlockText(priceText)
        btn_buy_d?.maxLines = 2
        btn_buy_d?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        btn_buy_d?.minHeight = resources.getDimensionPixelSize(R.dimen.unit_96)
        btn_buy_d?.requestLayout()
    }

    /**
     * The deeplink product id when one is stored, otherwise the yearly 3-day base product. Both
     * the offer cache and the snapshot filter use this id.
     */
    private fun currentProductId(): String {
        val deepLink = DataStore2.getYearSubsP()
        return if (deepLink.isNullOrEmpty()) {
            SkuDetailsUtil.getYearDay3BaseSku(this)
        } else {
            deepLink
        }
    }

    private fun showFailHint(responseCode: Int) {
        // Skips the billing error hint when the page is not at least STARTED.
        // `retryOfferCheckOnResume` then retries, since `isFailedResult` stays set.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED).not()) {
            LogUtil.log("HT_flow", "skip fail hint, page not started code=$responseCode")
            return
        }
        LogUtil.log("HT_flow", "show original fail hint code=$responseCode")
        onBillingResponse(responseCode)
    }

    /**
     * Replaces any pending timeout. If no result has arrived after 30000 ms, the page settles as
     * failed and ineligible and shows the hint for code 6.
     */
    private fun startOfferTimeout() {
        cancelOfferTimeout()
        timeoutRunnable = Runnable {
            LogUtil.log("HT_flow", "timeout fired settled=$isSettled")
            if (isSettled || isActivityFinished(this@Try3DayPayActivity)) {
                return@Runnable
            }
            cancelOfferTimeout()
            showIneligibleUi()
            isSettled = true
            isFailedResult = true
            showFailHint(6)
        }
        // The `!!` cannot fail, because the field was assigned on the line above.
        window.decorView.postDelayed(timeoutRunnable!!, 30_000L)
    }

    /**
     * Acts only after a failed result inside the experiment. A cached final result is applied
     * directly, with `isSettled` cleared so it is not ignored; otherwise the view model is reset,
     * the cache retried, and loading and the timeout restarted.
     */
    private fun retryOfferCheckOnResume() {
        if (!inOfferExperiment() || !isFailedResult) {
            return
        }
        val productId = currentProductId()
        val cache = ProductOfferCache
        val snapshot = cache.getSnapshot(productId)
        if (snapshot?.status == Status.HAS_OFFER ||
            snapshot?.status == Status.NO_OFFER
        ) {
            LogUtil.log("HT_flow", "resume apply settled result status=${snapshot.status}")
            isSettled = false
            applySnapshot(snapshot)
            return
        }
        LogUtil.log("HT_flow", "resume retry productId=$productId")
        viewModel.reset()
        isSettled = false
        cache.retry(productId)
        showLoadingState()
        startOfferTimeout()
    }

    /**
     * Ends the wait without leaving the page: ineligible layout, settled, so later snapshots are
     * ignored.
     */
    private fun closeDuringLoading() {
        LogUtil.log("HT_flow", "close during loading, show ineligible")
        cancelOfferTimeout()
        showIneligibleUi()
        isSettled = true
    }

    /**
     * Falls back to the snapshot product and shows a toast when no product is known.
     */
    private fun launchPurchase(d: PayDetails?) {
        val product = d ?: snapshotSkuDetails
        if (product == null) {
            ToastUtils.show(
                getActivityContext(),
                R.string.hint_load_vip_failed
            )
            return
        }
        // Inside the experiment, the matching product carries the offer token in `priceOverride`
        // only for this launch. The callback clears it before processing.
        if (inOfferExperiment() && product.productId == snapshotSkuDetails?.productId) {
            product.priceOverride = offerTokenFor(snapshotSkuDetails ?: product)
            LogUtil.log(
                "HT_flow",
                "launch productId=${product.productId} ineligible=$isIneligible token=${product.priceOverride}"
            )
        }
        BillingManager.getInstance()
            .launchBillingFlow(
                this,
                "${refer}$referSuffix",
                product
            ) { billingResult, purchase ->
                product.priceOverride = null
                BillingManager.processPurchase(
                    billingResult, purchase, product,
                    "${refer}$referSuffix"
                )
                // A purchase that does not complete keeps the page open. Response code 4 triggers
                // a new product query, this time not silent; a completed purchase closes the page.
                if (purchase == null) {
                    if (billingResult.responseCode == 4) {
                        requestSkuDetails(false)
                    }
                    return@launchBillingFlow
                }
                finish()
            }
    }
}
