/*
 * Reports purchase state to the server by placing an order, and hands the returned data to a
 * callback on the main thread. Throttling relies on shared state: the DataStore2 loading and
 * reporting flags block overlapping requests, while lastReportTime and the reporting flag set the
 * minimum gap. The pay-launch flag picks a short gap and turns on retries. tryReportPurchase is
 * the entry point; scheduleRetry re-enters it with a _delay suffix on the source, and reportOrder
 * submits a given request without any throttling.
 */
package com.calsatra.android.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.model.PurchaseDataResponse
import com.calsatra.android.model.PurchaseRequest
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class PurchaseReporter {
    companion object {
        /**
         * Set to true after a successful report, which stretches the required gap from 10 minutes
         * to 24 hours. It lives only in memory, so it starts as false in each process.
         */
        private var reporting: Boolean = false

        /**
         * 返回是否已成功上报过
         */
        fun isReportingEnabled(): Boolean {
            return reporting
        }


        fun setReportingFlag(enabled: Boolean) {
            reporting = enabled
        }
        private var lastReportTime = 0L

        /**
         * 上报购买信息，结果通过回调返回
         */
        fun tryReportPurchase(
            source: String,
            callback: (PurchaseDataResponse) -> Unit
        ) {
            val fromPayScene = DataStore2.hasLaunchPay() == true
            //未在加载或上报中，且距上次上报已超过间隔时才上报
            if (!DataStore2.loadingFlag.get() && !DataStore2.reportingFlag.get()) {
                val timeSince = System.currentTimeMillis() - lastReportTime
                // Example: with no pay launch and no success yet, a call 9 minutes after the last
                // report gets a limit of 600000 ms and is skipped. After a success the limit is
                // 86400000 ms, and a pay launch needs only 2000 ms.
                val limit = if (fromPayScene) TimeUnit.SECONDS.toMillis(2)
                else if (!isReportingEnabled()) TimeUnit.MINUTES.toMillis(10)
                else TimeUnit.MINUTES.toMillis(24 * 60L)

                if (timeSince >= limit) {
                    // The callback is held weakly so a pending request does not keep its owner
                    // alive; if it has been collected, the reporting flag is cleared instead.
                    val callbackWeak = WeakReference(callback)
                    // The time is stamped before the request is sent, so a failed request also
                    // restarts the gap.
                    lastReportTime = System.currentTimeMillis()
                    DataStore2.reportingFlag.set(true)
                    val startTime = System.currentTimeMillis()
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            val response = RetrofitManager.apiService.placeOrder(
                                DataStore2.deviceDetail,
                                PurchaseRequest(null)
                            )
                            if (response != null && response.code == 1 && response.data != null) {
                                val data = response.data ?: return@launch
                                if (fromPayScene) {
                                    // Clearing the pay-launch flag on success means later calls
                                    // use the normal gaps and no longer retry.
                                    DataStore2.setLaunchPay(DataStore2.applicationInstance, false)
                                }
                                UserInfoRepository.getUserInfo()
                                setReportingFlag(true)
                                CoroutineScope(Dispatchers.Main).launch {
                                    val callbackHolder = callbackWeak.get()
                                    if (callbackHolder == null) {
                                        DataStore2.reportingFlag.set(false)
                                    } else {
                                        // The reporting flag is left set when the callback runs,
                                        // so further reports stay blocked until reportOrder
                                        // finishes and clears it.
                                        callbackHolder(data)
                                    }
                                }
                            } else {
                                DataStore2.reportingFlag.set(false)
                            }
                        } catch (e: Exception) {
                            DataStore2.reportingFlag.set(false)
                        }
                    }
                    return
                }
            }
            //支付场景下暂时无法上报时，3秒后重试
            if (fromPayScene) {
                ThreadUtils.postDelayed({
                    scheduleRetry(
                        source,
                        callback
                    )
                }, 3000L)
            }

        }

        private fun scheduleRetry(
            source: String,
            callback: (PurchaseDataResponse) -> Unit
        ) {
            tryReportPurchase(
                "${source}_delay",
                callback
            )
        }

        /**
         * 提交订单
         */
        fun reportOrder(
            request: PurchaseRequest
        ) {
            // This path neither checks nor sets the reporting flag, but clears it whether the
            // request returns or throws.
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    RetrofitManager.apiService.placeOrder(
                        DataStore2.deviceDetail,
                        request
                    )
                    DataStore2.reportingFlag.set(false)
                } catch (e: Exception) {
                    DataStore2.reportingFlag.set(false)
                }
            }
        }
    }
}
