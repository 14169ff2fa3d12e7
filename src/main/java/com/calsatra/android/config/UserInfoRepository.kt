/*
 * Fetches the user's account state from the user-info API and writes it into local stores and
 * LiveData: VIP status and type, expiry time, server-clock offset, and campaign and country
 * attributes. fetchUserInfo is the entry point; it uses currentJob and DataStore2 flags to decide
 * whether to start an IO coroutine running getUserInfo. getUserInfo first waits on
 * ConnectStateHolder.disconnectChannel, then sends an encrypted body carrying a timestamp id, and
 * drops any answer whose id differs. syncNuserIdToServer makes the same call only to set
 * isNuserIdSynced. Shared LiveData is written with postValue, so the IO coroutines can update it
 * off the main thread.
 */
package com.calsatra.android.config

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.model.BaseHttpResult
import com.calsatra.android.model.UserInfoData
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.StorageFile
import com.calsatra.android.utils2.VipExpiredManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

object UserInfoRepository {
    /**
     * Coroutine last started by fetchUserInfo. It is set to null before each re-fetch so that the
     * isActive check in fetchUserInfo does not turn the new request away.
     */
    private var currentJob: Job? = null
    /**
     * Posted true when the server reports a lapsed subscription (vip not 1, expireAt above 0) and
     * the VIP free type is not 1. Posted false once vip is 1 again.
     */
    val expiredLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /**
     * Posted true when a non-confirming fetch finds a lapsed user after data was already fetched.
     * Posted false at the end of confirming calls, or when fetchUserInfo refuses a confirming call
     * because loading is in progress.
     */
    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /** True: SplashViewModel reads node lists from the encrypted cache files instead of the API. */
    val localNodeMode: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    /** Whether a VIP pay page shows; the pay pages post false when the user leaves them. */
    val vipPageShowing: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /**
     * Receives the full response only on the path that passes the non-VIP early return in
     * getUserInfo.
     */
    private val userInfoLiveData = MutableLiveData<UserInfoData?>(null)

    @Volatile
    var isNuserIdSynced: Boolean = false
        private set

    /**
     * confirming forces full processing of a non-VIP answer and ends the loading state afterwards.
     * onceApiStatistic is only passed through to the API call.
     */
    suspend fun getUserInfo(confirming: Boolean = false, onceApiStatistic: Boolean = false) {
        // Suspends until disconnectChannel completes, so no request goes out before then.
        ConnectStateHolder.disconnectChannel.await()
        var user_info_is_vip: Int
        // Wall-clock millis used as a request id. It is encrypted into the body, and the response
        // must echo it in data.requestId.
        val requestId = System.currentTimeMillis()
        try {
            // Read before the network call, so the sync flag reflects the guard state when the
            // request was sent.
            val isGuardEnabled = DataStore2.guardEnabled
            val jsonObject = JSONObject(mutableMapOf("requestId" to requestId))
            val requestText = CryptoUtils.encrypt(jsonObject.toString(), "")
            val retrofit = RetrofitManager.getApiService()
            val deviceName = DataStore2.deviceDetail
            val userInfoTemp: BaseHttpResult<UserInfoData> =
                retrofit.getUserInfo(requestText!!, deviceName, onceApiStatistic = onceApiStatistic)
            val data: UserInfoData? = userInfoTemp.data
            val code: Int = userInfoTemp.code
            // Only code 1 is processed. Any other code leaves every stored value, including the
            // fetched flag, unchanged.
            if (code == 1) {
                if (isGuardEnabled) {
                    isNuserIdSynced = true
                    LogUtil.d(
                        "UserInfoRepository"
                    ) { "已向服务器同步NuserId（通过请求头）" }
                } else {
                    LogUtil.d("UserInfoRepository") { "当前进程尚未获取最新nuser信息，暂不标记为已同步" }
                }
                if (data != null) {
                    // Ignore answers that do not belong to this request
                    val tempData = userInfoTemp.data
                    // On a mismatch the method returns at once. That skips
                    // setUserInfoFetched(true) and the loading reset at the end, leaving only
                    // vipPurchased cleared.
                    if (tempData == null || requestId != tempData.requestId) {
                        DataStore2.setVipPurchased(false)
                        return
                    }
                    // Converts server seconds to millis, e.g. 1,000 becomes 1,000,000.
                    val expireAt = data.expireAt * 1000.toLong()
                    val time = data.time
                    KeyValueStore.getInstance(DataStore2.getApplicationInstance(), StorageFile.STATE.fileName)
                        .put("expireAt", expireAt)
                    // Difference between the server clock and the time since boot
                    val bootOffset = time - SystemClock.elapsedRealtime()
                    KeyValueStore.getInstance(DataStore2.getApplicationInstance(), StorageFile.STATE.fileName)
                        .put("bootOffsetToServerTime", bootOffset)

                    val campaignIds = data.campaignIds
                    val firebaseCountry = data.firebaseCountry
                    // The campaign id is stored and reported only when it is non-empty and differs
                    // from the saved value, so repeated fetches do not send the event again.
                    if (!TextUtils.isEmpty(campaignIds) && campaignIds != DataStore2.userInfoCampaignId.value) {
                        DataStore2.userInfoCampaignId.saveValue(campaignIds!!)
                        val applicationInstance = DataStore2.getApplicationInstance()
                        if (applicationInstance is EventTracker) {
                            applicationInstance.setDeviceAttributes(
                                hashMapOf<String, Any>(
                                    "campaign_id" to campaignIds
                                )
                            )
                        }
                        val applicationInstance2 = DataStore2.getApplicationInstance()
                        if (applicationInstance2 is EventTracker) {
                            // time_gap is whole hours since install, using integer division by
                            // 3,600,000; 7,200,000 ms gives 2.
                            applicationInstance2.trackEvent(
                                DataStore2.getApplicationInstance(),
                                "vpn_get_campaign_id",
                                mapOf(
                                    "firebase_campaign_id" to nullToDash(
                                        campaignIds
                                    ), "time_gap" to (System.currentTimeMillis() - DataStore2.installTime) / (60 * 60 * 1000)
                                )
                            )
                        }
                    }
                    if (!TextUtils.isEmpty(firebaseCountry) && firebaseCountry != DataStore2.userInfoFbCountry.value) {
                        DataStore2.userInfoFbCountry.saveValue(firebaseCountry!!)
                        val applicationInstance3 = DataStore2.getApplicationInstance()
                        if (applicationInstance3 is EventTracker) {
                            applicationInstance3.setDeviceAttributes(
                                hashMapOf<String, Any>(
                                    "firebase_country" to firebaseCountry
                                )
                            )
                        }
                    }

                    // Integer division drops the sub-second part. The offset is stored again below
                    // when an expiry exists.
                    DataStore2.setServerTimeSeconds(time / 1000)
                    DataStore2.setServerTimeOffset(bootOffset)
                    user_info_is_vip = data.vip
                    // A non-confirming fetch that finds a non-VIP user after data was already
                    // fetched does not apply the answer. It shows loading, clears the fetched flag
                    // and currentJob, runs onResume on the app scope and returns.
                    if (!confirming && user_info_is_vip != 1 && DataStore2.isDataFetchedFlag) {
                        loadingLiveData.postValue(true)
                        DataStore2.setUserInfoFetched(false)
                        currentJob = null
                        AppDispatchers.appScope.launch {
                            val applicationInstance4 = DataStore2.getApplicationInstance()
                            if (applicationInstance4 is EventTracker) {
                                applicationInstance4.onResume()
                                return@launch
                            }
                        }
                        return
                    }

                    userInfoLiveData.postValue(data)
                    DataStore2.setTriedFlag(data.tried == 1)
                    DataStore2.setHadInAppFlag(data.hadInApp == 1)
                    KeyValueStore.default.putBoolean("bvpeksvalidigis", data.trial == 0)
                    KeyValueStore.default.putBoolean("buzatav", expireAt != 0L)
                    DataStore2.vipChangedData.postValue(true)
                    if (time != 0L && expireAt != 0L) {
                        DataStore2.setVipExpiredTime(expireAt)
                        DataStore2.setServerTimeOffset(bootOffset)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        // The boot-clock moment at which the subscription ends. For example,
                        // expireAt 10,000, time 4,000 and elapsed 1,000 give 7,000.
                        val delayMillis = expireAt + elapsedRealtime - time
                        DataStore2.setNextCheckTime(delayMillis)
                        if (expireAt > time) {
                            // Fetch again shortly after the subscription runs out
                            ThreadUtils.postDelayed({
                                DataStore2.setUserInfoFetched(false)
                                currentJob = null
                                fetchUserInfo(
                                    DataStore2.getApplicationInstance(),
                                    false,
                                    false,
                                    "getUserInfo"
                                )
                            }, (expireAt - time) + 30 * 1000.toLong())
                        }
                    }
                    DataStore2.setVipPurchased(user_info_is_vip == 1)
                    // vipType 1, or any type other than 2 and 3, sets purchased true. Type 2 sets
                    // free type 1, and type 3 sets the ad flag. In every VIP case purchased stays
                    // true from the line above.
                    if (user_info_is_vip == 1) {
                        if (data.vipType != 1) {
                            if (data.vipType != 2) {
                                if (data.vipType != 3) {
                                    DataStore2.setVipPurchased(true)
                                } else {
                                    DataStore2.setAdFlag(true)
                                }
                            } else {
                                DataStore2.setVipFreeType(1)
                            }
                        } else {
                            DataStore2.setVipPurchased(true)
                        }
                        // While VIP, both expired-dialog markers are cleared.
                        KeyValueStore.defaultInstance.putBoolean("b_has_show_expired", false)
                        DataStore2.setShowExpireDialog(false)
                    } else {
                        DataStore2.setAdFlag(false)
                        DataStore2.setVipPurchased(false)
                        DataStore2.setVipFreeType(0)
                    }
                    val applicationInstance5 = DataStore2.getApplicationInstance()
                    if (applicationInstance5 is EventTracker) {
                        applicationInstance5.setDeviceAttributes(
                            hashMapOf<String, Any>(
                                "vip_type" to DataStore2.getVipType()
                            )
                        )
                    }
                    // A lapsed subscription is one with vip not 1 but a positive expiry. Only
                    // confirming calls go on to markVipExpired.
                    if (user_info_is_vip != 1 && expireAt > 0) {
                        if (expiredLiveData.value != true && (DataStore2.getVipFreeType() == 1) != true) {
                            expiredLiveData.postValue(true)
                        }
                        DataStore2.setIsVipWithDate(true)
                        if (confirming) {
                            VipExpiredManager.markVipExpired()
                        }
                    }

                    // An active VIP clears the expired state and the dated-VIP flag.
                    if (user_info_is_vip == 1) {
                        val z = expiredLiveData.value
                        if (z == true) {
                            expiredLiveData.postValue(false)
                        }
                        DataStore2.setIsVipWithDate(false)
                    }
                }
                // Reached for every code-1 answer that is not rejected or cut short above,
                // including one with null data.
                DataStore2.setUserInfoFetched(true)
            }
        } catch (e: Exception) {
            // Failures only end the loading state below
        }
        // Non-confirming calls never reset loading here; loading is posted false only by
        // confirming calls.
        if (confirming) {
            loadingLiveData.postValue(false)
        }
    }

    fun fetchUserInfo(
        context: Context,
        confirming: Boolean = false,
        onceApiStatistic: Boolean = false,
        msg: String = ""
    ) {
        // Both states are read before the checks. isActive is null when no job was ever stored.
        var isLoading = DataStore2.loadingFlag.get()
        var isActive = if (currentJob != null) currentJob!!.isActive else null
        // A valid token ends non-confirming calls with no request and no state change.
        if (DataStore2.tokenValid && !confirming) {
            return
        }
        // If not loading and a job is active, a non-confirming call returns and a confirming call
        // cancels that job and restarts. If loading, a confirming call only posts loading false
        // and sends no request.
        if (!isLoading) {
            if (isActive == true) {
                if (!confirming) {
                    return
                }
                currentJob?.cancel()
            }
            // Each call creates a new IO scope. The job is kept in currentJob for the next
            // isActive check.
            currentJob = CoroutineScope(Dispatchers.IO).launch { getUserInfo(confirming, onceApiStatistic) }
            return
        } else if (confirming) {
            loadingLiveData.postValue(false)
        }
    }

    /**
     * Sends the same encrypted user-info request but ignores the response data and the requestId
     * match, using only the code to set isNuserIdSynced. Any exception is logged and swallowed.
     */
    suspend fun syncNuserIdToServer() {
        try {
            LogUtil.d(
                "UserInfoRepository"
            ) { "开始同步NuserId到服务器（通过用户信息接口请求头）" }

            val requestId = System.currentTimeMillis()
            val jsonObject = JSONObject(mutableMapOf("requestId" to requestId))
            val requestText = CryptoUtils.encrypt(jsonObject.toString(), "")

            val isGuardEnabled = DataStore2.guardEnabled
            val retrofit = RetrofitManager.getApiService()
            val deviceName = DataStore2.deviceDetail
            val userInfoTemp: BaseHttpResult<UserInfoData> =
                retrofit.getUserInfo(requestText!!, deviceName, onceApiStatistic = false)
            // A non-1 code only logs the server's msg and leaves the flag unchanged.
            when (userInfoTemp.code) {
                1 -> {
                    if (isGuardEnabled) {
                        LogUtil.d(
                            "UserInfoRepository"
                        ) { "" }
                        isNuserIdSynced = true
                    } else {
                        LogUtil.w(
                            "UserInfoRepository"
                        ) { "syncNuserIdToServer 当前进程尚未获取最新nuser用户信息，暂不标记为已同步" }
                    }
                }

                else -> {
                    LogUtil.w(
                        "UserInfoRepository"
                    ) { "" + userInfoTemp.msg }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(
                "UserInfoRepository"
            ) { "NuserId同步请求失败: " + e.message }
        }
    }
}
