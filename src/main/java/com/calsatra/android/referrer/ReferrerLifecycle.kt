package com.calsatra.android.referrer

import android.content.Context
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.viewmodel.ReferrerRequest
import kotlinx.coroutines.launch

/**
 * Fetches the install referrer and reports it to the server until the install is marked as reported.
 */
class ReferrerLifecycle(private val context: Context) {

    companion object {
        private const val DEDUPE_KEY = "install_reported"
    }

    /**
     * Initiates the install referrer fetch unless the install has already been reported.
     */
    fun fetchAndReportReferrer() {
        // The flag is set only after a successful server response, so failed or unsupported
        // fetches are retried on the next call.
        if (!KeyValueStore.getDefault().getBoolean(DEDUPE_KEY, false)) {
            fetchReferrer()
        }
    }

    private fun fetchReferrer() {
        ReferrerManager(context) { referrerRequest ->
            onReferrerReceived(referrerRequest)
        }.startConnection()
    }

    /**
     * Handles the received referrer data.
     * Reports it to the server, marks the install as reported on success and logs the parsed parameters.
     */
    private fun onReferrerReceived(referrerRequest: ReferrerRequest?) {
        LogUtil.debug("ReferrerLifecycle", "Referrer URL: $referrerRequest")
        // 上报服务器
        AppDispatchers.appScope.launch {
            try {
                if (referrerRequest != null) {
                    val response =
                        RetrofitManager.getApiService().reportReferrer(
                            DataStore2.deviceDetail,
                            referrerRequest
                        )
                    if (response.isSuccess) {
                        markInstallReported()
                    }
                }

                // A null referrer parses to an empty map, so clickId becomes an empty string.
                val map = ReferrerParser.parseReferrerParams(referrerRequest?.getInstallReferrer())
                val clickId = map.get("click_id") ?: ""
                LogUtil.debug("ReferrerLifecycle", "Reporting to server -> clickId=$clickId, params=$map")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun markInstallReported() {
        KeyValueStore.getDefault().putBoolean(DEDUPE_KEY, true)
    }
}
