/*
 * Wires the attribution flow together: init stores the Application, gives CampaignStrategyManager
 * a crowd-info provider, a DataStore2-backed store, a logger and an nuser forwarder, then starts
 * TenjinManager with a callback and runs fetchAndCache through OneShotTaskCenter. When the manager
 * forwards an nuser, a BiItemSet payload is sent with one retry. On success an analytics event is
 * logged and an attribution report is launched. On failure the payload waits in
 * DataStore2.pendingBiItemSetParams until consumePendingBiItemSet resends it. currentNuserId and
 * the pending entry are shared between forward, recordNuserId and consumePendingBiItemSet, and
 * init must run first so sendBiItemSet has an Application.
 */
package com.calsatra.android.attribution2

import android.app.Application
import com.welviza.strategy.CampaignStrategyItem
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.Gson
import com.ironsource.adapters.admob.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.attribution.AttributionCallback
import com.calsatra.android.attribution.AttributionResult
import com.calsatra.android.attribution.Config
import com.calsatra.android.attribution.Logger
import com.calsatra.android.attribution.TenjinManager
import com.calsatra.android.bean.AttributionReportRequest
import com.calsatra.android.bean.BiItemSetEvent
import com.calsatra.android.bean.BiItemSetHeader
import com.calsatra.android.bean.BiItemSetRequest
import com.calsatra.android.bean.BiItemSetUser
import com.calsatra.android.bean.CrowdInfoRequest
import com.calsatra.android.bi.BiManager
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.runCatchingOrNull as tryOrNull
import com.calsatra.android.model.UserParamItem
import com.calsatra.android.model.UserParamsUpdateRequest
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.OneShotTaskCenter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.strategy.CampaignStrategyManager
import com.calsatra.android.strategy.NuserForwarder
import com.calsatra.android.strategy.StrategyConfig
import com.calsatra.android.strategy.StrategyDecision
import com.calsatra.android.strategy.StrategyListProvider
import com.calsatra.android.strategy.StrategyStore
import com.calsatra.android.utils2.ConnectStateHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 归因模块初始化器。
 *
 * 职责：
 *   1. 初始化 [CampaignStrategyManager] 和 [TenjinManager]
 *   2. 初始化后通过 [OneShotTaskCenter] 执行 [CampaignStrategyManager.fetchAndCache]，
 *      预热策略列表
 *   3. 消费 pending BiItemSet 缓存（由 nuser-campaign 关联成功但上报失败时存入）
 */
internal object AttributionInitializer {

    private const val TAG = "AttributionInit"

    /**
     * Set only by init and read by sendBiItemSet; while it is still null every BiItemSet send
     * returns false without a network call.
     */
    @Volatile
    private var appContext: Application? = null

    /**
     * Written by recordNuserId and compared in forward, so an nuser already recorded here is not
     * forwarded a second time.
     */
    @Volatile
    private var currentNuserId: String? = null

    /**
     * Gson is built on first use, which is the first strategy list or decision save or load, not
     * when the object loads.
     */
    private val gsonLazy = lazy { Gson() }
    private val gson: Gson by gsonLazy

    // ──────────────────────────────────────────────────────────────────────
    // 归因事件上报（BiItemSet 成功后调用）
    // ──────────────────────────────────────────────────────────────────────

    /**
     * BiItemSet 上报成功后，携带 nuser→campaign 关联信息向后台归因上报。
     *
     * 从 [TenjinManager] 获取 installationId；上报失败 delay(3s) 后只重试一次，
     * 不写入缓存，放弃时打印警告日志。
     *
     * @param adNetwork        广告网络名称
     * @param remoteCampaignId 远端 campaign ID
     * @param campaignName     campaign 名称
     */
    private fun reportAttributionAfterBiItemSet(
        adNetwork       : String?,
        remoteCampaignId: String?,
        campaignName    : String?
    ) {
        // The installation id is read when the report is built, so whatever TenjinManager holds at
        // that moment goes into tid.
        val tenjinId = TenjinManager.getInstallationId(DataStore2.applicationInstance)
        // An empty id skips the report entirely, so nothing is launched and no retry is scheduled.
        if (tenjinId.isEmpty()) {
            LogUtil.logWarn(TAG, "reportAttributionAfterBiItemSet() tenjinId 为空，跳过")
            return
        }
        val request = AttributionReportRequest(
            tid                = tenjinId,
            ad_network         = adNetwork,
            remote_campaign_id = remoteCampaignId,
            campaign_name      = campaignName
        )
        // The request runs in the app scope, so callers such as forward and
        // consumePendingBiItemSet continue without waiting for the report.
        AppDispatchers.appScope.launch {
            // 第一次尝试 + 3秒后重试一次（共两次）
            repeat(2) { attempt ->
                runCatching { RetrofitManager.apiService.reportAttribution(DataStore2.deviceDetail, request) }
                    .onFailure { LogUtil.logErrorThrowable(TAG, "reportAttributionAfterBiItemSet() 异常 attempt=${attempt + 1}: ${it.message}", it) }
                    .getOrNull()?.let { resp ->
                        if (resp.isSuccess) {
                            // return@launch ends the whole coroutine, so a success on the first
                            // attempt skips both the delay and the second attempt.
                            LogUtil.logInfoAgent(TAG) { "reportAttributionAfterBiItemSet() 上报成功 attempt=${attempt + 1}" }
                            return@launch
                        }
                        LogUtil.logWarn(TAG, "reportAttributionAfterBiItemSet() 上报失败 attempt=${attempt + 1} code=${resp.code} msg=${resp.msg}")
                    }
                // The pause happens only after attempt 0, so the sequence is send, wait 3000 ms,
                // send, and nothing waits after the last try. An exception and a non-success
                // response both lead here.
                if (attempt < 1) delay(3_000L)
            }
            // Reached only when neither attempt returned a successful response; the request is not
            // stored anywhere, so this report is lost.
            LogUtil.logWarn(TAG, "reportAttributionAfterBiItemSet() 两次均失败，放弃上报")
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // BiItemSet 发送
    // ──────────────────────────────────────────────────────────────────────

    /**
     * 发送单次 BiItemSet 请求。
     *
     * @param params 上报内容
     * @return 请求是否成功
     */
    private suspend fun sendBiItemSet(params: String): Boolean {
        // Without an Application the app name resource cannot be read, so the send is abandoned
        // and reported as a failure.
        val app = appContext ?: run {
            LogUtil.logError(TAG, "sendBiItemSet() app 为 null，中止")
            return false
        }
        // Any exception from building or sending the request becomes false through getOrElse, so
        // callers see one boolean for both network errors and rejected responses.
        return runCatching {
            val resp = RetrofitManager.apiService.reportBiItemSet(
                deviceUser = DataStore2.deviceDetail,
                request    = BiItemSetRequest(
                    user   = BiItemSetUser(userUniqueId = "__rangers"),
                    header = BiItemSetHeader(appName = app.getString(R.string.app_name)),
                    events = listOf(
                        BiItemSetEvent(
                            event     = "__item_set",
                            params    = params,
                            localTimeMs = System.currentTimeMillis()
                        )
                    )
                )
            )
            resp.isSuccess
        }.getOrElse { false }.also { success ->
            LogUtil.logInfoAgent(TAG) { "sendBiItemSet() → success=$success" }
        }
    }

    /**
     * 发送 BiItemSet，失败时 delay(3s) 重试一次。
     */
    private suspend fun sendBiItemSetWithRetry(params: String): Boolean {
        // Makes at most two sends with a single 3000 ms pause between them and returns the result
        // of the last send; forward and consumePendingBiItemSet both use it.
        LogUtil.logInfoAgent(TAG) { "sendBiItemSetWithRetry() 第1次发送" }
        if (sendBiItemSet(params)) return true
        LogUtil.logInfoAgent(TAG) { "sendBiItemSetWithRetry() 第1次失败，等待 3s 后重试" }
        // This suspends only the calling coroutine, so a caller that awaits the result, such as
        // forward, takes at least 3 seconds when the first send fails.
        kotlinx.coroutines.delay(3_000L)
        LogUtil.logInfoAgent(TAG) { "sendBiItemSetWithRetry() 第2次发送" }
        return sendBiItemSet(params)
    }

    /**
     * 上报 uploaded_item_set 埋点（含 nuser_id 和 tenjinid）
     */
    private fun uploadItemSet(nuserId: String) {
        // The Tenjin id is read again here, so it may be empty even though the nuser id was sent;
        // the event is logged either way.
        Analytics.logEvent(
            DataStore2.applicationInstance,
            "uploaded_item_set",
            mapOf(
                "nuser_id_uploaded"     to nuserId,
                "tenjinid_uploaded"     to TenjinManager.getInstallationId(DataStore2.applicationInstance),
                "refer"                 to "client"
            )
        )
    }

    // ──────────────────────────────────────────────────────────────────────
    // nuser_id 持久化
    // ──────────────────────────────────────────────────────────────────────

    /**
     * adInfo 含非空 ad_network 时记录 nuser_id，同时更新 DataStore 并清除 pending 缓存。
     */
    internal fun recordNuserId(nuserId: String, adInfo: Map<String, Any?>?) {
        // Any non-null value is turned into text with toString, so a non-string ad_network still
        // counts as long as its text is not empty.
        val adNetwork = adInfo?.get("ad_network")?.toString()
        if (adNetwork.isNullOrEmpty()) return

        // Recording the id in memory makes a later forward call for the same id return
        // immediately.
        currentNuserId = nuserId
        DataStore2.lastForwardedNewUserId.saveValue(nuserId)
        // Clearing the pending entry drops any payload still waiting, so consumePendingBiItemSet
        // will find nothing to resend after this.
        DataStore2.pendingBiItemSetParams.saveValue("")
    }

    /**
     * 消费 pending 缓存：
     * 读取 [DataStore2.pendingBiItemSetParams]，有缓存则发送 BiItemSet，成功后清除缓存。
     */
    fun consumePendingBiItemSet() {
        // All work, including the read of the pending entry, runs in the app scope, so the caller
        // returns at once and the outcome appears only in logs.
        AppDispatchers.appScope.launch {
            // An empty string marks that no payload is waiting; forward and recordNuserId both use
            // the same empty value to clear it.
            val pending = DataStore2.pendingBiItemSetParams.value
            if (pending.isNotEmpty()) {
                LogUtil.logInfoAgent(TAG) { "consumePendingBiItemSet() 发现 pending 缓存，开始重试上报" }
                val success = sendBiItemSetWithRetry(params = pending)
                if (success) {
                    LogUtil.logInfoAgent(TAG) { "consumePendingBiItemSet() 重试上报成功，清除 pending" }
                    // A payload that is not valid JSON gives a null object here, and then every
                    // field below is null, but the send has already succeeded.
                    val json = tryOrNull { JSONObject(pending) }
                    // optString on a null object yields null, which is passed through nullToDash
                    // before being used as the nuser id in the analytics event.
                    val itemId = json?.optString("item_id").nullToDash()
                    uploadItemSet(itemId)
                    // The entry is cleared only if it still equals the payload just sent. If
                    // forward stored a newer failed payload B during the send of A, the check sees
                    // B and keeps it for a later retry.
                    if (DataStore2.pendingBiItemSetParams.value == pending) DataStore2.pendingBiItemSetParams.saveValue("")
                    
                    // item-set 再上报
                    val adNetwork        = json?.optString("ad_network")?.takeIf { it.isNotEmpty() }
                    // takeIf turns the empty strings that forward writes for missing values back
                    // into null before the attribution report.
                    val remoteCampaignId = json?.optString("remote_campaign_id")?.takeIf { it.isNotEmpty() }
                    val campaignName     = json?.optString("campaign_name")?.takeIf { it.isNotEmpty() }
                    // This launches its own coroutine and returns immediately, so this coroutine
                    // finishes without waiting for the report.
                    reportAttributionAfterBiItemSet(adNetwork, remoteCampaignId, campaignName)

                } else LogUtil.logWarn(TAG, "consumePendingBiItemSet() 重试上报仍失败，保留 pending")
            } else {
                LogUtil.logInfoAgent(TAG) { "consumePendingBiItemSet() 无 pending 缓存，跳过" }
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // 初始化入口
    // ──────────────────────────────────────────────────────────────────────

    /**
     * 初始化归因模块。
     *
     * 1. 初始化 CampaignStrategyManager（提供策略列表）
     * 2. 初始化 TenjinManager
     * 3. 通过 [OneShotTaskCenter] 执行 [CampaignStrategyManager.fetchAndCache]
     *
     * @param application  当前 Application
     * @param tenjinApiKey Tenjin SDK 的 API Key
     */
    fun init(application: Application, tenjinApiKey: String) {
        // Set first so that any BiItemSet send triggered by the steps below can already read the
        // app name.
        appContext = application
        LogUtil.logInfoAgent(TAG) { "init() start" }

        // ── 第一步：初始化 CampaignStrategyManager ──────────────────────────
        CampaignStrategyManager.configure(
            StrategyConfig(
                provider  = object : StrategyListProvider {
                    // Returns null when the network call fails or the response is not successful.
                    // Otherwise it returns one CampaignStrategyItem per info entry, which may be
                    // an empty list.
                    override suspend fun fetchList(): List<CampaignStrategyItem>? {
                        LogUtil.logInfoAgent(TAG) { "fetchList() → 开始拉取策略列表" }
                        // Waiting on the channel runs on the IO dispatcher, so the coroutine that
                        // called fetchList is not held on its own dispatcher while it waits.
                        withContext(Dispatchers.IO) {
                            ConnectStateHolder.disconnectChannel.await()
                        }
                        // The request is sent only after both waits complete, so a slow experiment
                        // init delays fetching the strategy list.
                        ExperimentManager.awaitInit()
                        // userGroup is 2 when the VIP check has not passed and 1 when it has; any
                        // exception from the call becomes a null response.
                        val resp = runCatching {
                            RetrofitManager.apiService.getCrowdInfo(
                                deviceUser = DataStore2.deviceDetail,
                                body     = CrowdInfoRequest(
                                    initialCountry = PhoneInfoUser.getFirstOperationsCountryCode(DataStore2.applicationInstance),
                                    userGroup    = if (!DataStore2.isVipCheckPassed) 2 else 1
                                )
                            )
                        }.getOrNull()

                        if (resp == null) {
                            LogUtil.logWarnAgent(TAG) { "fetchList() →  网络异常" }
                            return null
                        }
                        if (!resp.isSuccess) {
                            LogUtil.logWarnAgent(TAG) { "fetchList() →  接口失败 code=${resp.code} msg=${resp.msg}" }
                            return null
                        }
                        val respData = resp.data
                        val ruleList = respData?.rules ?: emptyList()
                        // 以 ruleId 为 key 建立 branch 和 ext 的查找表，info.ruleIds 负责决定引用哪些条目
                        val branchByRuleId = ruleList.associate { it.id to (it.branch ?: "") }
                        val extByRuleId    = ruleList.associate { it.id to (it.ext    ?: "") }
                        // A missing info list gives an empty result, not null, so a successful
                        // response without info still counts as a list with zero entries.
                        return (respData?.info ?: emptyList()).map { info ->
                            // ruleIds 中每个 id 对应一条规则，取其非空 branch 及 ext
                            val pairs = (info.ruleIds ?: emptyList())
                                .mapNotNull { ruleId ->
                                    val b = branchByRuleId[ruleId] ?: return@mapNotNull null
                                    // A rule id with no matching rule, or a rule whose branch is
                                    // empty, is dropped. With rules {7: branch A, ext x} and {8:
                                    // branch empty} and ruleIds [7, 8, 9], only (A, x) is kept.
                                    if (b.isEmpty()) null else b to (extByRuleId[ruleId] ?: "")
                                }
                            // Branches keep the order of ruleIds, so ruleIds [3, 1] with branches
                            // B and A give the label "B,A"; no ruleIds give an empty label.
                            val branch         = pairs.joinToString(",") { it.first }
                            // When two rules share a branch, associate keeps the ext of the later
                            // one; an empty pairs list gives null instead of an empty map.
                            val extByBranchMap = pairs.associate { it.first to it.second }.ifEmpty { null }
                            // Empty plan ids are dropped before joining, so ["p1", "", "p2"] gives
                            // "p1,p2", and a missing or all-empty list gives "default".
                            CampaignStrategyItem(
                                remoteCampaignId = (info.planIds ?: emptyList()).filter { it.isNotEmpty() }.joinToString(",").ifEmpty { "default" },
                                strategyLabel = branch,
                                extByBranch  = extByBranchMap
                            )
                        }
                    }
                    
                },

                store     = object : StrategyStore {
                    // 策略列表
                    override fun loadStrategyList(): List<CampaignStrategyItem>? {
                        // The strategy list is stored as Gson JSON in DataStore2.attrStrategyList.
                        // saveStrategyList writes it there.
                        val raw = DataStore2.attrStrategyList.value
                        // Null and empty stored text both mean no cached list, which is reported
                        // as null and not as an empty list.
                        if (raw.isNullOrEmpty()) {
                            LogUtil.logInfoAgent(TAG) { "loadStrategyList() → 无本地缓存" }
                            return null
                        }
                        return runCatching {
                            // A parse exception, or a null from fromJson, makes the result null,
                            // and the log then shows the parse-failure text instead of a count.
                            gson.fromJson(raw, Array<CampaignStrategyItem>::class.java)?.toList()
                        }.getOrNull().also {
                            LogUtil.logInfoAgent(TAG) { "loadStrategyList() → 条数=${it?.size ?: "解析失败"}" }
                        }
                    }

                    // The entire list is written over the previous value, so the store holds only
                    // the most recent list.
                    override fun saveStrategyList(list: List<CampaignStrategyItem>) {
                        LogUtil.logInfoAgent(TAG) { "saveStrategyList() 条数=${list.size}" }
                        DataStore2.attrStrategyList.saveValue(gson.toJson(list))
                    }

                    // 用户ID
                    override fun loadNuserId(): String? = DataStore2.lastForwardedNewUserId.value

                    // 决策
                    override fun loadStrategyDecision(): StrategyDecision? {
                        // The decision is rebuilt from the stored id and label only; the ext map
                        // saved by saveStrategyDecision is not read back here.
                        val id    = DataStore2.attrStrategyCampaignId.value
                        val label = DataStore2.attrStrategyLabel.value
                        // Only the campaign id decides whether a cached decision exists; an empty
                        // label with a non-empty id still returns a decision.
                        return if (id.isNotEmpty()) {
                            StrategyDecision(id, label).also {
                                LogUtil.logInfoAgent(TAG) { "loadStrategyDecision() → 命中缓存 remoteCampaignId=$id strategyLabel=$label" }
                            }
                        } else null.also {
                            LogUtil.logInfoAgent(TAG) { "loadStrategyDecision() → 无缓存" }
                        }
                    }

                    override fun saveStrategyDecision(cache: StrategyDecision, isFirstMatch: Boolean) {
                        LogUtil.logInfoAgent(TAG) { "saveStrategyDecision() isFirstMatch=$isFirstMatch remoteCampaignId=${cache.remoteCampaignId} strategyLabel=${cache.strategyLabel} extByBranch=${cache.extByBranch}" }
                        DataStore2.attrStrategyCampaignId.saveValue(cache.remoteCampaignId)
                        DataStore2.attrStrategyLabel.saveValue(cache.strategyLabel)
                        // A null ext map skips the write, so whatever map was stored before stays
                        // in attrStrategyExtByBranch.
                        cache.extByBranch?.let {
                            DataStore2.attrStrategyExtByBranch.saveValue(gson.toJson(it))
                        }
                        // The common field is set in a separate coroutine after the disconnect
                        // channel completes, so the save returns before BI sees the new strategy
                        // label.
                        AppDispatchers.appScope.launch {
                            ConnectStateHolder.disconnectChannel.await()
                            BiManager.setEventCommonFields(mapOf("campaign_strategy_id" to cache.strategyLabel))
                        }
                    }

                    // Writes the same key that recordNuserId writes and loadNuserId reads, so the
                    // last writer decides which id is loaded.
                    override fun saveNuserId(nuserId: String) {
                        DataStore2.lastForwardedNewUserId.saveValue(nuserId)
                    }
                },

                scope  = AppDispatchers.appScope,
                logger = object : Logger {
                    // Returning false keeps sensitive logging off for the strategy manager.
                    override fun isSensitiveLogOn(): Boolean {
                        return false
                    }
                },

                nuserForwarder = object : NuserForwarder {
                    override suspend fun forward(nuserId: String, remoteCampaignId: String?, campaignName: String?, adNetwork: String?) {
                        // The in-memory id is set only by recordNuserId and starts as null after
                        // each process start, so this check does not survive a restart.
                        if (nuserId == currentNuserId) return
                        // Null campaign fields are stored as empty strings, so the payload always
                        // has the same five keys.
                        val pending = JSONObject().apply {
                            put("item_name",          "nuser_attribution")
                            put("item_id",            nuserId)
                            put("ad_network",         adNetwork        ?: "")
                            put("remote_campaign_id", remoteCampaignId ?: "")
                            put("campaign_name",      campaignName     ?: "")
                        }.toString()
                        // This suspends the forwarding coroutine for up to two sends and one 3000
                        // ms pause before either branch below runs.
                        val success = sendBiItemSetWithRetry(params = pending)
                        if (success) {
                            LogUtil.logInfoAgent(TAG) { "NuserCampaignForwarder.forward() → BiItemSet 上报成功，清除 pending" }
                            uploadItemSet(nuserId)
                            // Cleared without checking what is stored, so any pending payload from
                            // an earlier failure is dropped once this send succeeds.
                            DataStore2.pendingBiItemSetParams.saveValue("")

                            // 归因事件上报
                            reportAttributionAfterBiItemSet(adNetwork, remoteCampaignId, campaignName)

                        } else {
                            LogUtil.logWarnAgent(TAG) { "NuserCampaignForwarder.forward() → BiItemSet 上报失败，写入 pending 缓存" }
                            // The failed payload is kept in pendingBiItemSetParams so that
                            // consumePendingBiItemSet can resend it later. A newer failure
                            // overwrites an older pending entry, so at most one is kept.
                            DataStore2.pendingBiItemSetParams.saveValue(pending)
                        }
                    }
                }
            )
        )
        LogUtil.logInfoAgent(TAG) { "Step1 CampaignStrategyManager.configure() 完成" }

        // ── 第二步：初始化 TenjinManager ────────────────────────────────────
        TenjinManager.init(
            applicationContext = application,
            apiKey      = tenjinApiKey,
            config      = Config(
                scope    = AppDispatchers.appScope,
                userId            = PhoneInfoUser.getAid(application),
                logger   = object : Logger {
                    // Tenjin gets its own logger with sensitive logging turned off.
                    override fun isSensitiveLogOn(): Boolean {
                        return false
                    }
                },
                // 实现 AttributionCallback
                callback = object : AttributionCallback {
                    // The parameters are copied into a mutable map before being passed to
                    // Analytics.
                    override fun trackEvent(eventName: String, params: Map<String, Any?>) {
                        Analytics.logEvent(DataStore2.applicationInstance, eventName, params.toMutableMap())
                    }

                    /** 公共字段（剔除 tenjinid）→ BiManager.setEventCommonFields() */
                    override fun setCommonProperties(fields: Map<String, Any?>) {
                        // Like saveStrategyDecision, the update is deferred to the app scope until
                        // the disconnect channel completes.
                        AppDispatchers.appScope.launch {
                            ConnectStateHolder.disconnectChannel.await()
                            // Only the tenjinid key is removed; all other fields, including null
                            // values, are copied into a new HashMap.
                            BiManager.setEventCommonFields(HashMap(fields.filterKeys { it != "tenjinid" }))
                        }
                    }

                    /** 归因结果回调 → CampaignStrategyManager.onAttributionResolved() */
                    override fun onResult(result: AttributionResult) {
                        // Results go straight to the strategy manager, which step one has already
                        // configured by the time TenjinManager.init runs.
                        LogUtil.logInfoAgent(TAG) { "TenjinCallback.onAttributionResolved() result=$result" }
                        CampaignStrategyManager.onAttributionResolved(result)
                    }

                    // Up to two uploads; return leaves uploadParams as soon as one succeeds, so no
                    // log of failure follows a success.
                    override suspend fun uploadParams(params: Map<String, Any?>) {
                        repeat(2) { attempt ->
                            try {
                                // The whole parameter map is serialized to one JSON string and
                                // sent as a single user attribute named tenjin_params.
                                val resp = RetrofitManager.apiService.updateUserAttributes(
                                    deviceUser = DataStore2.deviceDetail,
                                    requestParams = UserParamsUpdateRequest(
                                        params = listOf(
                                            UserParamItem(
                                                name = "tenjin_params",
                                                value = JSONObject(params).toString()
                                            )
                                        )
                                    )
                                )
                                // A null response and a response with isSuccess false both count
                                // as a failed attempt.
                                if (resp?.isSuccess == true) {
                                    LogUtil.logInfoAgent(TAG) { "TenjinCallback.uploadAttributionData() 上传成功 attempt=${attempt + 1}" }
                                    return
                                }
                                LogUtil.logWarn(TAG, "TenjinCallback.uploadAttributionData() 上传失败 attempt=${attempt + 1}: ${resp?.msg}")
                            } catch (e: Exception) {
                                LogUtil.logErrorThrowable(TAG, "TenjinCallback.uploadAttributionData() 上传异常 attempt=${attempt + 1}: ${e.message}", e)
                            }
                            // The delay is 1000 × (attempt + 1), and only attempt 0 waits, so the
                            // gap between the two uploads is 1000 ms.
                            if (attempt < 1) delay(1000L * (attempt + 1))
                        }
                        // After two failures the parameters are dropped; unlike BiItemSet, nothing
                        // is stored for a later retry.
                        LogUtil.logWarn(TAG, "TenjinCallback.uploadAttributionData() 两次均失败，放弃上传")
                    }
                }
            )
        )

        LogUtil.logInfoAgent(TAG) { "Step2 TenjinManager.getInstance() 完成" }

        // ── 第三步：通过任务中心拉取策略列表（fetchAndCache）──────────────
        LogUtil.logInfoAgent(TAG) { "Step3 tryStart fetchAndCache" }
        // The fetch is handed to OneShotTaskCenter under the key key_campaign_cs_strategy; the
        // task returns true after fetchAndCache returns.
        OneShotTaskCenter.start(key = "key_campaign_cs_strategy", task = {
            LogUtil.logInfoAgent(TAG) { "Step3 fetchAndCache() 开始执行" }
            CampaignStrategyManager.fetchAndCache()
            LogUtil.logInfoAgent(TAG) { "Step3 fetchAndCache() 执行完毕" }
            return@start true
        })

        // init does not wait for the fetch task, so this log can appear before the strategy list
        // has been fetched.
        LogUtil.logInfoAgent(TAG) { "init() end" }
    }
}
