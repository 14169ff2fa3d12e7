/*
 * Shows a full-screen exclusive-offer popup that sells one subscription plan chosen by PayChannel,
 * fetches its price through BillingManager and launches the Play Billing purchase flow. onCreate
 * binds the popup's price views to the month, year or week fields that match the channel, then
 * queries SKUs. The query callback fills in the prices, saves them to ConfigStore and switches the
 * discount and error views. querySkuSuccess is shared state: false after a failed query makes
 * onResume retry silently. Tapping buy reports analytics and bills the SKU chosen by getPayType; a
 * successful purchase records the order and finishes the activity.
 */
package com.calsatra.android.ui.activity

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.android.billingclient.api.BillingClient
import com.google.firebase.l
import com.landerex.widget.ExclusiveOfferPopView
import com.calsatra.android.AppConfig
import com.calsatra.android.R
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing.ResultCodes
import com.calsatra.android.billing.SkuUtil
import com.calsatra.android.dialog.AlertDialogBuilder
import com.calsatra.android.discount.DiscountCalc
import com.galtenor.kxqp.util.DialogUtil
import com.calsatra.android.pay.PayTracker
import com.calsatra.android.pay.PdUtil
import com.calsatra.android.pay.PriceReporter
import com.calsatra.android.purchase.PurchaseUtil
import com.calsatra.android.record.PayRecorder
import com.calsatra.android.sku.SkuInfo
import com.calsatra.android.store.ConfigStore
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils.Loggers
import com.calsatra.android.utils.PayChannel
import com.calsatra.android.utils.PayStats
import com.calsatra.android.utils.StringFormat
import com.calsatra.android.ads5.ToastUtils as ToastUtil
import kotlin.math.roundToInt

class PopupPayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Has three states: null while no query has answered, true once SKUs are available (fresh or
     * cached), false after a failed query with no cache; only false triggers the retry in
     * onResume.
     */
    private var querySkuSuccess: Boolean? = null
    private var weeklySku: SkuInfo? = null
    private var yearSku: SkuInfo? = null
    private var monthSku: SkuInfo? = null
    private lateinit var pdUtil: PdUtil
    private var loadingDialog: Dialog? = null
    private var queryFailDialog: Dialog? = null
    /**
     * Only the pair of price views for the current channel is bound in bindPriceViews; the others
     * stay null, so writes to them through ?. do nothing.
     */
    private var monthPriceText: TextView? = null
    private var yearPriceText: TextView? = null
    private var weeklyPriceText: TextView? = null
    private lateinit var skuUtil: SkuUtil
    private lateinit var exclusiveOfferPopView: ExclusiveOfferPopView
    private var originalMonthPriceText: TextView? = null
    private var originalYearPriceText: TextView? = null
    private var originalWeeklyPriceText: TextView? = null
    private var discountText1: TextView? = null
    private var discountText: TextView? = null
    private var discountText2: TextView? = null
    /**
     * Returns true if any of the three keys has a saved price, because a later null result never
     * resets the flag. As a side effect it writes each cached price into its view and hides views
     * with no cache.
     */
    private fun hasCachedPrice(): Boolean {
        var hasCached = false
        val monthPriceLoaded = loadPriceText("price_month", monthPriceText)
        if (monthPriceLoaded != null) hasCached = monthPriceLoaded

        val yearPriceLoaded = loadPriceText("price_year", yearPriceText)
        if (yearPriceLoaded != null) hasCached = yearPriceLoaded

        val weeklyPriceLoaded = loadPriceText("price_weekly", weeklyPriceText)
        if (weeklyPriceLoaded != null) hasCached = weeklyPriceLoaded

        return hasCached
    }

    /**
     * Unknown types fall back to the month SKU, so 0 or 4 behave like 1.
     */
    private fun pickPayInfo(payType: Int): SkuInfo? = when (payType) {
        1 -> monthSku
        2 -> weeklySku
        3 -> yearSku
        else -> monthSku
    }

    /**
     * Only month and week are tested; every other channel maps to 3, the year SKU.
     */
    private fun getPayType(): Int = if (PayChannel.isMonth()) 1 else if (PayChannel.isWeek()) 2 else 3


    private fun bindPriceViews() {
        when {
            PayChannel.isMonth() -> {
                monthPriceText = exclusiveOfferPopView.priceText
                originalMonthPriceText = exclusiveOfferPopView.originalPriceText
            }

            // Month is checked before year and year before week, so a channel that matches several
            // checks binds only the first.
            PayChannel.isYear(this) -> {
                yearPriceText = exclusiveOfferPopView.priceText
                originalYearPriceText = exclusiveOfferPopView.originalPriceText
            }

            PayChannel.isWeek() -> {
                weeklyPriceText = exclusiveOfferPopView.priceText
                originalWeeklyPriceText = exclusiveOfferPopView.originalPriceText
            }
        }

        // Assigning flags replaces every existing paint flag, so anti-aliasing must be switched
        // back on right after each strike-through.
        originalMonthPriceText?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        originalMonthPriceText?.paint?.isAntiAlias = true
        originalYearPriceText?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        originalYearPriceText?.paint?.isAntiAlias = true
        originalWeeklyPriceText?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        originalWeeklyPriceText?.paint?.isAntiAlias = true
        // All three discount fields hold the same popup view, and PriceReporter receives it once
        // for each plan.
        discountText = exclusiveOfferPopView.discountText
        discountText1 = exclusiveOfferPopView.discountText
        discountText2 = exclusiveOfferPopView.discountText
        exclusiveOfferPopView.buyBtn?.setOnClickListener(this)
        exclusiveOfferPopView.closeBottom?.setOnClickListener(this)
    }

    private fun launchBilling(sku: SkuInfo?) {
        if (sku == null) {
            ToastUtil.show(mContext, R.string.launch_billing_fail_hint)
        } else {
            // On failure the callback gets a null purchase; on success it gets the purchase and
            // the billing result.
            BillingManager.get().launchFlow(this, sku) { result, purchase ->
                if (purchase == null) {
                    val code = result.responseCode
                    // An unavailable item re-runs the query with the blocking loading dialog, so
                    // stale SKU details are replaced before the next tap.
                    if (code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                        querySkuList(false)

                    }
                    PayTracker.track(
                        mContext,
                        null,
                        sku,
                        result,
                        false,
                        intent.getBooleanExtra("extra_b_cold_launch_pay", false),
                        price = SkuUtil.getInstance().priceOf(sku.skuId()).get() as String
                    )
                } else {
                    // The order is recorded for whatever SKU was bought, even when it differs from
                    // the one requested.
                    PayRecorder.record(mContext, SkuUtil.getInstance().orderOf(PurchaseUtil.firstSku(purchase)))
                    AppConfig.setQuerySkuFlag(true)
                    // Success tracking and stats fire only when the purchased SKU matches the
                    // requested one.
                    if (TextUtils.equals(PurchaseUtil.firstSku(purchase), sku.skuId())) {
                        PayTracker.track(
                            mContext,
                            purchase,
                            sku,
                            result,
                            true,
                            intent.getBooleanExtra("extra_b_cold_launch_pay", false),
                            price = SkuUtil.getInstance().priceOf(sku.skuId()).get() as String
                        )
                        PayStats.record(mContext, 4)
                    }
                    // Runs before finish; after a successful query querySkuSuccess is true, so
                    // this starts no new query unless the last query failed.
                    updateCardView()
                    finish()
                }
            }
        }
    }

    /**
     * When cus is true the query runs silently, with no loading dialog and no failure dialog;
     * onResume uses this for background retries.
     */
    private fun querySkuList(cus: Boolean) {
        if (Loggers.isEnabled()) {
            Log.d("PopupPayActivity", "querySkuList: ")
        }
        if (!cus) {
            // Avoids stacking a second loading dialog when a query is already showing one;
            // cancelling it dismisses the dialog and closes the activity.
            if (loadingDialog == null || !loadingDialog!!.isShowing) {
                loadingDialog = pdUtil.show(
                    this,
                    mContext.getString(R.string.price_loading),
                    false
                ) { DialogUtil.dismissDialog(loadingDialog); finish() }
            }
        }
        BillingManager.get().querySkus(skuUtil.skuIds()) { result, skus ->
            val code = result.responseCode
            // The callback can arrive after the user left; touching views or dialogs then is
            // skipped.
            if (isFinishing) {
                if (Loggers.isEnabled()) {
                    Loggers.log("isFinishing!")
                }
                return@querySkus
            }
            var querySkus = skus
            if (!ResultCodes.isSuccess(code)) {
                // On a failed query the SKUs cached by SkuUtil are used instead, so a network
                // error with a warm cache still counts as success.
                querySkus = skuUtil.cachedSkus
                if (querySkus.isEmpty()) {
                    // The failure dialog appears only on a foreground query and only if no price
                    // from an earlier session could be shown.
                    if (!hasCachedPrice() && !cus) {
                        showQuerySkuFailDialog(code)
                    }
                    querySkuSuccess = false
                    DialogUtil.dismissDialog(loadingDialog)

                    if (Loggers.isEnabled()) {
                        Loggers.log("empty!")
                    }
                    // Passing null shows the fallback discount and disables the buy button.
                    updateDiscountView(null)
                    return@querySkus
                }
            }
            querySkuSuccess = true

            monthSku = skuUtil.toMonthSku(querySkus)
            yearSku = skuUtil.toYearSku(querySkus, this)
            weeklySku = skuUtil.toWeeklySku(querySkus, this)
            // The month SKU alone decides whether the error tip is hidden, whichever channel is
            // active; the button is never re-enabled here.
            updateDiscountView(monthSku)
            // Each bind also saves the price, so hasCachedPrice can show it on the next launch
            // before the query returns.
            bindPriceText(
                monthSku,
                "price_month",
                R.string.dialog_calculate_month_price,
                monthPriceText
            )
            bindPriceText(
                yearSku,
                "price_year",
                R.string.dialog_calculate_year_price,
                yearPriceText
            )
            bindPriceText(
                weeklySku,
                "price_weekly",
                R.string.dialog_calculate_week_price,
                weeklyPriceText
            )
            PriceReporter.report(
                mContext,
                monthSku,
                yearSku,
                weeklySku,
                originalMonthPriceText,
                discountText,
                originalYearPriceText,
                discountText1,
                originalWeeklyPriceText,
                discountText2
            )
            // Dismissed last so the dialog covers the screen until every price view is filled.
            DialogUtil.dismissDialog(loadingDialog)
        }
    }

    // Shows the cached price, if any; returns true when one was found, else null
    private fun loadPriceText(key: String, textView: TextView?): Boolean? =
        ConfigStore.getString(mContext, "pay_config", key, "").takeIf {
            // Reads the same pay_config keys that bindPriceText writes.
            !TextUtils.isEmpty(it)
        }?.let {
            textView?.text = it
            textView?.visibility = View.VISIBLE
            true
        } ?: run {
            textView?.visibility = View.GONE
            null
        }

    private fun bindPriceText(
        sku: SkuInfo?,
        key: String,
        @StringRes formatRes: Int,
        textView: TextView?
    ) {
        if (sku != null) {
            val price = sku.price()
            // Stores the raw price string; the formatted text is only for display.
            ConfigStore.putString(mContext, "pay_config", key, price)
            textView?.text = StringFormat.format(this, formatRes, price)
            textView?.visibility = View.VISIBLE
        } else {
            // A missing SKU hides its price instead of leaving an old cached value visible.
            textView?.visibility = View.GONE
        }
    }

    // Without SKU details, show the default discount and disable buying
    private fun updateDiscountView(sku: SkuInfo?) {
        if (sku == null) {
            // Example: month gives Math.rint(54.5951) = 55.0, shown as 55; week gives 33. Other
            // channels use DiscountCalc. Math.rint rounds exact halves to even, while the
            // reporters use roundToInt, which rounds halves up.
            val discount = when {
                PayChannel.isMonth() -> 54.5951
                PayChannel.isWeek() -> 33.4448
                else -> DiscountCalc.getDiscount(this)
            }
            exclusiveOfferPopView.discountText?.text = StringFormat.format(
                this,
                R.string.discount_percentage2,
                Math.rint(discount).toInt()
            )
            exclusiveOfferPopView.errTipsText?.visibility = View.VISIBLE
            exclusiveOfferPopView.buyBtn?.isEnabled = false
        } else {
            exclusiveOfferPopView.errTipsText?.visibility = View.GONE
        }
    }

    private fun toPay(type: Int) {
        if (Loggers.isEnabled()) {
            Loggers.d("NewPayActivity", "v15,1,2023/4/13,toPay,type:$type")
        }
        launchBilling(pickPayInfo(type))
    }

    private fun reportPayClick() {
        // The discount follows the same rule as updateDiscountView, except that any channel that
        // is not month, year or week reports 0.
        val event = l.a_4.v1()
        val discount = if (PayChannel.isMonth()) {
            54.5951.roundToInt()
        } else if (PayChannel.isYear(this)) {
            DiscountCalc.getDiscount(
                this
            ).roundToInt()
        } else {
            if (PayChannel.isWeek()) 33.4448.roundToInt() else 0
        }
        val fPairs = mapOf(
            "timestamp" to System.currentTimeMillis(),
            "discount" to discount,
            "time_left" to AppConfig.getTimeLeft(this) - System.currentTimeMillis(),
            "SKU_ID" to getSkuId()
        )
        l.L2(this, event, fPairs)
    }

    private fun reportPayShow() {
        // The is_auto flag from the launching intent sets this event apart from the click event.
        val isAuto = intent.getBooleanExtra("extra_b_is_auto", false)
        val event = l.a_4.m1()
        val discount = if (PayChannel.isMonth()) {
            54.5951.roundToInt()
        } else if (PayChannel.isYear(this)) {
            DiscountCalc.getDiscount(this).roundToInt()
        } else {
            if (PayChannel.isWeek()) 33.4448.roundToInt() else 0
        }
        var params = mapOf(
            "timestamp" to System.currentTimeMillis(),
            "is_auto" to isAuto, "discount" to discount,
            "time_left" to AppConfig.getTimeLeft(this) - System.currentTimeMillis(),
            "SKU_ID" to getSkuId()
        )
        l.L2(this, event, params)
    }

    private fun updateCardView() {
        if (Loggers.isEnabled()) {
            Loggers.d("PopupPayActivity", "updateCardView: mQuerySkuSuccess = $querySkuSuccess")
        }
        // A query runs only while the pop is not yet marked as shown and no query has succeeded,
        // so null and false both qualify.
        if (!AppConfig.isPopShown() && querySkuSuccess != true) {
            querySkuList(cus = false)
        }
    }

    private fun showQuerySkuFailDialog(responseCode: Int) {
        // Closes any earlier failure dialog so repeated failures leave only one on screen.
        if (queryFailDialog != null) {
            DialogUtil.dismissDialog(queryFailDialog)
        }
        // BILLING_UNAVAILABLE points the user at the payment setup; any other code, such as a
        // network error, gives the network hint.
        val message = if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
            mContext.getString(R.string.query_sku_fail_hint_check_payment)
        else {
            mContext.getString(R.string.query_sku_fail_hint_check_network)
        }
        val builder = AlertDialogBuilder.Builder()
        builder.setTitle(mContext.getString(R.string.hint))
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton(mContext.getString(R.string.query_sku_fail_hint_check_btn_i_know))
        queryFailDialog = builder.build(this)
        if (queryFailDialog != null) {
            queryFailDialog!!.setCancelable(true)
            DialogUtil.show(queryFailDialog)
        }
    }

    /**
     * No branch handles year, so a yearly channel that matches none of these checks reports "-" as
     * its SKU ID.
     */
    fun getSkuId(): String {
        return if (PayChannel.isMonth()) {
            SkuUtil.resolve(SkuUtil.monthSkuId())
        } else if (PayChannel.isQuarter()) {
            SkuUtil.resolve(SkuUtil.quarterSkuId())
        } else if (PayChannel.isHalfYear(this)) {
            SkuUtil.resolve(SkuUtil.halfYearSkuId())
        } else if (PayChannel.isLifetime(this)) {
            SkuUtil.resolve(SkuUtil.lifetimeSkuId())
        } else if (PayChannel.isWeek()) {
            SkuUtil.resolve(SkuUtil.weekSkuId())
        } else {
            "-"
        }
    }

    override fun onClick(v: View) {
        // Ignores taps that come too quickly, so one tap cannot launch two billing flows.
        if (DialogUtil.isFastClick()) {
            return
        }
        if (Loggers.isEnabled()) {
            Loggers.d("NewPayActivity", "v15,1,2023/4/13,onClick,v.id:" + v.id)
        }
        when (v) {
            // The click is reported before billing starts, so it is counted even when the SKU is
            // missing and only a toast appears.
            exclusiveOfferPopView.buyBtn -> {
                reportPayClick()

                toPay(getPayType())


            }

            exclusiveOfferPopView.closeBottom -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0 is a fully transparent ARGB colour, so the popup shows under the status bar.
        this.window.statusBarColor = 0
        exclusiveOfferPopView = ExclusiveOfferPopView(this)
        exclusiveOfferPopView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setContentView(exclusiveOfferPopView)
        // Both singletons must be set before updateCardView, which can call querySkuList and use
        // them.
        skuUtil = SkuUtil.getInstance()
        pdUtil = PdUtil.getInstance()
        // Must run before updateCardView so the query callback has views to fill.
        bindPriceViews()
        updateCardView()
        reportPayShow()
    }

    override fun onResume() {
        super.onResume()
        // Only an explicit failure triggers a silent retry; null means the first query is still
        // pending, and retrying then would send a duplicate request.
        if (querySkuSuccess == false) {
            querySkuList(true)
        }
    }
}
