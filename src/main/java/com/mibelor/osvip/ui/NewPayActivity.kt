/*
 * Shows up to four subscription price cards (weekly, monthly, yearly and free) and starts a
 * billing purchase for whichever card is tapped. On create it binds the views, then
 * updateCardViewAndVip asks BillingManager for SKU details unless b.N() is true or a query has
 * already succeeded. The query callback picks each plan's SKU through SkuManager. It writes the
 * prices into the views and into the "pay_config" preferences, falling back first to cached SKU
 * details and then to cached price strings. querySuccess records the outcome, and onResume retries
 * silently after a failure. A tap sets selectedPlan, toPay maps it to a SKU, and launchBilling
 * runs the purchase flow; on success it saves a VIP record, calls b.e0(true) and finishes.
 */
package com.mibelor.osvip.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.calsatra.android.ui3.BaseActivity
import com.github.shadowsocks.preference.b
import com.calsatra.android.R
import com.calsatra.android.alert.DialogBuilder
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing.BillingResults
import com.calsatra.android.billing.SkuManager
import com.galtenor.kxqp.util.DialogUtil
import com.calsatra.android.pay.ClickReporter
import com.calsatra.android.pay.PayResultHandler
import com.calsatra.android.pay.PriceCardBinder
import com.calsatra.android.pay.ProgressDialogUtil
import com.calsatra.android.prefs.PreferenceStore
import com.calsatra.android.purchase.PurchaseHelper
import com.calsatra.android.record.VipRecordStore
import com.calsatra.android.sku.SkuDetailsInfo
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.util.ResourceTextUtil
import com.calsatra.android.ads5.ToastUtils as ToastUtil

class NewPayActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Builds an explicit intent for this activity; callers start it themselves.
         */
        fun createIntent(context: Context?): Intent {
            return Intent(context, NewPayActivity::class.java)
        }
    }

    private lateinit var mlayoutSku0: View
    private lateinit var mlayoutSku1: View
    private lateinit var mlayoutSku2: View
    private lateinit var mlayoutSku3: View
    private lateinit var mTvSku0Price: TextView
    private lateinit var mTvSku1Price: TextView
    private lateinit var mTvSku2Price: TextView
    private lateinit var mTvSku1PricePerWeek: TextView
    private lateinit var mTvSku1PricePerWeekOrigin: TextView
    private lateinit var mTvSku2PricePerMonth: TextView
    private lateinit var mTvSku2PricePerMonthOrigin: TextView
    private lateinit var mTvSku1SavedTag: TextView
    private lateinit var mTvSku2SavedTag: TextView
    private lateinit var mTvFreeTryChargeDesc: TextView

    private lateinit var mSkuUtil: SkuManager
    private lateinit var mPDUtil: ProgressDialogUtil

    private var loadingDialog: Dialog? = null
    private var hintDialog: Dialog? = null

    /**
     * Tri-state query outcome: null means no query has finished, false means the last query ended
     * with no usable SKU details, and true means details were applied to the cards. Both onResume
     * and updateCardView read it to decide whether to query again.
     */
    private var querySuccess: Boolean? = null

    /**
     * Plan codes: 1 is monthly, 2 weekly, 3 yearly and 4 free. onClick sets the code and toPay
     * reads it; any other value falls back to monthly.
     */
    private var selectedPlan: Int = 0

    /**
     * 月订阅商品
     */
    private var monthSkuDetails: SkuDetailsInfo? = null

    /**
     * 周订阅商品
     */
    private var weeklySkuDetails: SkuDetailsInfo? = null

    /**
     * 年订阅商品
     */
    private var yearSkuDetails: SkuDetailsInfo? = null

    /**
     * 免费订阅
     */
    private var freeSkuDetails: SkuDetailsInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_get_vip)
        mSkuUtil = SkuManager.getInstance()
        mPDUtil = ProgressDialogUtil.getInstance()
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Retries only after a recorded failure, not while the result is still null, so the first
        // query comes from initViews rather than from here. The retry is silent, so it shows
        // neither the loading dialog nor the failure dialog.
        if (querySuccess != null) {
            if (!querySuccess!!) {
                querySkuList(true)
            }
        }
    }

    /**
     * 查询商品列表
     */
    private fun querySkuList(silent: Boolean) {
        Log.d("NewPayActivity", "querySkuList: ")
        // Shows the loading dialog only for a non-silent query, and never stacks a second one.
        // Cancelling it dismisses the dialog and closes the whole activity.
        if (!silent && loadingDialog?.isShowing != true) {
            loadingDialog = mPDUtil.show(context, context?.getString(R.string.price_drawing), false) {
                DialogUtil.dismissDialog(loadingDialog)
                finish()
            }
        }
        BillingManager.getInstance().querySkuDetailsAsync(mSkuUtil.skuIds) { billingResult, skuDetailsList: List<SkuDetailsInfo>? ->
            val code = billingResult.responseCode
            val tip = BillingResults
            Log.d(
                "NewPayActivity",
                "onPayDetailsResponse: ${tip.describe(billingResult)}"
            )
            LogUtil.log(billingResult.toString())
            // The result arrives asynchronously and may land after the activity has started
            // finishing, so it is dropped then and no views are touched.
            if (isFinishing) {
                LogUtil.log("isFinishing!")
                return@querySkuDetailsAsync
            }

            val details: List<SkuDetailsInfo>?
            if (tip.isSuccessCode(code)) { //成功
                details = skuDetailsList
            } else {
                //如果查询失败，则检测是否有缓存商品数据
                details = mSkuUtil.cachedSkuDetails
                if (details.isEmpty()) {
                    if (!loadCachedPrices()) { //没有缓存的价格
                        if (!silent) {
                            showQuerySkuFailDialog(code)
                        }
                    }
                    querySuccess = false
                    DialogUtil.dismissDialog(loadingDialog)
                    LogUtil.log("empty!")
                    return@querySkuDetailsAsync
                }
            }

            // Reached with either live details or non-empty cached details; both count as success.
            querySuccess = true

            // Each plan is optional; when one is missing its card keeps its previous text. The raw
            // price is saved for loadCachedPrices, while the card shows it inside a formatted
            // string, so a card restored from the cache shows only the bare stored price.
            weeklySkuDetails = mSkuUtil.findWeeklySku(details)
            if (weeklySkuDetails != null) {
                val price = weeklySkuDetails!!.price
                PreferenceStore.putString(context, "pay_config", "price_weekly", price)
                mTvSku0Price.text =
                    ResourceTextUtil.formatString(
                        this@NewPayActivity,
                        R.string.dialog_calculate_week_price,
                        price
                    )
                LogUtil.log("price = $price")
            } else {
                LogUtil.log("mWeeklySkuDetails is null!")
            }

            monthSkuDetails = mSkuUtil.findMonthlySku(details)
            if (monthSkuDetails != null) {
                val price = monthSkuDetails!!.price
                PreferenceStore.putString(context, "pay_config", "price_month", price)
                mTvSku1Price.text =
                    ResourceTextUtil.formatString(
                        this@NewPayActivity,
                        R.string.dialog_calculate_month_price,
                        price
                    )
                LogUtil.log("price = $price")
            } else {
                LogUtil.log("mMonthSkuDetails is null!")
            }

            yearSkuDetails = mSkuUtil.findYearlySku(details)
            yearSkuDetails?.let {
                val price = it.price
                PreferenceStore.putString(context, "pay_config", "price_year", price)
                mTvSku2Price.text =
                    ResourceTextUtil.formatString(
                        this@NewPayActivity,
                        R.string.dialog_calculate_year_price,
                        price
                    )
            }

            // The free plan's price is stored under "price_free", but loadCachedPrices does not
            // read that key, so this card's text is never restored from the cache.
            freeSkuDetails = mSkuUtil.findFreeSku(details)
            freeSkuDetails?.let {
                val price = it.price
                PreferenceStore.putString(context, "pay_config", "price_free", price)
                mTvFreeTryChargeDesc.text = getString(R.string.then_s, price)
            }

            //更新周付,月付价格样式
            PriceCardBinder.bind(
                context,
                weeklySkuDetails,
                monthSkuDetails,
                yearSkuDetails,
                mTvSku1PricePerWeekOrigin,
                mTvSku1PricePerWeek,
                mTvSku1SavedTag,
                mTvSku2PricePerMonthOrigin,
                mTvSku2PricePerMonth,
                mTvSku2SavedTag
            )

            // Also dismissed on the empty-cache failure path, so the loading dialog closes on
            // every path except the finishing guard.
            DialogUtil.dismissDialog(loadingDialog)
        }
    }

    override fun onClick(v: View) {
        // Drops taps that come too soon after a previous one, so a purchase flow is not launched
        // twice.
        if (DialogUtil.isFastClick()) {
            return
        }

        when (v.id) {
            // Card-to-plan mapping: sku0 is weekly (2), sku1 monthly (1), sku2 yearly (3) and sku3
            // free (4). This matches which card each price is written to in querySkuList, and
            // every card reports the same click code.
            R.id.layout_sku0 -> {
                selectedPlan = 2
                ClickReporter.report(5)
                toPay()
            }

            R.id.layout_sku1 -> {
                selectedPlan = 1
                ClickReporter.report(5)
                toPay()
            }

            R.id.layout_sku2 -> {
                selectedPlan = 3
                ClickReporter.report(5)
                toPay()
            }

            R.id.layout_sku3 -> {
                selectedPlan = 4
                ClickReporter.report(5)
                toPay()
            }

            R.id.iv_question -> {
                showPayHintDialog()
            }
        }
    }

    private fun showPayHintDialog() {
        // Throws if context is null.
        val dialog = Dialog(context!!, R.style.pop_custom_dialog_theme)
        val root = ResourceTextUtil.inflate(context, R.layout.dialog_pay_hint)
        dialog.setContentView(root)
        val closeView = root.findViewById<View>(R.id.iv_close)
        closeView.setOnClickListener {
            DialogUtil.dismissDialog(dialog)
        }
        DialogUtil.show(dialog)
    }

    /**
     * 查询商品详情失败时，尝试加载缓存价格使用
     */
    private fun loadCachedPrices(): Boolean {
        var price = PreferenceStore.getString(context, "pay_config", "price_weekly", "")
        // If the stored weekly price contains a newline, the whole cache is treated as unusable
        // and the monthly and yearly prices are not checked.
        if (price.contains("\n")) {
            return false
        }

        // True if any one of the three stored prices is non-empty. The empty-string default means
        // that price was never saved, and that card is left unchanged.
        var has = false

        if (!TextUtils.isEmpty(price)) {
            mTvSku0Price.text = price
            has = true
        }

        price = PreferenceStore.getString(context, "pay_config", "price_month", "")
        if (!TextUtils.isEmpty(price)) {
            mTvSku1Price.text = price
            has = true
        }

        price = PreferenceStore.getString(context, "pay_config", "price_year", "")
        if (!TextUtils.isEmpty(price)) {
            mTvSku2Price.text = price
            has = true
        }

        return has
    }

    private fun showQuerySkuFailDialog(code: Int) {
        // Closes any earlier hint dialog before building a new one, so only one is on screen and
        // hintDialog always refers to the latest.
        if (hintDialog != null) {
            DialogUtil.dismissDialog(hintDialog)
        }

        // Code 3 selects the payment-method hint; every other failure code selects the network
        // hint.
        val hint = if (code == 3) {
            context!!.getString(R.string.query_sku_fail_hint_check_payment)
        } else {
            context!!.getString(R.string.query_sku_fail_hint_check_network)
        }

        val builder = DialogBuilder.Builder()
        builder.setTitle(context?.getString(R.string.hint))
        builder.setMessage(hint)
        builder.setCancelableOnTouchOutside(true)
        builder.setPositiveText(context?.getString(R.string.query_sku_fail_hint_check_btn_i_know))
        builder.setCallback(DismissListener())
        hintDialog = builder.build(context)
        // The dialog is shown only if the builder produced one.
        if (hintDialog != null) {
            hintDialog!!.setCancelable(true)
            DialogUtil.show(hintDialog)
        }
    }

    /**
     * Both buttons only dismiss the dialog. The class is nested rather than inner, so it holds no
     * reference to the activity.
     */
    class DismissListener : DialogBuilder.Callback {

        override fun onConfirm(dialog: Dialog) {
            DialogUtil.dismissDialog(dialog)
        }

        override fun onCancel(dialog: Dialog) {
            DialogUtil.dismissDialog(dialog)
        }
    }

    private fun onInitComplete() {

    }

    private fun toPay() {
        Log.d("NewPayActivity", "toPay: ")
        val details = when (selectedPlan) {
            1 -> monthSkuDetails

            2 -> weeklySkuDetails

            3 -> yearSkuDetails

            4 -> freeSkuDetails

            else -> monthSkuDetails
        }
        launchBilling(details)
    }

    //启动谷歌支付过程
    private fun launchBilling(details: SkuDetailsInfo?) {
        Log.d("NewPayActivity", "launchBilling: ")
        LogUtil.logWithTag("NewPayActivity","launchBilling: details = $details")
        // Details are null when the query has not yet found this plan, or has failed; the user
        // then gets a toast and no purchase flow starts.
        if (details == null) {
            ToastUtil.show(context, R.string.launch_billing_fail_hint)
        } else {
            BillingManager.getInstance()
                .launchPurchaseFlow(this@NewPayActivity, details) { billingResult: BillingResult, purchase: Purchase? ->
                    Log.d("NewPayActivity", "onPayFinish:")
                    LogUtil.logWithTag("NewPayActivity","onPayFinish: purchase = $purchase")
                    // Written on every purchase result, success or failure, before the outcome is
                    // checked.
                    PreferenceStore.putInt(
                        context,
                        "free_vip_sp",
                        "user_no_use",
                        100
                    ) //用户点击了V.I.P支付，
                    // A null purchase is a failure. Response code 4 also triggers a new non-silent
                    // query, which shows the loading dialog, before the failure is handed to
                    // PayResultHandler.
                    if (purchase == null) { //支付失败
                        if (billingResult.responseCode == 4) {
                            querySkuList(false)
                        }
                        PayResultHandler.handle(context, details, billingResult, false)
                        return@launchPurchaseFlow
                    }

                    //支付成功
                    val sku = PurchaseHelper.getProductId(purchase)
                    val params = SkuManager.getInstance().buildRecord(sku)
                    VipRecordStore.save(context, params)
                    b.e0(true)
                    if (TextUtils.equals(sku, details.skuId)) {
                        PayResultHandler.handle(context, details, billingResult, true)
                    }
                    // Runs before finish, so it still triggers a query whenever b.N() is false and
                    // no query has succeeded.
                    updateCardViewAndVip()
                    finish()
                }
        }
    }

    /**
     * 更新价格卡片样式
     */
    private fun updateCardView() {
        Log.d("NewPayActivity", "updateCardView: ")
        val pro = b.N()
        LogUtil.logWithTag("NewPayActivity","updateCardView: mQuerySkuSuccess = $querySuccess")
        // Queries non-silently only when b.N() is false and there is no successful result yet,
        // that is, when querySuccess is null or false.
        if (!pro && (querySuccess == null || !querySuccess!!)) {
            querySkuList(false)
        }
    }

    private fun updateCardViewAndVip() {
        Log.d("NewPayActivity", "updateCardViewAndVip: ")
        updateCardView()
    }

    private fun initViews() {
        initBase()
        mlayoutSku0 = findViewById(R.id.layout_sku0)
        mlayoutSku1 = findViewById(R.id.layout_sku1)
        mlayoutSku2 = findViewById(R.id.layout_sku2)
        mlayoutSku3 = findViewById(R.id.layout_sku3)
        mTvSku0Price = findViewById(R.id.tv_sku0_price)
        mTvSku1Price = findViewById(R.id.tv_sku1_price)
        mTvSku2Price = findViewById(R.id.tv_sku2_price)
        mTvSku1PricePerWeek = findViewById(R.id.tv_sku1_price_per_week)
        mTvSku1PricePerWeekOrigin = findViewById(R.id.tv_sku1_price_per_week_origin)
        mTvSku2PricePerMonth = findViewById(R.id.tv_sku2_price_per_month)
        mTvSku2PricePerMonthOrigin = findViewById(R.id.tv_sku2_price_per_month_origin)
        // Assigning flags replaces the whole flag set with strike-through alone, which is why the
        // next line turns anti-aliasing back on.
        mTvSku1PricePerWeekOrigin.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        mTvSku1PricePerWeekOrigin.paint.isAntiAlias = true
        mTvSku2PricePerMonthOrigin.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        mTvSku2PricePerMonthOrigin.paint.isAntiAlias = true
        mTvSku1SavedTag = findViewById(R.id.tv_sku1_saved_tag)
        mTvSku2SavedTag = findViewById(R.id.tv_sku2_saved_tag)
        mTvFreeTryChargeDesc = findViewById(R.id.tv_free_try_charge_desc)
        // All four cards and the question icon share this activity's onClick, which tells them
        // apart by view id.
        mlayoutSku0.setOnClickListener(this)
        mlayoutSku1.setOnClickListener(this)
        mlayoutSku2.setOnClickListener(this)
        mlayoutSku3.setOnClickListener(this)
        findViewById<View>(R.id.iv_question).setOnClickListener(this)
        onInitComplete()
        // Starts the first query from onCreate. Because the result is asynchronous, the first
        // onResume normally still sees querySuccess as null and does not query a second time.
        updateCardViewAndVip()
    }
}
