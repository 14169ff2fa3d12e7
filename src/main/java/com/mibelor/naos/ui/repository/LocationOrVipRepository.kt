/*
 * Fetches the accelerator node list for a tab and node type, caches successful results, and
 * manages the auth token that every request needs. getSpotOrVipNodes first calls confirmToken,
 * which fetches a fresh token from the token endpoint or reuses the stored one until its embedded
 * timestamp is more than a day old. It then requests nodes with that token and runs them through
 * filterAccNodes. Token state is kept in DataStore2 and shared across calls, and a 400 or 401
 * reply clears it so the next confirmToken fetches a new one. Node-fetch failures are returned as
 * a ServiceException in the pair, while token failures are thrown.
 */
package com.mibelor.naos.ui.repository

import android.app.Application
import com.mibelor.naos.ui.presenter.LocationsOrVipPresenter
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetUtils
import com.github.shadowsocks.preference.DataStore
import com.google.gson.Gson
import com.landerex.bean.AccNodeBean
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.endpoints.ApiEndpoints
import com.calsatra.android.error.ServiceException
import com.calsatra.android.extension.runAction
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ui3.BaseActivity
import org.json.JSONObject

open class LocationOrVipRepository {

    /**
     * Returns the filtered nodes with a null error on success, or an empty list with a
     * ServiceException. The token check runs before the try, so its exceptions reach the caller
     * instead of being folded into the pair, and its Boolean result is ignored.
     */
    suspend fun getSpotOrVipNodes(
        page: Int,
        pageSize: Int = 999,
        tabIndex: Int,
        onceApiStatistic: Boolean,
        nodeType: Int
    ): Pair<List<AccNodeBean>, ServiceException?> {
        confirmToken(DataStore2.getApplicationInstance(), onceApiStatistic)

        try {
            val result = RetrofitManager.apiService.getNodes(
                page.toString(),
                pageSize.toString(),
                LocationsOrVipPresenter.tabName(tabIndex),
                DataStore2.isNewUserPhase(),
                DataStore2.deviceDetail,
                "${DataStore2.authToken}",
                onceApiStatistic = onceApiStatistic,
                nodeType = nodeType
            )!!

            if (result.isSuccess) {
                val data = result.data
                val extra = result.extra
                DataStore.nodeListExtra = extra?.dynLimitRate
                val adaptedData = if (data != null) {
                    filterAccNodes(data)
                } else {
                    null
                }
                if (adaptedData != null) {
                    DataStore2.saveLastVip(DataStore2.getApplicationInstance(), tabIndex)
                    // 写入节点列表缓存
                    val content = Gson().toJson(adaptedData)
                    val appCtx = DataStore2.getApplicationInstance()
                    val phase = DataStore2.isNewUserPhase()
                    val tabTag = LocationsOrVipPresenter.tabName(tabIndex)
                    // The cache file name and the timestamp key share one suffix built from the
                    // new-user phase, tab name and node type, so each combination keeps its own
                    // list and write time. For example, phase true, a tab named T and type 2 give
                    // api_accnode_true_tabT_type2 and l_time_api_accnode_true_tabT_type2.
                    val sub = "api_accnode_${phase}_tab${tabTag}_type${nodeType}"
                    DataStore2.writeEncryptedFile(content, appCtx, sub)
                    // 记录缓存写入时间
                    val tsKey = "l_time_api_accnode_${DataStore2.isNewUserPhase()}_tab${tabTag}_type${nodeType}"
                    KeyValueStore.defaultStore().putLong(tsKey, System.currentTimeMillis())
                } else DataStore2.setAuthToken(null)
                return Pair(adaptedData ?: emptyList(), null)
            } else {
                // A 400 or 401 means the token was rejected, so it is cleared and the error
                // carries authFailedCode. Every other failure code maps to resetCode, with the
                // server code in the message.
                if (result.code == 401 || result.code == 400) {
                    DataStore2.setAuthToken(null)
                    return Pair(
                        ArrayList(),
                        ServiceException(
                            ServiceException.nodesFailedMsg,
                            ServiceException.authFailedCode,
                            ServiceException.authFailedCode
                        ).withMessage("get nodes failed! data code:${result.code}")
                    )
                }
                return Pair(
                    ArrayList(),
                    ServiceException(
                        ServiceException.nodesFailedMsg,
                        ServiceException.resetCode,
                        ServiceException.resetCode
                    ).withMessage("get nodes failed! data code:${result.code}")
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An existing ServiceException is kept, with only its what and df code replaced by the
            // node-failure message and its class name; any other exception is wrapped with its
            // message and class name.
            return Pair(
                ArrayList(),
                if (e is ServiceException) e.withWhatAndDfCode(
                    ServiceException.nodesFailedMsg,
                    e.javaClass.simpleName
                ) else ServiceException(
                    ServiceException.nodesFailedMsg,
                    e.message,
                    e.javaClass.simpleName
                ).withMessage(e.message)
            )
        }
    }

    companion object {
        /**
         * Runs confirmToken on a ThreadUtils worker through runAction, so the token request does
         * not run on the calling thread. It passes the global application and false for
         * onceApiStatistic.
         */
        fun confirmTokenInBackground(
            forceCheck: Boolean,
            baseActivity: BaseActivity?,
            connectedCheck: Boolean?
        ) {
            ThreadUtils.execute {
                runAction(block = {
                    confirmToken(
                        GlobalConfig.application,
                        false,
                        forceCheck,
                        baseActivity,
                        connectedCheck
                    )
                })
            }
        }

        /**
         * @return 是否有效
         */
        fun confirmToken(
            app: Application?,
            onceApiStatistic: Boolean,
            forceCheck: Boolean = false,
            baseActivity: BaseActivity? = null,
            connectedCheck: Boolean? = null
        ): Boolean {
            // Without an application the check returns false and only logs at debug level. This is
            // the only path that returns false; every other path returns true or throws.
            if (app == null) {
                if (LogUtil.isLoggingEnabled()) LogUtil.logDebug(
                    "LocationOrVipRepository",
                    "v33,2023/8/24,confirmToken,application:${app}"
                )
                return false
            }

            // A network fetch happens when no token is stored or forceCheck is set; otherwise the
            // stored token is checked locally against its embedded timestamp.
            if (DataStore2.authToken.isNullOrEmpty() || forceCheck) {
                // A null reply becomes an empty pair, so it falls through to the empty-result
                // exception below.
                val result =
                    NetUtils.postAutoWithStats(
                        ApiEndpoints.tokenUrl,
                        "-",
                        onceApiStatistic = onceApiStatistic
                    ) ?: android.util.Pair<String?, ServiceException?>(null, null)
                if (result.second != null) throw result.second!!.withWhat(ServiceException.tokenFailedMsg)
                if (result.first.isNullOrEmpty()) {
                    throw ServiceException(
                        ServiceException.tokenFailedMsg,
                        ServiceException.connectTimeoutCode,
                        ServiceException.connectTimeoutCode
                    ).withMessage("get token failed! result is empty!")
                }
                try {
                    val json = JSONObject(result.first)
                    if (json.optInt("code") == 1) {
                        val tokenData = json.optJSONObject("data")
                        val token = tokenData?.optString("token")
                        // The server timestamp is stored even if the token turns out empty, and
                        // defaults to 0 when data or the field is absent.
                        DataStore2.setTokenTimestamp(tokenData?.optLong("timestamp") ?: 0L)

                        if (!token.isNullOrEmpty()) {
                            // The token is decoded once and stored, then decoded again as JSON to
                            // read the device IP, which is also set as a public analytics
                            // attribute.
                            val base64Token = CryptoUtils.decodeString(token, "utf-8")
                            DataStore2.setAuthToken(base64Token)
                            if (!base64Token.isNullOrEmpty()) {
                                val jsonTokenObj =
                                    JSONObject(CryptoUtils.decodeString(base64Token, "utf-8"))
                                jsonTokenObj.optString("ip").takeIf { !it.isNullOrEmpty() }?.let {
                                    DataStore2.setDeviceIp(it)
                                    Analytics.setPublicAttr("device_ip", it)
                                }
                            }
                            return true
                        } else {
                            throw ServiceException(
                                ServiceException.tokenFailedMsg,
                                ServiceException.noDataCode,
                                ServiceException.noDataCode
                            ).withMessage("get token failed!data token is empty")
                        }
                    } else {
                        // A 403 shows the exit confirmation on the given activity, or else on the
                        // application's current activity when the application is an EventTracker
                        // and that activity is a BaseActivity. The token-expired event is logged
                        // only when connectedCheck is true.
                        if (json.optInt("code") == 403) {
                            (baseActivity ?: ((DataStore2.getApplicationInstance() as?
                                    EventTracker)?.currentActivity as? BaseActivity))?.let {
                                if (connectedCheck == true) {
                                    Analytics.logEvent(
                                        DataStore2.getApplicationInstance(),
                                        Analytics.tokenExpired
                                    )
                                }
                                it.showExitConfirmOnMain()
                            }
                        }
                        // The what code packs the server code and message, for example C,403
                        // followed by the server msg.
                        throw ServiceException(
                            ServiceException.tokenFailedMsg,
                            "C,${json.optInt("code")},${json.optString("msg")}",
                            ServiceException.resetCode
                        ).withMessage("get token failed!data code:(${json.optInt("code")})")
                    }
                } catch (e: Exception) {
                    throw ServiceException(
                        ServiceException.tokenFailedMsg,
                        e.message,
                        e.javaClass.simpleName
                    ).withMessage("${e.message}")
                }
            } else {
                if (DataStore2.authToken.isNullOrEmpty()) return true
                val tokenJson = JSONObject(
                    CryptoUtils.decodeString(
                        DataStore2.authToken,
                        "utf-8"
                    )
                )
                val expTimeStamp = tokenJson.optLong("timestamp")
                val ip = tokenJson.optString("ip")
                // The embedded timestamp is in seconds, and a token expires once it is more than
                // 86400 seconds old. For example, timestamp 1,000,000 against a current time of
                // 1,090,000 gives 90,000, so the token and IP are cleared. The recursive call then
                // sees an empty token and fetches a new one. A zero or missing timestamp never
                // expires.
                if (expTimeStamp > 0 &&
                    (System.currentTimeMillis() / 1000) - expTimeStamp > 24 * 60 * 60
                ) {
                    DataStore2.setAuthToken(null)
                    DataStore2.setDeviceIp(null)
                    return confirmToken(app, onceApiStatistic)
                } else {
                    ip.takeIf { !it.isNullOrEmpty() }?.let {
                        DataStore2.setDeviceIp(it)
                        Analytics.setPublicAttr("device_ip", it)
                    }
                    return true
                }
            }
        }

        /**
         * 首个VIP节点没有有效IP时保留全部节点并记录免费节点数，否则只返回VIP节点
         */
        fun filterAccNodes(accNodes: List<AccNodeBean>): List<AccNodeBean> {
            // The first node whose vip is null or nonzero decides the mode. vipFlag is true if
            // that node has no IP or the loopback address, or if no such node exists.
            val vipFlag = accNodes.firstOrNull { it.vip == null || it.vip != 0 }?.let {
                it.ip.isNullOrEmpty() || it.ip == "127.0.0.1"
            } ?: true
            if (vipFlag) {
                // Only vip-0 nodes not of type 6 are counted, and each of them gets that count.
                // For example, two vip-0 nodes of type 1 and one of type 6 give freeServerCount 2
                // on the first two only.
                val freeNodes = accNodes.filter { it.vip == 0 && it.type != 6 }
                val freeNodesCount = freeNodes.size
                freeNodes.forEach {
                    run {
                        it.freeServerCount = freeNodesCount
                    }
                }
            } else {
                DataStore.markDelayedConnect = false
            }

            // For example, [free A, vip B with a real IP] returns [B] and clears
            // markDelayedConnect, while the same list with B's IP empty returns both nodes.
            return if (vipFlag) {
                accNodes
            } else {
                val result = mutableListOf<AccNodeBean>()
                accNodes.forEach { if (it.vip == null || it.vip != 0) result.add(it) }
                result
            }
        }
    }
}
