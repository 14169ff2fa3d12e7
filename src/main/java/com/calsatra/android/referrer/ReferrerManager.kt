/*
 * Connects to the Play Install Referrer service and hands the result to onReferrerFetched as a
 * ReferrerRequest. Any non-OK setup code, or a failure while reading the details, hands over null
 * instead. On OK, the read runs in a coroutine on AppDispatchers.appScope, using the client kept
 * in installReferrerClient between startConnection and the listener callback. The connection is
 * ended after a successful read and on a read error. A service disconnect is only logged.
 */
package com.calsatra.android.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.viewmodel.ReferrerRequest
import kotlinx.coroutines.launch

/**
 * Manages Google Play Install Referrer.
 */
class ReferrerManager(
    private val context: Context,
    private val onReferrerFetched: (ReferrerRequest?) -> Unit
) {

    companion object {
        private const val TAG = "ReferrerManager"
    }

    /**
     * Set by startConnection, and replaced with a new client on every call.
     */
    private var installReferrerClient: InstallReferrerClient? = null

    fun startConnection() {
        installReferrerClient = InstallReferrerClient.newBuilder(context).build()
        installReferrerClient?.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        LogUtil.debug(TAG, "InstallReferrer connected.")
                        // The details are read inside a coroutine on the app scope rather than
                        // directly in the listener callback.
                        AppDispatchers.appScope.launch {
                            // If the field is null, nothing is delivered. If reading throws,
                            // onError logs, ends the connection and delivers null, so the caller
                            // still gets a result.
                            installReferrerClient?.let { referrerClient ->
                                runCatchingOrNull(
                                    onError = {
                                        LogUtil.warn(TAG, "Failed to read install referrer details.")
                                        referrerClient.endConnection()
                                        onReferrerFetched(null)
                                    },
                                ) {
                                    deliverReferrer(referrerClient)
                                }
                            }
                        }
                    }

                    // Setup failures such as an unsupported Play Store or an unavailable service
                    // are logged and reported to the caller as null.
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        LogUtil.warn(TAG, "Feature not supported by the Play Store.")
                        onReferrerFetched(null)
                    }

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        LogUtil.warn(TAG, "Service unavailable.")
                        onReferrerFetched(null)
                    }

                    else -> {
                        LogUtil.warn(TAG, "InstallReferrer response error: $responseCode")
                        onReferrerFetched(null)
                    }
                }
            }

            // Only a warning is written; no reconnect is attempted and onReferrerFetched is not
            // called.
            override fun onInstallReferrerServiceDisconnected() {
                LogUtil.warn(TAG, "InstallReferrer service disconnected.")
            }
        })
    }

    /**
     * Copies every referrer and timestamp field from ReferrerDetails into a ReferrerRequest,
     * delivers it, and only then ends the connection.
     */
    private fun deliverReferrer(referrerClient: InstallReferrerClient) {
        val response = referrerClient.installReferrer
        val referrerUrl = response.installReferrer
        LogUtil.debug(TAG, "InstallReferrer connected." + referrerUrl)
        // 回调给上层
        onReferrerFetched(
            ReferrerRequest(
                installVersion = response.installVersion,
                installReferrer = response.installReferrer,
                googlePlayInstantParam = response.googlePlayInstantParam,
                installBeginTimestampSeconds = response.installBeginTimestampSeconds,
                referrerClickTimestampSeconds = response.referrerClickTimestampSeconds,
                installBeginTimestampServerSeconds = response.installBeginTimestampServerSeconds,
                referrerClickTimestampServerSeconds = response.referrerClickTimestampServerSeconds,
            )
        )
        // InstallReferrerClient 实例在使用完毕后，需要通过调用 endConnection() 方法来关闭连接。
        referrerClient.endConnection()
    }
}
