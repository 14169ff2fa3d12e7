/*
 * Drives Google Play purchases through one shared instance. launchPurchase sets a loading flag and
 * calls launchBillingFlow, which stores the caller's callback in purchaseCallback before handing
 * off to the billing repository. Play results reach onPurchasesUpdated, which runs handlerResult
 * on an IO coroutine. handlerResult picks the latest purchase, acknowledges it with one retry,
 * updates stored VIP state and posts the result to the callback on the UI thread. queryPurchase
 * reuses handlerResult in query mode to restore VIP state from existing or cached purchases, and
 * processPurchase records VIP level, flags and tracking for launchPurchase's callers.
 */
package com.calsatra.android.billing2

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.kxqp.pay.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.ads5.VipManager
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.extension.productIdOf
import com.calsatra.android.billing.callback.Callback2
import com.calsatra.android.callback.ExpireCallback
import com.calsatra.android.billing.callback.ProductDetailsListener
import com.calsatra.android.callback.PurchaseCallback
import com.calsatra.android.billing.callback.PurchaseListener
import com.calsatra.android.account.AccountStore
import com.calsatra.android.account.PayConstants
import com.calsatra.android.purchase.PurchaseAcknowledger
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.promotion2.PurchaseTracker
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tasks.ThreadUtils
import com.galtenor.kxqp.util.ShowDialogPath
import com.galtenor.kxqp.util.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 负责google play购买流程
 */
class BillingManager private constructor() : PurchasesUpdatedListener {

    /**
     * Both fields are declared above the init block, and Kotlin runs initializers in textual
     * order, so they are already set when initialize runs; moving init above them would pass
     * nulls.
     */
    private val billingRepo = BillingUtils.getInstance()
    private val application = DataStore2.getApplicationInstance()

    // 记录本次购买的回调
    private var purchaseCallback: PurchaseCallback? = null

    init {
        // Passes this instance as the PurchasesUpdatedListener, which is how onPurchasesUpdated is
        // expected to receive purchase results.
        billingRepo.initialize(application, this)
    }

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first calls still build one instance and
         * call initialize once.
         */
        private val instance: BillingManager by lazy { BillingManager() }
        @JvmName("instanceOf") // the lazy property's getter already takes getInstance()
        fun getInstance(): BillingManager = instance

        /**
         * 处理支付结果
         *
         * @param coldLaunchPay 是否为冷启动支付场景
         */
        fun processPurchase(
            billingResult: BillingResult,
            purchase: Purchase?,
            details: PayDetails,
            refer: String?,
            coldLaunchPay: Boolean = false,
            onPaySuccessJump: (() -> Unit)? = null
        ) {
            // A null purchase ends here after being tracked as unsuccessful; no VIP level or
            // purchase-type flags are written.
            if (purchase == null) {
                PurchaseTracker.onPurchaseResult(
                    DataStore2.getApplicationInstance(), null, details, billingResult, false, coldLaunchPay,
                    refer, SkuDetailsUtil.getInstance().getVipTypeInfo(details.productId).second
                )
                return
            }
            // VIP level and flags are saved from the purchased SKU even when it differs from
            // details.productId, so a purchase of another product still updates them.
            val sku = purchase.productIdOf()
            AccountStore.saveVipLevel(
                DataStore2.getApplicationInstance(),
                SkuDetailsUtil.getInstance().getVipType(sku)
            )
            // Exactly one of the two flags is set per purchase, chosen by whether the acknowledger
            // classifies it as a subscription.
            if (PurchaseAcknowledger.isSubscriptionProduct(purchase)) {
                DataStore2.setSubscriptionFlag(true)
            } else {
                DataStore2.setOneTimeFlag(true)
            }
            dispatchEvent(DataStore2.getApplicationInstance())
            // Success tracking and path recording need a matching SKU; e.g. requesting product A
            // while the purchase reports B saves the state but sends no success event.
            val handled = TextUtils.equals(sku, details.productId)
            if (handled) {
                PurchaseTracker.onPurchaseResult(
                    DataStore2.getApplicationInstance(), purchase, details, billingResult, true, coldLaunchPay, refer
                    , SkuDetailsUtil.getInstance().getVipTypeInfo(details.productId).second,
                    onPaySuccessJump
                )
                ShowDialogPath.recordPath(DataStore2.getApplicationInstance(), 4)
            }
        }

        /** 上报当前 vip 类型 */
        private fun dispatchEvent(context: Application) {
            // Attributes are reported only when the Application implements EventTracker; otherwise
            // nothing happens.
            if (context is EventTracker) {
                val result = hashMapOf<String, Any>("vip_type" to DataStore2.getVipType())
                context.setDeviceAttributes(result)
            }
        }

        /**
         * 发起购买
         * @param activity 宿主 Activity
         * @param details 商品详情（null 时提示并刷新购买与商品信息）
         * @param refer 来源标识
         * @param listener 支付结果回调
         * @param onPaySuccessJump 支付成功后的跳转回调（可选）
         */
        fun launchPurchase(
            activity: Activity,
            details: PayDetails?,
            refer: String? = null,
            listener: PurchaseCallback? = null,
            onPaySuccessJump: (() -> Unit)? = null
        ) {
            // Without details no flow starts: the toast is shown and both purchases and product
            // details are refreshed, so a later attempt can find them.
            if (details == null) {
                ToastUtils.showToast(activity, R.string.h)
                getInstance().queryPurchase({ _, _ -> }, onceApiStatistic = false)
                SkuDetailsUtil.getInstance().loadSkuDetailsIfEmpty()
                return
            }
            // The flag stays set until the flow's callback runs; both a failed launch and the
            // final purchase result reach that callback, which clears it.
            DataStore2.loadingFlag.set(true)
            // Callback order: processPurchase first, then the flag is cleared, then the caller's
            // listener, then either the refresh for an unavailable item or the premium-guide
            // update.
            getInstance().launchBillingFlow(activity, refer, details) { billingResult, purchase ->
                processPurchase(
                    billingResult, purchase, details, refer, onPaySuccessJump = onPaySuccessJump
                )
                DataStore2.loadingFlag.set(false)
                listener?.onPurchase(billingResult, purchase)
                if (purchase == null) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                        // 商品不可用时刷新购买与商品信息
                        getInstance().queryPurchase({ _, _ -> }, onceApiStatistic = false)
                        SkuDetailsUtil.getInstance().loadSkuDetailsIfEmpty()
                    }
                    return@launchBillingFlow
                }
                // Reached only with a non-null purchase; stores whether it auto-renews.
                DataStore2.setPremiumGuide(purchase.isAutoRenewing)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The field is read once into a local because notifyPurchaseResult nulls it in mode 1.
        // isInApp stays null here, so there is no cached fallback and no VIP storage update.
        CoroutineScope(Dispatchers.IO).launch {
            val listener = purchaseCallback
            handlerResult(billingResult, purchases, 1, listener, onceApiStatistic = false)
        }
    }

    /**
     * 处理购买结果
     * @param mode 1:购买回调；2:查询购买
     */
    private suspend fun handlerResult(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
        mode: Int,
        listener: PurchaseCallback?,
        expireListener: ExpireCallback? = null,
        isInApp: Boolean? = null,
        onceApiStatistic: Boolean
    ) {

        // 检查结果
        if (!BillingUtils.isSuccess(billingResult)) {
            // Error toasts run only for purchase-flow results. handleResponseCode is called
            // without isInApp, so only its toast applies, never its cache clearing.
            if (mode == 1) {
                handleResponseCode(billingResult.responseCode)
            }
            notifyPurchaseResult(billingResult, null, mode, listener)
            return
        }

        // 找出最新的购买凭证
        var latestPurchase = SkuDetailsUtil.getInstance().findLatestPurchase(purchases)

        // 考虑本地缓存数据
        if (isInApp == false) {
            // The cached fallback applies only when isInApp is false, which is queryPurchase's
            // default; onPurchasesUpdated passes null and skips it.
            val purchaseJson = DataStore2.getPurchaseOriginalJsonToDB()
            val signature = DataStore2.getPurchaseSignature()

            // The cache is used only when nothing was found and both strings are non-empty; the
            // isEmpty checks also rule out null before the !!.
            if (latestPurchase == null && !TextUtils.isEmpty(purchaseJson) && !TextUtils.isEmpty(signature)) {
                latestPurchase = Purchase(purchaseJson!!, signature!!)
            }
        }

        // 未查询到购买凭证，则我们应该认为该用户不是VIP
        if (latestPurchase == null) {
            // Lowers stored VIP only when isInApp is false, since updateVipState ignores any other
            // value.
            updateVipState(false, expireListener, isInApp)
            notifyPurchaseResult(billingResult, null, mode, listener)
            return
        }

        // 显示loading并延迟1秒
        if (mode == 1) {
            // The one-second delay with loading shown applies only to purchase-flow results;
            // queries acknowledge at once.
            DataStore2.setShowLoading(true)
            delay(1000)
        }

        // 确认购买
        acknowledgePurchase(latestPurchase, {
            // 取消loading
            DataStore2.setShowLoading(false)

            // 检查确认是否成功
            val handled = BillingUtils.isSuccess(it)

            // 更新VIP状态
            if (handled) {
                // VIP is granted only after a successful acknowledgement; a failed one reports a
                // null purchase and leaves stored VIP unchanged.
                updateVipState(true, expireListener, isInApp)
                markFreePayDialogShown(latestPurchase)
            }
            // 通知购买结果
            notifyPurchaseResult(it, if (handled) latestPurchase else null, mode, listener)
        }, onceApiStatistic)
    }

    /**
     * 确认购买，失败时重试一次
     */
    private suspend fun acknowledgePurchase(
        purchase: Purchase,
        listener: PurchaseListener,
        onceApiStatistic: Boolean
    ) {
        // Starts at tryCount 0, so at most two acknowledgement attempts are made.
        acknowledgeWithRetry(purchase, 0, listener, onceApiStatistic)
    }

    suspend fun acknowledgeWithRetry(
        purchase: Purchase,
        tryCount: Int,
        listener: PurchaseListener,
        onceApiStatistic: Boolean
    ) {
        // Trace: a first failure at tryCount 0 retries with 1 and onceApiStatistic false; a second
        // failure falls through and hands that failing result to listener. Success at either
        // attempt is passed straight on.
        billingRepo.acknowledgePurchase(purchase, object : PurchaseListener {
            override suspend fun onPurchaseResult(billingResult: BillingResult) {
                if (!BillingUtils.isSuccess(billingResult)) {
                    // 尝试重新确认
                    if (tryCount < 1) {
                        acknowledgeWithRetry(purchase, tryCount + 1, listener, false)
                        return
                    }
                }
                listener.onPurchaseResult(billingResult)
            }
        }, onceApiStatistic)
    }

    /**
     * 异步获取商品信息
     *
     * @param skuList SKUs to query.
     * @param listener A listener method that will be called on the UI thread with the query result.
     */
    fun querySkuList(skuList: List<String>, listener: ProductDetailsListener, isSingleQuery: Boolean = false) {
        // Caching rule: single queries go to the pending details; otherwise only lists with more
        // than one SKU are stored, so a one-element list without isSingleQuery is not cached.
        // Failed results are never cached.
        CoroutineScope(Dispatchers.IO).launch {
            billingRepo.queryProducts(skuList, ProductDetailsListener { result, detailsList ->
                if (BillingUtils.isSuccess(result)) {
                    if (isSingleQuery) {
                        // 缓存单个SKU信息
                        SkuDetailsUtil.getInstance().setPendingDetails(detailsList)
                    } else if (skuList.size > 1) {
                        // 缓存多个SKU信息
                        SkuDetailsUtil.getInstance().setSkuDetails(detailsList)
                    }
                }
                // The listener runs on the UI thread whether or not the query succeeded.
                ThreadUtils.runOnUiThread {
                    listener.onProductDetailsLoaded(result, detailsList)
                }
            })
        }
    }

    /**
     * 启动购买流程
     *
     * @param activity An activity reference from which the billing flow will be launched.
     * @param details Details of the item to be purchased.
     * @param listener The callback to notify the purchase result.
     */
    fun launchBillingFlow(activity: Activity, oldSku: String?, details: PayDetails, listener: PurchaseCallback) {
        // 支付前同步NuserId到服务器
        if (!UserInfoRepository.isNuserIdSynced) {
            LogUtil.e("BillingIml") { "\u652f\u4ed8\u524d\u540c\u6b65NuserId\u5230\u670d\u52a1\u5668" }
            // The sync is launched without waiting, so the purchase flow below starts whether or
            // not it finishes.
            AppDispatchers.appScope.launch {
                UserInfoRepository.syncNuserIdToServer()
            }
        } else {
            LogUtil.e("BillingIml") { "NuserId\u5df2\u540c\u6b65\uff0c\u8df3\u8fc7" }
        }
        // Stored before the flow starts so onPurchasesUpdated can find it; notifyPurchaseResult
        // nulls it after a purchase-flow result.
        purchaseCallback = listener
        CoroutineScope(Dispatchers.IO).launch {
            billingRepo.launchPurchaseFlow(activity, oldSku.orEmpty(), details, object : Callback2<BillingResult> {
                override suspend fun onResult(billingResult: BillingResult) {
                    // A successful launch only resets the session, since the purchase result
                    // arrives later through onPurchasesUpdated; a failed launch reports a null
                    // purchase directly, bypassing handlerResult.
                    if (!BillingUtils.isSuccess(billingResult)) {
                        ThreadUtils.runOnUiThread {
                            listener.onPurchase(billingResult, null)
                        }
                    } else {
                        // 启动支付时重置计数
                        DataStore2.resetSession()
                    }
                }
            })
        }
    }

    /**
     * 查询
     *
     * @param listener The callback to notify purchase.
     * @param isInApp Whether to query in-app purchases.
     */
    fun queryPurchase(
        listener: PurchaseCallback,
        expireListener: ExpireCallback? = null,
        isInApp: Boolean = false,
        onceApiStatistic: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            billingRepo.queryPurchases(object : Callback2<PurchasesResult> {
                override suspend fun onResult(purchasesResult: PurchasesResult) {
                    // Only successful queries go through handlerResult in mode 2; failures go
                    // straight to the listener and leave VIP state untouched.
                    if (BillingUtils.isSuccess(purchasesResult.billingResult)) {
                        handlerResult(
                            purchasesResult.billingResult,
                            purchasesResult.purchasesList,
                            2, { billingResult, purchase ->
                                listener.onPurchase(billingResult, purchase)
                            },
                            object : ExpireCallback {
                                // The wrapper gives handlerResult a non-null ExpireCallback that
                                // forwards only when a caller supplied one.
                                override fun onExpired() {
                                    expireListener?.onExpired()
                                }
                            },
                            isInApp,
                            onceApiStatistic
                        )
                    } else {
                        ThreadUtils.runOnUiThread {
                            listener.onPurchase(purchasesResult.billingResult, null)
                        }
                    }
                }
            }, isInApp)
        }
    }

    private fun updateVipState(vip: Boolean, listener: ExpireCallback?, isInApp: Boolean?) {
        // Only isInApp == false touches VIP storage; null or true leave it unchanged.
        if (isInApp == false) {
            // 更新前的vip状态
            val valueDefValue =
                VipManager.checkAndRefreshVip(context = application)
            // vip库处理
            AccountStore.saveVip(application, vip)
            // 更新后的vip状态
            val valueDefValueAfter =
                VipManager.checkAndRefreshVip(context = application)
            // Trace: before true, saveVip(false), after false gives a broadcast plus onExpired;
            // false to true broadcasts without onExpired; no change does neither.
            if (valueDefValue != valueDefValueAfter) {
                VipManager.sendVipUpdateBroadcast(application)
                if (!valueDefValueAfter) {
                    // Vip失效提示刷新页面
                    listener?.onExpired()
                }
            }
        }
    }

    private fun notifyPurchaseResult(
        billingResult: BillingResult,
        purchase: Purchase?,
        mode: Int,
        listener: PurchaseCallback?
    ) {
        // The listener is posted to the UI thread, while purchaseCallback is cleared right away on
        // the calling thread; the captured parameter keeps the listener reachable for the posted
        // call.
        ThreadUtils.runOnUiThread {
            listener?.onPurchase(billingResult, purchase)
        }
        if (mode == 1) {
            purchaseCallback = null
        }
    }

    private fun handleResponseCode(responseCode: Int, isInApp: Boolean? = null) {
        // 提示支付失败原因
        showBillingError(responseCode)
        // 结算服务或商品不可用时，清除对应的缓存
        if ((responseCode == 3 || responseCode == 4) && isInApp != null) {
            // Cache clearing needs a non-null isInApp: false clears the product details, true
            // clears the pending details.
            if (!isInApp) {
                SkuDetailsUtil.getInstance().clearSkuDetails()
                return
            }
            SkuDetailsUtil.getInstance().clearPendingDetails()
        }
    }

    /** 订阅支付成功后标记免费支付弹窗不再弹出 */
    private fun markFreePayDialogShown(purchase: Purchase?) {
        if (purchase == null) return
        val sku = purchase.productIdOf()
        // Only subscription SKUs set the flag; a null SKU or a one-time product leaves it
        // untouched.
        if (sku == null || !SkuDetailsUtil.getInstance().isSubscriptionSku(sku)) return
        // The write is skipped when already true, so the flag goes from false to true once and is
        // never reset here.
        if (!SharedPrefsHelper.getBoolean(application, PayConstants.SP_PAY, "free_pay_dialog_never_pop", false)) {
            SharedPrefsHelper.putBoolean(application, PayConstants.SP_PAY, "free_pay_dialog_never_pop", true)
        }
    }

    private fun showBillingError(responseCode: Int) {
        // Success codes show no toast.
        if (BillingUtils.isSuccessCode(responseCode)) return
        
        // Three codes share R.string.d; any code not listed maps to 0, which shows no toast.
        val errorResId = when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> R.string.d
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> R.string.c
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> R.string.b
            BillingClient.BillingResponseCode.ERROR ->R.string.d
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> R.string.a
            BillingClient.BillingResponseCode.NETWORK_ERROR -> R.string.d
            else -> 0
        }
        if (errorResId != 0) {
            ToastUtils.showToast(application, errorResId)
        }
    }
}
