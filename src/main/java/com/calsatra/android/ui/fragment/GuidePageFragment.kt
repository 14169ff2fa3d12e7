/*
 * Runs a swipeable onboarding carousel of up to four pages and a trial-purchase button, and hands
 * control to the host splash screen when the user skips, subscribes or is already VIP. setupViews
 * builds paired image and text pages, drops any that AbTestConfig hides, and logs an analytics
 * event per page shown or clicked. Price loading goes through scheduleLoadingDialog, which queries
 * BillingManager and arms a delayed loading dialog through dialogPending. The fetched SKU lands in
 * selectedSku through onSkuListLoaded, and startPayFlow later reads it to either open the separate
 * VIP pay screen or launch billing directly.
 */
package com.calsatra.android.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.calsatra.android.R
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.databinding.BannerRelativeBinding as ActivityPageGuideBinding
import com.calsatra.android.databinding.ItemGuideBackgroundBinding
import com.calsatra.android.databinding.ItemGuideTextBinding
import com.calsatra.android.util.ActivityUtil
import com.calsatra.android.extension.ClickThrottle as ClickDebouncer
import com.calsatra.android.common.AbTestConfig
import com.galtenor.kxqp.util.LogUtil as AppLog
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.AppContext
import com.calsatra.android.dialog.PDUtil
import com.calsatra.android.tasks.ThreadUtils as MainHandler
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.billing.PayDetails as SkuDetails2
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.guide.GuidePageCallback
import com.calsatra.android.guide.GuidePageView
import com.calsatra.android.viewmodel.GuideViewModel
import com.calsatra.android.vip.VipPayFragment
import java.util.concurrent.atomic.AtomicBoolean

class GuidePageFragment : Fragment(), GuidePageView {

    /**
     * Assigned in onCreateView, so any member that touches it, including btnStartTrial, must run
     * only after the view exists.
     */
    private lateinit var binding: ActivityPageGuideBinding
    private lateinit var viewModel: GuideViewModel
    /**
     * Deferred so PDUtil.create() runs only the first time a loading dialog is needed.
     */
    private val pdUtilLazy: Lazy<PDUtil> = lazy { PDUtil.create() }

    /**
     * Holds the dialog from the last showLoading call, so the delayed check can skip creating a
     * second one while it is still showing.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Set by the view callback; while true, onResume does not start a new price query.
     */
    private var pageVisible = false

    /**
     * True from the moment a SKU query starts until onLoadingFinished clears it; the delayed task
     * shows the loading dialog only if it is still true after the 1000 ms wait.
     */
    private var dialogPending = AtomicBoolean(false)

    /**
     * Year SKU chosen in onSkuListLoaded; stays null until a query returns a match, and
     * launchBilling shows a failure toast while it is null.
     */
    private var selectedSku: SkuDetails2? = null

    /**
     * Index order matches the tags set in setupViews (social 0, stream 1, privacy 2, game 3);
     * buildEventName adds that index to a base code.
     */
    val pageNames = listOf("social", "stream", "privacy", "game")

    private val pdUtil: PDUtil
        get() = pdUtilLazy.value

    /**
     * Looked up with findViewById on every access rather than cached.
     */
    private val btnStartTrial: TextView
        get() = binding.root.findViewById(R.id.btn_start_trial)

    override fun getDialog(): Dialog? {
        return loadingDialog
    }

    override fun setPageVisible(visible: Boolean) {
        pageVisible = visible
    }

    override fun isActivityAlive(): Boolean {
        val act = activity
        return !(act != null && !ActivityUtil.isDestroyed(act))
    }

    override fun onPayStateChanged(state: Int) {
        val act = activity ?: return
        viewModel.handlePayState(act, state)
    }

    /**
     * Picks the year SKU from the loaded list and shows its price; if no SKU matches, showPrice
     * returns early, leaving the footer and the stored price as they were.
     */
    override fun onSkuListLoaded(tempSkuDetailsList: MutableList<SkuDetails2>) {
        val store = SkuDetailsUtil.getInstance()
        selectedSku = store.findDetailsBySku(tempSkuDetailsList, SkuDetailsUtil.getYearDay3BaseSku(AppContext.getApp()))
        showPrice(AppContext.getApp(), selectedSku, "price_free_year", binding.footerText)
    }

    override fun onPayFinished() {
    }

    override fun onLoadingFinished() {
        dialogPending.set(false)
    }

    /**
     * The ViewModel is scoped to this fragment, and the guide-shown event is logged once per
     * fragment creation, not on each view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(GuideViewModel::class.java)
        logAppOpen()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_page_guide, container, false) as ActivityPageGuideBinding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Re-queries prices on every resume unless the page is visible or the new pay page is active;
     * silent is true here, so this path never shows the loading dialog.
     */
    override fun onResume() {
        super.onResume()
        if (pageVisible || AbTestConfig.useNewPayPage()) {
            return
        }
        val act = activity ?: return
        scheduleLoadingDialog(act, true)
    }

    /**
     * Builds the image pager and text pager as two lists in the same page order and prunes both
     * with the same index list, so position n in one matches position n in the other.
     */
    fun setupViews() {
        val config = AbTestConfig
        if (config.useNewPayPage()) {
            binding.contentLayout.visibility = View.VISIBLE
        }

        binding.footerText.text = getString(R.string.start_3_day_free_trial_then_s_year, "$**")
        binding.iconImage.visibility = if (AppContext.isProMode("")) View.GONE else View.VISIBLE
        binding.titleText.visibility = View.GONE

        binding.bannerSecondary.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter_shadow, R.id.tv_guide_skip) {
            finishSplash()
        }

        val dataViewList = ArrayList<View>()
        val adapter = binding.bannerPrimary

        // Reads the tag of the page currently shown by bannerPrimary, so dataViewList must stay in
        // pager order for the logged event to name the right page.
        binding.iconImage.setOnClickListener { view ->
            if (!ClickDebouncer.isFastClick(view)) {
                val pageTag = dataViewList[binding.bannerPrimary.currentItem].getTag(R.id.page_name)
                if (pageTag != null) {
                    val eventName = buildEventName("vpn_left_install_carousel_", 120, pageTag, pageNames)
                    Analytics.logEvent(AppContext.getApp(), eventName)
                }
                finishSplash()
            }
        }

        binding.titleText.setOnClickListener { view ->
            if (!ClickDebouncer.isFastClick(view)) {
                finishSplash()
            }
        }

        // Passes the current page's tag as the source key, or null if it is not a String, which
        // later makes trackInstallCarousel log nothing.
        btnStartTrial.setOnClickListener { view ->
            if (!ClickDebouncer.isFastClick(view)) {
                val pageTag = dataViewList[binding.bannerPrimary.currentItem].getTag(R.id.page_name)
                val act = activity
                if (act != null) {
                    startPayFlow(act, if (pageTag is String) pageTag else null)
                }
            }
        }

        if (config.useNewPayPage()) {
            btnStartTrial.text = getString(R.string.start_free_trial)
        }

        // Index 0 falls into the else branch, giving the social page; indexes 1 to 3 give stream,
        // privacy and game.
        for (i in 0 until 4) {
            val inflater = LayoutInflater.from(activity)
            val backgroundBinding = DataBindingUtil.inflate(inflater, R.layout.item_guide_background, adapter, false) as ItemGuideBackgroundBinding
            when (i) {
                1 -> {
                    backgroundBinding.ivGuide.setImageResource(R.drawable.img_guide_2)
                    backgroundBinding.root.setTag(R.id.page_name, "stream")
                }
                2 -> {
                    backgroundBinding.ivGuide.setImageResource(R.drawable.img_guide_3)
                    backgroundBinding.root.setTag(R.id.page_name, "privacy")
                }
                3 -> {
                    backgroundBinding.ivGuide.setImageResource(R.drawable.img_guide_4)
                    backgroundBinding.root.setTag(R.id.page_name, "game")
                }
                else -> {
                    backgroundBinding.ivGuide.setImageResource(R.drawable.img_guide_1)
                    backgroundBinding.root.setTag(R.id.page_name, "social")
                }
            }

            dataViewList.add(backgroundBinding.root)
        }

        // Page indexes to hide, added from highest to lowest so removals don't shift later ones
        val notDoubleList = ArrayList<Int>()
        if (config.hideGamePage()) {
            notDoubleList.add(3)
        }
        if (config.hidePrivacyPage()) {
            notDoubleList.add(2)
        }
        if (config.hideStreamPage()) {
            notDoubleList.add(1)
        }
        if (config.hideSocialPage()) {
            notDoubleList.add(0)
        }

        // Example: hiding game and social gives [3, 0]; removing 3 and then 0 leaves stream at
        // position 0 and privacy at position 1.
        for (pos in notDoubleList) {
            dataViewList.removeAt(pos)
        }

        adapter.setData(dataViewList)
        adapter.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Logs a show event per selected page; for privacy the code stored is 100 + 2 = 102.
            override fun onPageSelected(position: Int) {
                val pageTag = dataViewList[position].getTag(R.id.page_name)
                if (pageTag != null) {
                    val eventName = buildEventName("vpn_show_install_carousel_", 100, pageTag, pageNames)
                    Analytics.logEvent(AppContext.getApp(), eventName)
                }
            }
        })

        // Built in the same order as dataViewList so the shared index list removes matching pages.
        val textViewList = ArrayList<View>()
        for (i in 0 until 4) {
            val inflater = LayoutInflater.from(activity)
            val textBinding = DataBindingUtil.inflate(inflater, R.layout.item_guide_text, binding.bannerSecondary, false) as ItemGuideTextBinding
            when (i) {
                1 -> {
                    textBinding.tvTitle.text = AppContext.getApp().getString(R.string.break_geographical_barriers)
                    textBinding.tvDesc.text = AppContext.getApp().getString(R.string.enjoy_tiktok_and_netflix_anytime_anywhere)
                }
                2 -> {
                    textBinding.tvTitle.text = AppContext.getApp().getString(R.string.guarding_your_privacy)
                    // In pro mode the privacy page uses a different description string.
                    if (AppContext.isProMode("true to \u6539pro\u7248\u6587\u6848")) {
                        textBinding.tvDesc.text = getString(R.string.keep_your_online_activity_private_even_in_public)
                    } else {
                        textBinding.tvDesc.text = AppContext.getApp().getString(R.string._100_data_security_and_encryption)
                    }
                }
                3 -> {
                    textBinding.tvTitle.text = AppContext.getApp().getString(R.string.connect_globally_anytime)
                    textBinding.tvDesc.text = AppContext.getApp().getString(R.string.discover_global_connection_with_our_reliable_game_servers)
                }
                else -> {
                    textBinding.tvTitle.setText(R.string.social_to_new_heights)
                    textBinding.tvDesc.setText(R.string.explore_facebook_instagram_and)
                }
            }
            textViewList.add(textBinding.root)
        }

        for (pos in notDoubleList) {
            textViewList.removeAt(pos)
        }
        binding.bannerSecondary.setData(textViewList)
        adapter.setBackgroundResource(android.R.color.white)
        if (config.useNewPayPage()) {
            binding.footerText.visibility = View.GONE
        }
    }

    /**
     * Starts a SKU query and, 1000 ms later, shows a loading dialog only if the query has not
     * finished, the activity is alive and silent is false. The callback object receives this
     * fragment and the silent flag.
     */
    private fun scheduleLoadingDialog(activity: Activity, silent: Boolean) {
        MainHandler.postDelayed({
            if (dialogPending.get() && !ActivityUtil.isDestroyed(activity) && !silent) {
                val dialog = loadingDialog
                if (dialog == null || !dialog.isShowing) {
                    // The callback given to showLoading finishes the whole activity, not just this
                    // fragment.
                    loadingDialog = pdUtil.showLoading(activity, activity.getString(R.string.price_loading), false) {
                        activity.finish()
                    }
                }
            }
        }, 1000L)
        // Set after posting, but the delayed task reads it only after the 1000 ms wait, by which
        // point this flag is true unless onLoadingFinished has already cleared it.
        dialogPending.set(true)
        val store = SkuDetailsUtil.getInstance()
        BillingManager.getInstance().querySkuList(SkuDetailsUtil.getSubscriptionSkuIds().toList(), GuidePageCallback(this, silent))
    }

    /**
     * VIP users skip payment and go straight to the splash exit. Others are tracked first, then
     * either sent to the VIP pay screen or taken into billing with the stored SKU.
     */
    private fun startPayFlow(activity: FragmentActivity, sourceKey: String?) {
        if (AppLog.isLoggingEnabled()) {
            AppLog.d("Try3DayPayActivity", "v15,1,2023/4/13,toPay")
        }
        when {
            AppContext.isVip() -> finishSplash()
            else -> {
                trackInstallCarousel(sourceKey)
                val config = AbTestConfig
                if (config.useNewPayPage()) {
                    // Opens the main activity, then the pay screen above it, then finishes the
                    // host, so closing the pay screen returns to the main activity rather than the
                    // guide.
                    startActivity(Intent(getActivity(), ActivityRouter.getAppMainActivityClass()))
                    startActivity(
                        VipPayFragment.createVipIntent(activity)
                            .putExtra("extra_b_cold_launch_pay", true)
                            .putExtra("has_close", true)
                            .putExtra("EXTRA_I_EA_FREE_TRY_TYPE", 1)
                            .putExtra("extra_s_vip_root", "start_free_trial")
                    )
                    getActivity()?.finish()
                } else {
                    // Uses the SKU stored by onSkuListLoaded; if no query has matched yet,
                    // launchBilling only shows a toast.
                    launchBilling(activity, getSelectedSku(), sourceKey)
                }
            }
        }
    }

    /**
     * A null SKU shows a toast and never starts billing. Otherwise the purchase result is
     * processed with a source tag built from sourceKey, which reads "null" in the tag when
     * sourceKey is null.
     */
    private fun launchBilling(activity: FragmentActivity, sku: SkuDetails2?, sourceKey: String?) {
        when (sku) {
            null -> ToastUtils.show(activity, R.string.launch_billing_fail_hint)
            else -> {
                BillingManager.getInstance().launchBillingFlow(activity, null, sku) { result, purchases ->
                    BillingManager.processPurchase(result, purchases, sku, "cold_launch_install_carousel_$sourceKey")
                    // A non-null purchase list leaves the guide. With no purchases, only response
                    // code 4 triggers a new query, and it is not silent, so the loading dialog can
                    // appear.
                    when (purchases) {
                        null -> {
                            // Response code 4: item unavailable
                            if (result.responseCode == 4) {
                                scheduleLoadingDialog(activity, false)
                            }
                        }
                        else -> finishSplash()
                    }
                }
            }
        }
    }

    private fun getSelectedSku(): SkuDetails2? {
        return selectedSku
    }

    /**
     * Does nothing when item is null. Otherwise it saves the formatted price under key in the
     * "pay_config" store and shows it in the footer text.
     */
    private fun showPrice(context: Context, item: SkuDetails2?, key: String, textView: TextView?) {
        val orderBill = item ?: return
        val price = orderBill.formattedPrice
        KeyValueStore.getInstance(context, "pay_config").putString(key, price)
        if (textView != null) {
            textView.text = context.getString(R.string.start_3_day_free_trial_then_s_year, price)
        }
        textView?.visibility = View.VISIBLE
    }

    /**
     * Has no effect unless the host activity is Splash2Activity.
     */
    private fun finishSplash() {
        val act = activity
        if (act is Splash2Activity) {
            act.enterMain()
        }
    }

    /**
     * Logs nothing when sourceKey is null. The new pay page sends the page name as a parameter;
     * otherwise the event carries the SKU id with the package prefix removed, or "-" when no SKU
     * is stored.
     */
    private fun trackInstallCarousel(sourceKey: String?) {
        val sku = getSelectedSku()
        if (sourceKey == null) {
            return
        }

        val eventName: String
        val params: Map<String, String>
        val config = AbTestConfig
        if (config.useNewPayPage()) {
            eventName = Analytics.EventNames.installCarouselClick()
            params = mapOf("carousel_page" to sourceKey)
        } else {
            eventName = buildEventName("vpn_click_install_carousel_", 110, sourceKey, pageNames)
            val skuId = sku?.productId?.replace("com.calsatra.android", "")
            params = mapOf("sku_id" to (skuId ?: "-"))
        }
        Analytics.logEvent(AppContext.getApp(), eventName, params)
    }

    /**
     * Records prefix + sourceKey in the shared eventCodes map with baseCount plus the key's index
     * in names. Example: click on "game" gives code 110 + 3 = 113; a key not in names gives
     * baseCount - 1.
     */
    private fun buildEventName(prefix: String, baseCount: Int, sourceKey: Any, names: List<String>): String {
        val event = prefix + sourceKey
        val index = names.indexOf(sourceKey)
        Analytics.EventNames.eventCodes[event] = baseCount + index
        return event
    }

    private fun logAppOpen() {
        Analytics.logEvent(AppContext.getApp(), Analytics.EventNames.getGuideShownEvent())
    }

}
