/*
 * Keeps the app's nuser profile in step with the device id. Logger id callbacks start one server
 * lookup at a time, guarded by the checking flag, and the result takes either the success or the
 * failure path. On success the profile is merged into ChannelPrefs and pushed as common BI and
 * statistics fields, attribution is reported, and a follow-up check is timed by
 * calculateCacheDuration and recorded in DataStore2.pendingIds. On failure the flag is cleared, a
 * RetryOnActiveHelper is registered to rerun the last pending did, and cache usage is reported.
 * Callbacks arrive only after initialize has registered this object with Logger.
 */
package com.calsatra.android.nuser

import android.annotation.SuppressLint
import com.android.network.RetryOnActiveHelper
import com.android.nuser.NUser
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.ads5.StatisticsIds
import com.calsatra.android.attribution.TenjinManager
import com.calsatra.android.attribution2.AttributionInitializer
import com.calsatra.android.bean.AttributionReportRequest
import com.calsatra.android.bi.BiManager
import com.calsatra.android.bi.BiReporter
import com.calsatra.android.extension.toTriStateInt
import com.calsatra.android.timeutil.TimeFormat
import com.calsatra.android.model.BaseHttpResult
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.strategy.CampaignStrategyManager
import com.calsatra.android.deviceid.IdListener
import com.calsatra.android.deviceid.Logger
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.StoreKeys
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * User state manager, responsible for managing and monitoring nuser ID status changes
 */
object NUserStateManager : IdListener {
    /**
     * Set once by initialize so that repeated calls do not add this object to Logger a second
     * time.
     */
    private var initialized = false
    
    // 用户检测状态标志
    @Volatile
    private var checking = false

    // 最近一次待检测的 did，用于重试和定时检测
    private var pendingDid: String? = null

    /**
     * Created lazily by runRetryHelper on the first failure and then reused, so a run of failures
     * keeps a single helper that is registered and unregistered in turn.
     */
    @SuppressLint("StaticFieldLeak")
    private var retryHelper: RetryOnActiveHelper? = null

    /**
     * Does nothing. handleCheckFailure passes it as onRetry, so any rerun after a failure comes
     * from the retry helper and not from onNetworkError.
     */
    private fun unitAction() {
    }

    /**
     * 记录bi初始化完成，尝试上报事件
     */
    private fun markBiInitialized() {
        BiManager.markInitialized()
    }

    /**
     * 网络等原因导致数据请求异常时，填充缓存的使用动作
     */
    private fun reportCacheUsage(useCache: Boolean, result: BaseHttpResult<NUser>?) {
        // When a stored nuser id exists, BI is treated as ready even though the lookup failed, so
        // queued events can still be sent.
        if (useCache) {
            // 使用缓存时，标记bi初始化完成，尝试上报事件
            markBiInitialized()
        }
        val code = result?.code
        val msg = result?.msg
        // With a null result the msg field becomes "null,null", and the type comes from
        // resultErrorType, for example 503 gives "server_error".
        BiReporter.create().putString("rpd_use_cache", if (useCache) "是" else "否")
            .putString("type", resultErrorType(result))
            .putString("msg", "${code},$msg")
            .report("use_nuser_cache")
    }

    /**
     * 处理 did 变更（更新命中缓存或进行查询）
     */
    private fun onDidChanged(did: String) {
        // A blank did, or a did that arrives while a check is running, is dropped without updating
        // pendingDid, so a later retry still uses the earlier did.
        if (!did.isBlank() && !checking) {
            pendingDid = did
            performCheck(did)
        }
    }

    /**
     * 检查用户状态是否发生变更
     * @param did 当前用户ID
     */
    private fun performCheck(did: String) {
        LogUtil.logDebug("NUserStateManager", "performCheck: $did")
        // Checked again here because retryPendingCheck and scheduleNextCheck call this directly,
        // bypassing onDidChanged.
        if (!did.isBlank() && !checking) {
            // 在协程中执行检测
            AppDispatchers.appScope.launch {
                performCheckSuspend(did)
            }
        }
    }

    /**
     * 检查用户状态是否发生变更, suspend
     * @param did 当前用户ID
     */
    private suspend fun performCheckSuspend(did: String) {
        // checking stays true after a success and is cleared only by the failure path, by the
        // delayed job in scheduleNextCheck or by restorePendingChecks, so id callbacks are ignored
        // between scheduled checks.
        if (checking) return

        checking = true

        try {
            // The lookup waits on ConnectStateHolder.disconnectChannel before any request is made.
            ConnectStateHolder.disconnectChannel.await()
            val result = fetchUserInfo(did)
            val user = result?.data
            LogUtil.logDebug("NUserStateManager", "@nuser, check result: $user")
            // A response with data but a null or blank id counts as a failure, just like a null
            // result.
            if (user != null && !user.id.isNullOrBlank()) {
                handleCheckSuccess(user)
            } else {
                handleCheckFailure(result)
            }
        } catch (e: Exception) {
            LogUtil.logErrorThrowable(
                "NUserStateManager",
                "performCheck failed",
                e
            )
            handleCheckFailure(null)
        }
    }

    private suspend fun runRetryHelper() {
        if (retryHelper == null) {
            retryHelper = RetryOnActiveHelper(ContextProvider.context) {
                retryPendingCheck()
            }
        }
        retryHelper?.register()
    }

    private fun retryPendingCheck() {
        pendingDid?.let { performCheck(it) }
    }

    private fun reportAttribution(nuserId: String, refer: String) {
        val tenjin = TenjinManager.getInstallationId(ContextProvider.context)
        // The stored version code defaults to 173 when missing, which is not below 162, so a
        // device with no stored value counts as not upgraded.
        val isUpgradedUser = KeyValueStore.getInstance(ContextProvider.context, PreferenceFile.GLOBAL_CONFIG.fileName)
            .getInt(StoreKeys.versionCodeKey(), 173) < 162
        // The installation id and the upgrade flag are read on the calling thread, and only the
        // upload runs in the coroutine.
        AppDispatchers.appScope.launch {
            reportAndTrackAttribution(tenjin, nuserId, isUpgradedUser, refer)
        }
    }

    // 生命周期管理
    // ===============================
    private suspend fun resumeRetryHelper() {
        // Called on success so that the helper stops rerunning checks once a profile has been
        // obtained.
        retryHelper?.unregister()
    }

    // 数据处理
    // ===============================
    private fun applyPresetParams(user: NUser, userData: ChannelPrefs.UserData) {
        val params = hashMapOf<String, Any?>()
        params["nuser_id"] = user.id
        params["nuserid_is_new"] = user.flag
        params["nuserid_activation_date"] = user.createTime
        params["regVer_ad"] = user.version
        params["nuserid_channel"] = user.channel
        params["nuserid_sub_channel"] = user.subChannel
        params["nuserid_ad_sub_channel"] = user.adSubChannel
        params["last_channel"] = userData.lastChannel
        params["last_sub_channel"] = userData.lastSubChannel
        params["last_activation_time"] = userData.lastActivationDate
        // adInfo entries with a null value are skipped. The others are copied under their own keys
        // and replace any earlier key with the same name.
        user.adInfo?.entries
            ?.filter { it.value?.toString() != null }
            ?.forEach { params[it.key] = it.value }
        // These rpd_ keys are written after adInfo, so they win over adInfo entries with the same
        // names.
        params["rpd_activation_channel"] = userData.lastChannel
        params["rpd_activation_sub_channel"] = userData.lastSubChannel
        params["rpd_last_activation_date"] = userData.lastActivationDate

        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("NUserStateManager", "setPublicPresetParams: $params")
        }
        BiManager.setEventCommonFields(params)
    }

    private fun updateUserDataAsync(userData: ChannelPrefs.UserData) {
        ThreadUtils.runOnBackground { postUserDataStats(userData) }
    }

    /**
     * Hops from the background thread to the main thread before touching StatisticsManager.
     */
    private fun postUserDataStats(userData: ChannelPrefs.UserData) {
        // 供后续使用的数据通过 StatisticsManager 统计能力
        ThreadUtils.runOnMainThread { putCommonStatisticsInfo(userData) }
    }

    private fun putCommonStatisticsInfo(userData: ChannelPrefs.UserData) {
        val manager: StatisticsManager? = StatisticsManager.getInstance(ContextProvider.context)
        if (userData.nuserId.isNotBlank() && manager != null) {
            manager.putExtra_common_info("nuser_id", userData.nuserId)
        }
        // Channels of zero or below, which include values never parsed, are not sent as common
        // info.
        if (userData.nuserLastChannel > 0 && manager != null) {
            manager.putExtra_common_info("nuserid_channel", userData.nuserLastChannel)
        }
        if (userData.nuserLastSubChannel > 0 && manager != null) {
            manager.putExtra_common_info("nuserid_sub_channel", userData.nuserLastSubChannel)
        }
    }

    private suspend fun updateUserData(user: NUser) {
        // Runs on the IO dispatcher because it reads and writes ChannelPrefs.
        return withContext(Dispatchers.IO) {
            val userData = ChannelPrefs.snapshot()
            user.id?.let { userData.nuserId = it }
            // Channel strings are parsed with toIntOrNull: "12" stores 12, while "abc" or null
            // leaves the snapshot's previous value in place.
            user.channel?.let { it.toIntOrNull()?.let { ch -> userData.nuserLastChannel = ch } }
            user.subChannel?.let { it.toIntOrNull()?.let { subCh -> userData.nuserLastSubChannel = subCh } }
            user.createTime?.let { userData.nuserLastCreateDate = it }
            user.lastChannel?.let { it.toIntOrNull()?.let { ch -> userData.lastChannel = ch } }
            user.lastSubChannel?.let { it.toIntOrNull()?.let { subCh -> userData.lastSubChannel = subCh } }
            user.lastActivationDate?.let { userData.lastActivationDate = it }
            user.firstChannel?.let { it.toIntOrNull()?.let { ch -> userData.firstChannel = ch } }
            user.firstSubChannel?.let { it.toIntOrNull()?.let { subCh -> userData.firstSubChannel = subCh } }
            user.sysDeviceId?.let { userData.sysDeviceId = it }
            // restore is given the merged snapshot before the BI fields are built, so
            // applyPresetParams and the statistics update see the same merged values.
            ChannelPrefs.restore(user, userData)
            applyPresetParams(user, userData)
            // 异步更新无影响数据
            updateUserDataAsync(userData)
            DataStore2.guardEnabled = true
        }
    }

    /**
     * 根据缓存规则，设置定期更新任务
     */
    private fun scheduleNextCheck(user: NUser) {
        // 缓存有效期定时检查
        user.id?.let { userId ->
            // 先计算所需缓存时长，再转换为缓存更新时机
            val cacheDurationMs = calculateCacheDuration(user.server_timestamp ?: 0)
            // Records the due time in epoch milliseconds, for example now plus three hours and a
            // few seconds. restorePendingChecks compares this stored time against the current
            // time.
            val id: Long = System.currentTimeMillis() + cacheDurationMs
            DataStore2.pendingIds.add(id)
            AppDispatchers.appScope.launch {
                delay(cacheDurationMs)
                // Check if we should continue checking
                if (checking && !userId.isBlank()) {
                    pendingDid?.let { did ->
                        if (!did.isBlank()) {
                            // checking must be cleared first, otherwise performCheck would reject
                            // the call.
                            checking = false
                            DataStore2.pendingIds.remove(id)
                            performCheck(pendingDid!!)
                        }
                    }
                }
            }
        }
    }

    private suspend fun handleCheckSuccess(user: NUser) {
        // The order matters: retries stop, the profile is persisted, and BI is marked ready before
        // attribution, which reads the freshly merged ChannelPrefs nuser id.
        resumeRetryHelper()
        updateUserData(user)
        // 任意接口成功返回
        ThreadUtils.runOnMainThread { markBiInitialized() }
        user.id?.takeIf { !it.isBlank() }?.let { nuserId ->
            AttributionInitializer.recordNuserId(nuserId, user.adInfo)
            CampaignStrategyManager.onNuserIdResolved(nuserId)
        }
        reportAttribution(
            // success日志采用未上传的最新 nuser_id
            ChannelPrefs.getNuserId(),
            "success"
        )
        // Cleared after the lookup, so only the first successful request is sent with newflag 1
        // and later ones with 0.
        ChannelPrefs.setFirstLaunch(false)
        AppDispatchers.appScope.launch {
            val channelConfig = DataStore2.channelUserType
            channelConfig.updateValue(user.flag ?: "")
            // In-app review is turned on only for a pure new user whose setting still holds its
            // default, so a value the user or config already set is kept.
            if (DataStore2.isPureNewUser() && DataStore2.useInAppReview.isDefaultValue()) {
                DataStore2.useInAppReview.saveValue(true.toTriStateInt())
            }
        }
        scheduleNextCheck(user)
    }

    private suspend fun handleCheckFailure(result: BaseHttpResult<NUser>?) {
        // Registers the retry before clearing checking, so a retry triggered by the helper can
        // pass the checking guard.
        runRetryHelper()
        checking = false
        // hasCache is true when ChannelPrefs already holds a nuser id from an earlier success.
        onNetworkError(result, ChannelPrefs.getNuserId().isNotEmpty()) { unitAction() }
        reportAttribution(
            // failed日志采用未上传的上次 nuser_id
            ChannelPrefs.getNuserId(),
            "failed"
        )
    }

    /**
     * 获取 resultErrorType
     * @param result BaseHttpResult<NUser>?
     */
    private fun resultErrorType(result: BaseHttpResult<NUser>?): String {
        // The order of checks matters: 503 gives server_error, -1 gives network_error, 404 gives
        // client_error, and 0 to 399 fall through to unknown_error.
        if (result == null) return "null_result"
        if (result.code >= 500) return "server_error"
        if (result.code < 0) return "network_error"
        if (result.code >= 400) return "client_error"
        return "unknown_error"
    }

    /**
     * 获取默认时区偏移量（小时）
     *
     * @return 小时偏移量 (-12 到 +12)
     */
    private fun getTimeZoneOffsetHours(): Int {
        // rawOffset excludes daylight saving, and integer division truncates toward zero, so +5:30
        // gives 5 and -3:30 gives -3. The result is then clamped, so +14 becomes 12.
        val rawOffset = TimeZone.getDefault().rawOffset / (1000 * 3600)
        return minOf(12, maxOf(-12, rawOffset))
    }

    private suspend fun reportAndTrackAttribution(
        tenjinId: String,
        nuserId: String,
        isUpgradedUser: Boolean,
        refer: String
    ) {
        var uploaded = "NO"
        // The upload is attempted only when both ids are present. When it is not attempted, the
        // event still goes out with an empty nuser_id_uploaded.
        val enabled = tenjinId.isNotEmpty() && !nuserId.isBlank()
        val mapping = "$tenjinId:$nuserId"
        // A mapping equal to the last saved one returns early, and no analytics event is sent for
        // it.
        if (enabled && mapping == DataStore2.tenjinNewUserReported.value) {
            LogUtil.logDebug(
                "BiReport",
                "tenjin_nuser_map, Skipped already uploaded TenjinId–NuserId mapping."
            )
            return
        }
        if (enabled) {
            // runCatching turns any thrown request error into null, which leaves uploaded as "NO"
            // and the mapping unsaved, so a later call tries again.
            val result = runCatching {
                RetrofitManager.getApiService().reportAttribution(
                    DataStore2.deviceDetail,
                    AttributionReportRequest(tid = tenjinId)
                )
            }.getOrNull()
            if (result?.isSuccess == true) {
                // The mapping is saved only after a successful response.
                DataStore2.tenjinNewUserReported.saveValue(mapping)
                uploaded = "YES"
            }
        }
        Analytics.reportEvent(
            ContextProvider.context,
            "tenjin_nuser_map",
            mapOf(
                "nuser_id_uploaded" to if (enabled) nuserId else "",
                "tenjinid_uploaded" to tenjinId,
                "upgraded_user" to isUpgradedUser,
                "uploaded" to uploaded,
                "refer" to refer
            )
        )
    }

    /**
     * 处理网络错误，发现都打印出来，不针对不同情况进行不同处理
     * @param result BaseHttpResult<NUser>?
     * @return Unit
     */
    fun onNetworkError(
        result: BaseHttpResult<NUser>?,
        hasCache: Boolean,
        onRetry: () -> Unit
    ) {
        val code = result?.code
        val msg = result?.msg
        LogUtil.logError(
            "NUserStateManager",
            "Network error: $code, $msg"
        )
        // The cache report is posted to the main thread, while onRetry runs at once on the
        // caller's thread.
        ThreadUtils.runOnMainThread { reportCacheUsage(hasCache, result) }
        onRetry()
    }

    /**
     * 初始化用户状态管理器，监听ID变更事件
     * 调用NUserStateManager.initialize()方法注册监听器，开始监听did/iid/ssid变更
     */
    fun initialize(): Boolean {
        // Always returns true, and calls after the first one return before any registration
        // happens.
        if (initialized) return true

        LogUtil.logDebug(
            "NUserStateManager",
            "Initializing NUserStateManager"
        )

        // Register as listener for ID changes
        Logger.addListener(this)
        initialized = true
        return true
    }

    /**
     * 配置变更回调
     * @param changed Boolean
     * @param abConfig JSONObject
     * @return Unit
     */
    override fun onAbConfigChanged(changed: Boolean, abConfig: JSONObject) {
    }

    /**
     * 参数远程更新数值，通过远程 id 更新本地数据
     * 当检测到ID变更时被侦测
     * 触发用户状态检查流程
     *
     * @param changed 标志did是否发生变更
     * @param oldDid 旧的用户ID
     * @param newDid 新的用户ID
     * @param oldIid 旧的安装ID
     * @param newIid 新的安装ID
     * @param oldSsid 旧的会话ID
     * @param newSsid 新的会话ID
     */
    override fun onRemoteIdChanged(
        changed: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String
    ) {
        LogUtil.logDebug(
            "NUserStateManager",
            "onRemoteIdGet: $changed, $oldDid, $newDid, $oldIid, $newIid, $oldSsid, $newSsid"
        )
        // The changed flag is not consulted. Every callback goes through onDidChanged, which
        // applies the blank and checking guards.
        onDidChanged(newDid)
    }

    /**
     * ID 加载完成回调，触发用户状态检查流程
     * @param did String
     * @param iid String
     * @param ssid String
     * @return Unit
     */
    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        LogUtil.logDebug(
            "NUserStateManager",
            "onIdLoaded: $did, $iid, $ssid"
        )
        onDidChanged(did)
    }

    /**
     * vid 更新回调
     * @param vids String
     * @param extVids String
     * @return Unit
     */
    override fun onVidsUpdated(vids: String, extVids: String) {
    }

    /**
     * 配置变更回调
     * @param changed Boolean
     * @param config JSONObject
     * @return Unit
     */
    override fun onConfigChanged(
        changed: Boolean,
        config: JSONObject?
    ) {
    }


    // 缓存相关方法
    // ===============================

    /**
     * 计算应当采用的缓存有效时常：1.不跨越第二天 2.随机 0~30s 3.最大不超过 3h
     * @param serverTimestamp 服务器返回的时间戳
     * @return 应当增加的毫秒数
     */
    fun calculateCacheDuration(serverTimestamp: Int): Long {
        val defaultCacheDuration = 3 * 60 * 60 * 1000L // 3小时
        // A missing timestamp of 0 gives exactly three hours with no random delay, and so does the
        // exception path.
        if (serverTimestamp == 0) return defaultCacheDuration

        val timeMillis = serverTimestamp * 1000L

        try {
            // 将时间戳转换为日期字符串 (格式: yyyy-MM-dd)
            val dateStr = TimeFormat.formatMillis(timeMillis)

            // 解析为当天的 24:00:00
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            // SimpleDateFormat is lenient by default, so hour 24 rolls over to midnight at the
            // start of the next day in the default time zone.
            val endOfDayDate = sdf.parse("$dateStr 24:00:00")

            // 计算与当天结束的时间差
            val durationToEndOfDay = (endOfDayDate?.time ?: 0L) - timeMillis

            // 如果时间差小于等于0，使用默认时长；否则取较小值：当天剩余时间 vs 默认时长
            val baseDuration = if (durationToEndOfDay <= 0) {
                defaultCacheDuration
            } else {
                minOf(durationToEndOfDay, defaultCacheDuration)
            }

            // 添加 0~30 秒的随机延迟
            val randomDelay = Random.nextLong(30000)

            return baseDuration + randomDelay
        } catch (e: Exception) {
            // 解析失败时使用默认时长
            return defaultCacheDuration
        }
    }

    fun restorePendingChecks() {
        val now = System.currentTimeMillis()
        val iterator = DataStore2.pendingIds.iterator()
        var did = false
        // 只对第一个已到期的检测点触发检测，其余已到期的检测点直接移除
        while (iterator.hasNext()) {
            val timestamp = iterator.next()
            // The loop stops at the first entry later than now, so only entries before it in
            // iteration order are examined.
            if (timestamp > now) break

            if (!did) {
                // While no cached user id exists, due entries are neither run nor removed, so they
                // stay for a later call.
                if (!DataStore2.userIdCache.isNullOrEmpty()) {
                    // The flag is cleared so that onIdLoaded can start the check through
                    // onDidChanged.
                    checking = false
                    onIdLoaded(
                        DataStore2.userIdCache.orEmpty(),
                        "",
                        DataStore2.userCampaignId.orEmpty()
                    )
                    did = true
                    iterator.remove()
                }
            } else {
                iterator.remove()
            }
        }
    }

    /**
     * 获取用户信息，仅获取，旧数据没有处理
     */
    suspend fun fetchUserInfo(deviceId: String?): BaseHttpResult<NUser>? {
        return withContext(Dispatchers.IO) {
            // A null or blank id makes no request, and the caller treats the resulting null as a
            // failure.
            if (deviceId == null || deviceId.isBlank()) {
                return@withContext null
            }
            val context = ContextProvider.context
            val isFirstLoad = ChannelPrefs.isFirstLaunch()
            // getPackageInfo sits outside the try block, so its exceptions reach
            // performCheckSuspend, which handles them as a failed check.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val firstInstallTime = packageInfo.firstInstallTime
            val ua = PhoneInfoUser.getUserAgent(context)

            // Only the request itself is guarded, and any exception it throws yields null rather
            // than propagating.
            try {
                RetrofitManager.getApiService().reportDeviceInfo(
                    "apiservice/nuser/profile",
                    deviceUser = DataStore2.deviceDetail,
                    did = deviceId,
                    newflag = if (isFirstLoad) 1 else 0,
                    installTime = firstInstallTime,
                    clientTime = System.currentTimeMillis(),
                    oaid = "",
                    userAgent = ua.orEmpty(),
                    imeis = "",
                    uqid = StatisticsIds.getUqid(context),
                    uqidCreateTime = StatisticsIds.getUqidCreateTime(context),
                    timezone = getTimeZoneOffsetHours(),
                    apiLevel = 1,
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
