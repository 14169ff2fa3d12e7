/*
 * Wraps one Play Billing client in a lazily created singleton, which callers must set up with
 * initialize before any other call. Each public suspend operation goes through connectToExecute.
 * That step first makes sure the client is connected, with attempts serialized by a mutex, and
 * then either runs the operation or passes the failed setup result to the caller's listener.
 * Product queries choose INAPP or SUBS per id by prefix and wrap the returned details in
 * PayDetails, which the purchase flow later turns into flow params. Acknowledgement is handed to a
 * separate local client, and its result reaches the listener on a background coroutine.
 */
package com.calsatra.android.billing2

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing.callback.Callback2
import com.calsatra.android.billing.callback.ProductDetailsListener
import com.calsatra.android.billing.callback.PurchaseFlowCallback
import com.calsatra.android.billing.callback.PurchaseListener
import com.calsatra.android.purchase.PurchaseAcknowledger as BillingLocalClient
import com.calsatra.android.store.DataStore2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume

/**
 * The private constructor means the only instance comes from getInstance.
 */
class BillingUtils private constructor() {
  companion object {
    /**
     * lazy uses synchronized initialization by default, so concurrent first calls to getInstance
     * share one object.
     */
    private val instance =
      lazy {
        BillingUtils()
      }

    fun getInstance(): BillingUtils = instance.value

    /**
     * Only OK counts as success in both helpers; every other response code is treated as failure.
     */
    fun isSuccessCode(responseCode: Int): Boolean =
      responseCode == BillingClient.BillingResponseCode.OK

    fun isSuccess(billingResult: BillingResult): Boolean {
      return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }
  }

  /**
   * Assigned by initialize. Reading it before then throws UninitializedPropertyAccessException,
   * which is why isReady checks isInitialized first.
   */
  private lateinit var mBillingClient: BillingClient

  private lateinit var mBillLocalClient: BillingLocalClient

  /**
   * Serializes connection attempts so that concurrent callers do not each call startConnection.
   */
  private val ensureMutex = Mutex()

  /** True once initialize ran and the client is connected. */
  fun isReady(): Boolean = ::mBillingClient.isInitialized && mBillingClient.isReady

  /**
   * Suspends until Play returns the owned purchases of the chosen type: INAPP when isInApp is
   * true, otherwise SUBS.
   */
  private suspend fun queryPurchase(isInApp: Boolean): PurchasesResult {
    val params =
      QueryPurchasesParams
        .newBuilder()
        .setProductType(if (isInApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
        .build()
    return mBillingClient.queryPurchasesAsync(params)
  }

  private fun dispatchPurchasesUpdated(
    listener: PurchasesUpdatedListener,
    billingResult: BillingResult,
    purchases: List<Purchase>?,
  ) {
    listener.onPurchasesUpdated(billingResult, purchases)
  }

  /**
   * Forwards onceApiStatistic unchanged, and routes the local client's acknowledgement result
   * through acknowledgeCallback.
   */
  private suspend fun acknowledgeWithLocalClient(
    purchase: Purchase,
    listener: PurchaseListener,
    onceApiStatistic: Boolean,
  ): Unit =
    mBillLocalClient.acknowledgePurchase(purchase, onceApiStatistic) { acknowledgmentResult: BillingResult ->
      acknowledgeCallback(listener, acknowledgmentResult)
    }

  private fun acknowledgeCallback(
    listener: PurchaseListener,
    billingResult: BillingResult,
  ) {
    // Launches in a fresh scope on the Default dispatcher, so the listener runs off the callback's
    // thread and the callback returns without waiting for it.
    CoroutineScope(Dispatchers.Default).launch {
      listener.onPurchaseResult(billingResult)
    }
  }

  /**
   * Gives every public operation the same shape: connect first, then either the operation's
   * execute step or its onFailure with the setup result.
   */
  private suspend fun connectToExecute(listener: PurchaseFlowCallback) {
    val result = ensureConnected()
    if (isSuccess(result)) {
      listener.execute()
    } else {
      listener.onFailure(result)
    }
  }

  /**
   * Builds a flow for a single product, using the account id that DataStore2 returns for refer.
   */
  private fun buildBillingFlowParams(
    details: PayDetails,
    refer: String,
  ): BillingFlowParams {
    return BillingFlowParams
      .newBuilder()
      .setObfuscatedAccountId(DataStore2.getAccountId(refer))
      .setProductDetailsParamsList(
        listOf(
          BillingFlowParams.ProductDetailsParams
            .newBuilder()
            .setProductDetails(details.productDetails)
            .setOfferToken(details.displayPrice)
            .build(),
        ),
      ).build()
  }

  /**
   * Fast path: an already connected client gets a synthetic OK result without taking the lock.
   */
  private suspend fun ensureConnected(): BillingResult {
    if (mBillingClient.isReady) {
      return BillingResult
        .newBuilder()
        .setResponseCode(BillingClient.BillingResponseCode.OK)
        .build()
    }
    // Re-checks under the lock because another caller may have connected meanwhile.
    ensureMutex.withLock {
      // Re-check under the lock: another caller may have connected meanwhile.
      if (mBillingClient.isReady) {
        return BillingResult
          .newBuilder()
          .setResponseCode(BillingClient.BillingResponseCode.OK)
          .build()
      }
      // Suspends until setup finishes, with the lock still held. Callers queued behind this
      // attempt then see isReady and return OK. The isActive check keeps a cancelled waiter from
      // being resumed.
      return suspendCancellableCoroutine { continuation ->
        mBillingClient.startConnection(
          object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
              if (continuation.isActive) {
                continuation.resume(billingResult)
              }
            }

            override fun onBillingServiceDisconnected() {
            }
          },
        )
      }
    }
  }

  /**
   * An id starting with either the in-app prefix or the one-time prefix from SkuDetailsUtil maps
   * to INAPP. A null id, or any other id, falls back to SUBS.
   */
  private fun getProductType(productId: String?): String {
    if (productId != null && productId.startsWith(SkuDetailsUtil.getInAppIdPrefix()) ||
      productId != null && productId.startsWith(SkuDetailsUtil.getOneTimeIdPrefix())
    ) {
      return BillingClient.ProductType.INAPP
    }
    return BillingClient.ProductType.SUBS
  }

  private fun launchBillingFlow2(
    activity: Activity,
    refer: String,
    details: PayDetails,
  ): BillingResult {
    val billingFlowParams = buildBillingFlowParams(details, refer)
    return mBillingClient.launchBillingFlow(activity, billingFlowParams)
  }

  /**
   * Each id gets its own product type, so one request can mix INAPP and SUBS products. The result
   * arrives asynchronously through onProductDetailsResult.
   */
  private fun queryProductDetails(
    productIdList: List<String>,
    productDetailsListener: ProductDetailsListener,
  ) {
    val queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder()
    val productDetailsParamsList =
      productIdList.map { productId ->
        QueryProductDetailsParams.Product
          .newBuilder()
          .setProductId(productId)
          .setProductType(
            getProductType(productId),
          ).build()
      }

    mBillingClient.queryProductDetailsAsync(
      queryProductDetailsParamsBuilder.setProductList(productDetailsParamsList).build(),
    ) { billingResult: BillingResult, queryProductDetailsResult: QueryProductDetailsResult ->
      onProductDetailsResult(
        productDetailsListener,
        billingResult,
        queryProductDetailsResult,
      )
    }
  }

  private fun onProductDetailsResult(
    listener: ProductDetailsListener,
    billingResult1: BillingResult,
    queryResult: QueryProductDetailsResult,
  ) {
    val products = queryResult.productDetailsList
    // Each returned ProductDetails becomes one PayDetails, in the same order, and the listener
    // receives that list together with the billing result.
    val skuList = products.map { productDetails -> PayDetails(productDetails) }
    listener.onProductDetailsLoaded(billingResult1, skuList)
  }

  /**
   * Must run before any other instance method, and calling it again replaces both clients. A null
   * appContext throws at the !! operator. Every purchase update from Play, including those from
   * launched flows, goes to the given listener.
   */
  public fun initialize(
    appContext: Context?,
    listener: PurchasesUpdatedListener,
  ) {
    mBillingClient =
      BillingClient
        .newBuilder(appContext!!)
        .enablePendingPurchases(
          PendingPurchasesParams
            .newBuilder()
            .enableOneTimeProducts()
            .build(),
        ).enableAutoServiceReconnection()
        .setListener { billingResult, purchases ->
          dispatchPurchasesUpdated(listener, billingResult, purchases)
        }.build()
    mBillLocalClient = BillingLocalClient()
  }

  /**
   * If the connection fails, the setup result goes straight to the listener. Otherwise the local
   * client's result arrives later through acknowledgeCallback.
   */
  public suspend fun acknowledgePurchase(
    purchase: Purchase,
    purchaseListener: PurchaseListener,
    onceApiStatistic: Boolean,
  ): Unit =
    connectToExecute(
      object : PurchaseFlowCallback {
        override suspend fun execute() {
          acknowledgeWithLocalClient(purchase, purchaseListener, onceApiStatistic)
        }

        override suspend fun onFailure(billingResult: BillingResult) {
          purchaseListener.onPurchaseResult(billingResult)
        }
      },
    )

  /**
   * The callback receives either the setup failure or the result of launchBillingFlow. That result
   * only says whether the flow started; completed purchases come through the listener passed to
   * initialize.
   */
  public suspend fun launchPurchaseFlow(
    activity: Activity,
    refer: String,
    details: PayDetails,
    callback: Callback2<BillingResult>,
  ): Unit =
    connectToExecute(
      object : PurchaseFlowCallback {
        override suspend fun execute() {
          val billingResult =
            launchBillingFlow2(
              activity,
              refer,
              details,
            )
          callback.onResult(billingResult)
        }

        override suspend fun onFailure(billingResult: BillingResult) {
          callback.onResult(billingResult)
        }
      },
    )

  /**
   * If the connection fails, the listener gets the setup result and a null list instead of product
   * details.
   */
  public suspend fun queryProducts(
    productIds: List<String>,
    detailsListener: ProductDetailsListener,
  ): Unit =
    connectToExecute(
      object : PurchaseFlowCallback {
        override suspend fun execute() {
          queryProductDetails(productIds, detailsListener)
        }

        override suspend fun onFailure(billingResult: BillingResult) {
          detailsListener.onProductDetailsLoaded(billingResult, null)
        }
      },
    )

  /**
   * On success, resultListener receives the purchases of the type selected by isInApp.
   */
  public suspend fun queryPurchases(
    resultListener: Callback2<PurchasesResult>,
    isInApp: Boolean,
  ): Unit =
    connectToExecute(
      object : PurchaseFlowCallback {
        override suspend fun execute() {
          resultListener.onResult(queryPurchase(isInApp))
        }

        override suspend fun onFailure(billingResult: BillingResult) {
        }
      },
    )
}
