package com.calsatra.android.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.calsatra.android.R
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.startup3.TaskQueue

/**
 * Manages the "server slow" banner: shows/hides the banner,
 * handles the purchase flow when the user taps the banner,
 * and checks the validity of the banner end time.
 */
class ServerSlowBannerManager(
    private val fragment: Fragment,
    private val rootView: View
) {

    /**
     * Shows the banner if its end time is still valid.
     */
    fun showValidBanner() {
        scheduleBannerCheck(shouldHideIfExpired = false, shouldShowIfValid = true)
    }

    /**
     * Removes the banner if its end time has expired.
     */
    fun hideExpiredBanner() {
        scheduleBannerCheck(shouldHideIfExpired = true, shouldShowIfValid = false)
    }

    /**
     * Common logic: check the banner end time and remove or show the banner.
     * When endTime is 0, the banner is removed;
     * when endTime is still valid (> now), the banner is shown;
     * when endTime has passed, it is reset to 0 and the banner is removed;
     * when endTime is -1, the banner is shown.
     */
    private fun scheduleBannerCheck(shouldHideIfExpired: Boolean, shouldShowIfValid: Boolean) {
        // Reads and writes run on TaskQueue. Every view change is posted back and skipped if the
        // fragment has lost its view by then.
        TaskQueue.execute {
            val endTime = DataStore2.getSlowBannerEndTime()

            // Clear the end time for VIP users
            if (endTime != 0L && DataStore2.isVipCheckPassed()) {
                DataStore2.setSlowBannerEndTime(0L)
            }

            // Re-read after the VIP reset, so a VIP user always falls into the 0 branch. A null
            // end time skips every branch.
            val currentEndTime = DataStore2.getSlowBannerEndTime() ?: return@execute
            val now = System.currentTimeMillis()
            // Branch order matters: the unexpired check must come before the plain "> 0" case,
            // which is left with expired times only. For example, with now = 1000, an end of 1500
            // shows the banner and 900 resets to 0. Negative values other than -1 match no branch.
            when {
                // Explicitly set to 0 → banner has been closed / expired, hide it
                currentEndTime == 0L -> if (shouldHideIfExpired) {
                    ThreadUtils.post {
                        if (fragment.isAdded && fragment.view != null) {
                            removeBanner()
                        }
                    }
                }

                // Positive endTime that has not passed yet → show banner
                currentEndTime > 0L && now < currentEndTime -> if (shouldShowIfValid) {
                    ThreadUtils.post {
                        if (fragment.isAdded && fragment.view != null) {
                            addBanner(false)
                        }
                    }
                }

                // Positive endTime but already expired → auto-dismiss banner
                currentEndTime > 0L -> {
                    // The reset and the "auto" close event happen for both callers, so
                    // showValidBanner also clears an expired end time.
                    DataStore2.setSlowBannerEndTime(0L)
                    Analytics.logEvent(
                        DataStore2.applicationInstance,
                        Analytics.EventNames.slowBannerClose(),
                        mutableMapOf("type" to "auto")
                    )
                    // An expired banner already on screen is only removed when the caller asked to
                    // hide.
                    if (shouldHideIfExpired) {
                        ThreadUtils.post {
                            if (fragment.isAdded && fragment.view != null) {
                                removeBanner()
                            }
                        }
                    }
                }

                // endTime == -1L → show banner
                currentEndTime == -1L -> if (shouldShowIfValid) {
                    ThreadUtils.post {
                        if (fragment.isAdded && fragment.view != null) {
                            addBanner(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflate and add the slow-server banner to the root layout,
     * then wire close button and click-to-purchase behaviour.
     */
    fun addBanner(fromDialog: Boolean = false) {
        val parent: ViewGroup = rootView.findViewById(R.id.layout_content) ?: return
        // At most one banner: if one is present, nothing is inflated and its listeners are not
        // bound twice.
        if (parent.findViewById<View>(R.id.include_server_slow_banner) != null) return

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.include_server_slow_banner, parent, false)
        parent.addView(view)

        bindCloseButton(view, parent)
        setBannerClickListener(view, parent)

        // Only dialog-triggered adds log the show event; scheduled checks pass false.
        if (fromDialog) {
            Analytics.logEvent(
                DataStore2.applicationInstance,
                Analytics.EventNames.slowBannerShow()
            )
        }
    }

    fun removeBanner() {
        val parent: ViewGroup = rootView.findViewById(R.id.layout_content) ?: return
        val view: View = parent.findViewById(R.id.include_server_slow_banner) ?: return
        parent.removeView(view)
    }

    /**
     * Register on the close button (iv_close) inside the banner.
     */
    private fun bindCloseButton(bannerView: View, parent: ViewGroup) {
        val closeButton: ImageView = bannerView.findViewById(R.id.iv_close) ?: return
        closeButton.setOnClickListener { v: View ->
            onCloseClicked(parent, bannerView, v)
        }
    }

    private fun onCloseClicked(parent: ViewGroup, bannerView: View, v: View) {
        // Throttled clicks are ignored. A manual close stores 0, so later checks keep the banner
        // hidden.
        if (ClickThrottle.isFastClick(v)) return
        parent.removeView(bannerView)
        Analytics.logEvent(
            DataStore2.applicationInstance,
            Analytics.EventNames.slowBannerClose(),
            mutableMapOf("type" to "click")
        )
        DataStore2.setSlowBannerEndTime(0L)
    }

    /**
     * Register click-to-purchase on the banner.
     */
    private fun setBannerClickListener(bannerView: View, parent: ViewGroup) {
        bannerView.setOnClickListener { v: View ->
            onBannerClicked(bannerView, parent, v)
        }
    }

    private fun onBannerClicked(bannerView: View, parent: ViewGroup, v: View) {
        if (ClickThrottle.isFastClick(v)) return
        Analytics.logEvent(
            DataStore2.applicationInstance,
            Analytics.EventNames.slowBannerClick()
        )
        launchPurchase(bannerView, parent)
    }

    /**
     * Trigger the billing flow with the current PayDetails
     * from SkuDetailsUtil.
     */
    private fun launchPurchase(bannerView: View, parent: ViewGroup) {
        val activity = fragment.activity ?: return
        if (!SkuDetailsUtil.isBillingAvailable()) {
            ToastUtils.show(DataStore2.applicationInstance, R.string.billing_not_available)
            return
        }
        val skuDetailsUtil = SkuDetailsUtil.getInstance()
        // payDetails may be null and is passed on as is.
        val payDetails = skuDetailsUtil.detailsEvents.value as PayDetails?
        BillingManager.launchPurchase(
            activity = activity,
            details = payDetails,
            refer = "server_slow_banner",
            listener = { result, purchase ->
                onPurchaseResult(parent, bannerView, result, purchase)
            }
        )
    }

    private fun onPurchaseResult(
        parent: ViewGroup,
        bannerView: View,
        result: BillingResult,
        purchase: Purchase?
    ) {
        // Only a non-null purchase clears the end time and removes the banner. The billing result
        // is not consulted.
        if (purchase == null) return
        DataStore2.setSlowBannerEndTime(0L)
        parent.removeView(bannerView)
    }
}
