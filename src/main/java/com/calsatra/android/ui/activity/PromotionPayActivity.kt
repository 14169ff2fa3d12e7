/*
 * Shows a full-screen promotional offer with a countdown and sends the user into a billing
 * purchase for the promotion's one product. onCreate takes the promotion from the view model, sets
 * its expiry if none is set, and builds a CountdownView as the content. updateCardView then starts
 * a product query unless the VIP check has passed or a query has already succeeded. The query puts
 * the matching PayDetails in selectedSkuDetails and fills the price text, and the buy button later
 * hands those details to the billing flow. querySuccess ties these steps together: false makes
 * onResume retry silently, and true stops further queries.
 */
package com.calsatra.android.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.android.billingclient.api.BillingClient
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ShowDialogPath
import com.calsatra.android.R
import com.calsatra.android.account.AccountStore
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.BillingUtils
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.countdown.CountdownView
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.extension.productIdOf
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.promotion2.DialogManager
import com.calsatra.android.promotion2.PurchaseTracker
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.viewmodel3.PromotionStateViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint
class PromotionPayActivity : Hilt_PromotionPayActivity(), View.OnClickListener {
    /**
     * Supplies the promotion to show; onCreate finishes the activity when the first value of
     * promotionResult is null.
     */
    private val viewModel: PromotionStateViewModel by viewModels()
    private val titleRes: Int?
        get() = null

    private lateinit var promotionInfo: PromotionInfo
    private lateinit var exclusiveOfferPopView: CountdownView
    private var priceTextView: TextView? = null

    /**
     * 标记是否查询商品成功
     */
    private var querySuccess: Boolean? = null
    /**
     * Details found by the last successful query; while this is null, a buy tap shows the
     * not-available toast and no billing starts.
     */
    private var selectedSkuDetails: PayDetails? = null
    /**
     * Kept so that showErrorDialog can dismiss the previous error dialog before it opens a new
     * one.
     */
    private var errorDialog: Dialog? = null
    /**
     * Non-silent queries reuse this while it is showing, so repeated queries don't stack loading
     * dialogs.
     */
    private var loadingDialog: Dialog? = null
    private lateinit var skuUtil: SkuDetailsUtil
    private lateinit var pdUtil: DialogManager
    /**
     * Read from the "trigger" intent extra, empty when absent, and sent with the exposure event.
     */
    private lateinit var trigger: String
    private val contentLayoutRes: Int
        get() {
            return 0
        }
    private val menuRes: Int
        get() {
            return 0
        }

    /**
     * Resources for this activity resolve in the US locale; createLocalizedContext also changes
     * the process-wide default locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val applyContext =
            createLocalizedContext(newBase, Locale.US)
        super.attachBaseContext(applyContext)
    }

    /**
     * Both buttons route to this activity's onClick; priceTextView is stored here so query results
     * can write the price into it.
     */
    private fun bindPopViewListeners() {
        priceTextView = exclusiveOfferPopView.priceText
        exclusiveOfferPopView.buyBtn?.setOnClickListener(this)
        exclusiveOfferPopView.closeBottom?.setOnClickListener(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a promotion there is nothing to show, so the activity closes before any content
        // is set.
        val info = viewModel.promotionResult.first
        if (info == null) {
            finish()
            return
        }
        promotionInfo = info
        // An expiry that reads as 0 counts as unset; initExpiredTime fills it in and the view
        // model receives the updated object, so the countdown below starts from the stored time.
        if (promotionInfo.expiredTime.orZero() == 0L) {
            promotionInfo.initExpiredTime()
            viewModel.setPromotion(promotionInfo)
        }
        trigger = intent.getStringExtra("trigger") ?: ""

        exclusiveOfferPopView =
            CountdownView(
                this,
                promotionInfo.expiredTime.orZero(),
                promotionInfo.background,
                promotionInfo.backgroundColor
            )
        // -1 is MATCH_PARENT for both width and height, so the countdown view fills the screen.
        exclusiveOfferPopView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        setContentView(exclusiveOfferPopView)

        hideSystemBars()
        super.forceSetUpInsets()
        skuUtil = SkuDetailsUtil.instance
        pdUtil = DialogManager.getInstance()
        // priceTextView must be bound before updateCardView starts the query whose result writes
        // the price into it.
        bindPopViewListeners()
        updateCardView()
        trackExposure()
    }

    /**
     * Builds nothing when no details are available; otherwise launches billing with the
     * promotion's activity name as oldSku, and the listener handles both failed and completed
     * purchases.
     */
    private fun startPurchase(details: PayDetails?) {
        if (null == details) {
            ToastUtils.showToast(this@PromotionPayActivity, R.string.discount_not_available_now)
            return
        }
        BillingManager.getInstance().launchBillingFlow(
            activity = this,
            oldSku = promotionInfo.activityName.nullToDash(),
            details = details,
            listener = { result, purchase ->
                if (purchase == null) {
                    // An unavailable item triggers a fresh non-silent query, so the shown price
                    // and the stored details are refreshed.
                    if (result.responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                        querySkuList(silent = false)
                    }
                    // Tells the tracker whether this screen was opened from a cold-launch pay
                    // path, as flagged by the intent extra.
                    val fromColdLaunch =
                        intent.getBooleanExtra("extra_b_cold_launch_pay", false)
                    PurchaseTracker.onPurchaseResult(
                        this@PromotionPayActivity,
                        null,
                        details,
                        result,
                        false,
                        fromColdLaunch,
                        promotionInfo.activityName,
                        SkuDetailsUtil.instance.getVipTypeInfo(details.productId).second
                    )
                    // A failed or cancelled purchase leaves the screen open so the user can try
                    // again.
                    return@launchBillingFlow
                }
                AccountStore.saveVipLevel(
                    this@PromotionPayActivity, SkuDetailsUtil.instance.getVipType(purchase.productIdOf())
                )
                DataStore2.setPaySucceeded(true)
                if (TextUtils.equals(purchase.productIdOf(), details.productId)) {
                    // Only a purchase of the promoted product is tracked as a success; a different
                    // purchased product still saves its VIP level and closes the screen.
                    val fromColdLaunch =
                        intent.getBooleanExtra("extra_b_cold_launch_pay", false)
                    PurchaseTracker.onPurchaseResult(
                        this@PromotionPayActivity,
                        purchase,
                        details,
                        result,
                        true,
                        fromColdLaunch,
                        promotionInfo.activityName,
                        SkuDetailsUtil.instance.getVipTypeInfo(details.productId).second
                    )
                    ShowDialogPath.recordPath(this, 4)
                }
                updateCardView()
                finish()
            },
        )
    }

    /**
     * silent suppresses both the loading dialog and the error dialog, as in onResume retries; only
     * the promotion's sku id is queried, and it is also added to the shared productIdSet.
     */
    private fun querySkuList(silent: Boolean) {
        if (LogUtil.isLoggingEnabled()) {
            Log.d("PromotionPayActivity", "querySkuList: ")

        }
        if (!silent) {
            // Builds a loading dialog only when none is showing; its callback dismisses the dialog
            // and closes the activity.
            if (loadingDialog == null || loadingDialog?.isShowing == false) {
                loadingDialog = pdUtil.buildDialog(
                    this,
                    this@PromotionPayActivity.getString(R.string.acquire_product_details),
                    false
                ) {
                    CommonUtil.dismissDialog(loadingDialog)
                    finish()
                }
            }
        }
        SkuDetailsUtil.instance.productIdSet.add(promotionInfo.skuID.nullToDash())
        BillingManager.getInstance().querySkuList(
            skuList = mutableListOf(promotionInfo.skuID.nullToDash()),
            listener = { result, skuDetailsList ->

                val responseCode = result.responseCode
                if (!isFinishing) {
                    // A success code uses the returned list; a failure with a non-empty cached
                    // skuUtil.skuDetailsList falls back to that cache; a failure with an empty
                    // cache marks the query as failed.
                    var needShowToast = false
                    var queryFail = false
                    // Fall back to the cached details when the result code does not allow using the returned list
                    if (!BillingUtils.isSuccessCode(responseCode)) {
                        if (skuUtil.skuDetailsList.isEmpty()) {
                            queryFail = true
                        } else {
                            needShowToast = true
                        }
                    }
                    if (queryFail) {
                        if (!silent) showErrorDialog(responseCode)
                        // Leaving querySuccess false lets onResume retry the query silently later.
                        querySuccess = false
                        CommonUtil.dismissDialog(loadingDialog)
                        if (LogUtil.isLoggingEnabled()) {
                            LogUtil.logInfo("empty!")
                        }
                    } else {
                        // A success code with a list that lacks the sku still sets querySuccess
                        // true; if findDetailsBySku returns null, the price text is hidden and a
                        // buy tap shows the toast.
                        querySuccess = true
                        selectedSkuDetails = skuUtil.findDetailsBySku(
                            if (needShowToast) skuUtil.skuDetailsList
                            else skuDetailsList, promotionInfo.skuID.nullToDash()
                        )
                        showSkuPrice(selectedSkuDetails, priceTextView)
                        CommonUtil.dismissDialog(loadingDialog)
                    }
                } else {
                    if (LogUtil.isLoggingEnabled()) {
                        LogUtil.logInfo("isFinishing!")
                    }
                }
            },
        )
    }

    /**
     * Lays content out behind the status and navigation bars and makes both bars transparent; it
     * is reapplied on resume and whenever the window regains focus.
     */
    private fun hideSystemBars() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped, so one tap cannot launch the billing flow twice.
        if (CommonUtil.isThrottled()) {
            return
        }
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug(
                "NewPayActivity",
                "v15,1,2023/4/13,onClick,v.id:${v.id}"
            );
        }
        // Buy logs the click and pays with the type from getPayType (3); close logs the close
        // event with the activity name and finishes.
        if (v == exclusiveOfferPopView.buyBtn) {
            trackPayClick()
            toPay(getPayType())
        } else if (v == exclusiveOfferPopView.closeBottom) {
            Analytics.logEvent(
                DataStore2.applicationInstance,
                Analytics.promotionCloseEvent(),
                mutableMapOf(
                    "name" to promotionInfo.activityName.nullToDash(),
                ),
            )
            finish()
        }
    }

    /**
     * skuDescription is a format pattern: if it contains %2$s, it receives originalPrice then
     * price, otherwise price alone. For example, "Was %1$s, now %2$s" with X and Y gives "Was X,
     * now Y". A null description sets the text to null, which shows as empty.
     */
    private fun showSkuPrice(skuDetails: PayDetails?, mTvSku: TextView?) {
        if (null != skuDetails) {
            val price = skuDetails.formattedPrice
            val originalPrice = skuDetails.originalPrice
            runCatchingOrNull {
                val isContainSecondParam = promotionInfo.skuDescription?.contains("%2\$s") ?: false
                if (isContainSecondParam) {
                    mTvSku?.text = promotionInfo.skuDescription?.let {
                        String.format(Locale.US, it, originalPrice, price)
                    }
                } else {
                    mTvSku?.text = promotionInfo.skuDescription?.let {
                        String.format(Locale.US, it, price)
                    }
                }
            }
            mTvSku?.isVisible = true
        } else {
            mTvSku?.isVisible = false
        }
    }

    /**
     * Returns selectedSkuDetails whatever the type.
     */
    private fun selectSkuDetails(type: Int): PayDetails? {
        return if (1 == type) {
            selectedSkuDetails
        } else {
            selectedSkuDetails
        }
    }

    private fun toPay(type: Int) {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug(
                "NewPayActivity",
                "v15,1,2023/4/13,toPay,type:$type"
            );
        }
        val payDetails = selectSkuDetails(type)
        startPurchase(payDetails)
    }

    private fun getPayType(): Int {
        return 3
    }

    private fun trackPayClick() {
        Analytics.logEvent(
            this,
            Analytics.promotionPayClickEvent(),
            mutableMapOf(
                "name" to promotionInfo.activityName.nullToDash(),
            ),
        )
    }

    /**
     * The stored count is incremented before logging, so the first exposure logs count 1 (stored 0
     * becomes 1) and saves 1 for the next showing.
     */
    private fun trackExposure() {
        var count = DataStore2.getPromotionCount().orZero()
        Analytics.logEvent(
            this,
            Analytics.promotionShowEvent(),
            mutableMapOf(
                "name" to promotionInfo.activityName.nullToDash(),
                "count" to ++count,
                "trigger" to trigger,
            ),
        )
        DataStore2.setPromotionCount(count)
    }

    /**
     * Queries only when the VIP check has not passed and no query has succeeded yet, meaning
     * querySuccess is null or false.
     */
    private fun updateCardView() {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("PromotionPayActivity", "updateCardView: mQuerySkuSuccess = ${querySuccess}")

        }
        val vipPassed = DataStore2.isVipCheckPassed()
        if (!vipPassed && querySuccess != true) {
            querySkuList(false)
        }
    }

    /**
     * Copies the configuration rather than changing the context's own; Locale.setDefault affects
     * the whole process, including String.format calls that use the default locale.
     */
    private fun createLocalizedContext(context: Context, locale: Locale): Context {
        val configuration = Configuration(context.resources.configuration)
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    /**
     * BILLING_UNAVAILABLE shows the client-banned notice and every other code shows the
     * network-unavailable notice; the dialog has only a confirm button and can be cancelled.
     */
    private fun showErrorDialog(errCode: Int) {
        errorDialog?.let { CommonUtil.dismissDialog(it) }
        val noticeText: String =
            if (errCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) this@PromotionPayActivity.getString(R.string.notice__client_banned)
            else this@PromotionPayActivity.getString(R.string.notice__network_unavailable)
        errorDialog =
        NoticeDialogUtil.Builder()
            .setTitle(this@PromotionPayActivity.getString(R.string.title__prompt))
            .setContent(noticeText)
            .setLeftButtonGone(true)
            .setRightText(this@PromotionPayActivity.getString(R.string.confirm))
            .show(this)
        errorDialog?.let {
            it.setCancelable(true)
            CommonUtil.showDialog(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Retries silently only after a failed query; null (no result yet) or true does not query
        // again here.
        if (querySuccess == false) querySkuList(
            true
        )
        hideSystemBars()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemBars()
        }
    }

    companion object {
    }
}
