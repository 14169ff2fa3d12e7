/*
 * Wraps the Tenjin SDK in a process-wide singleton that sets the SDK up once and runs a single
 * attribution flow. init starts SDK setup on an IO coroutine in config.scope and completes
 * initCompleted whether setup succeeds or fails. startAttribution waits on that deferred, then
 * claims the one-time run under the object lock, records its call time and count in Storage,
 * applies opt-in or opt-out, connects, requests attribution info and starts an AttributionRetry
 * that requests it again. The first callback with a non-blank ad_network is accepted, its tid is
 * stored, BIReporter is told unless that tid was already stored, and config.callback receives an
 * AttributionResult.
 */
package com.calsatra.android.attribution

import android.annotation.SuppressLint
import android.content.Context
import com.tenjin.android.TenjinSDK
import com.tenjin.android.params.TenjinParams
import com.tenjin.android.store.SharedPrefsStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * TenjinManager - Tenjin SDK 核心管理类
 *
 * 功能：
 * - init(): 在后台协程中初始化 TenjinSDK（仅初始化，不归因）
 * - startAttribution(): 启动协程，异步执行完整的归因流程
 *
 * 线程安全：
 * - startAttribution() 内部标志位检查需加 synchronized
 */
object TenjinManager {

    // ============ 核心对象 ============
    @SuppressLint("StaticFieldLeak")
    @Volatile
    private var sdk: TenjinSDK? = null
    /**
     * Assigned only inside the init coroutine, so the persist helpers and the last-success tid
     * lookups may run only after a successful init; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var storage: Storage
    /**
     * Built synchronously in init and handed to AttributionRetry in scheduleRetry.
     */
    private lateinit var reflector: ConnectSentReader
    /**
     * Stays null until scheduleRetry runs, so the onAttributionSuccess call in the callback is
     * skipped through the safe call until then.
     */
    private var retryStrategy: AttributionRetry? = null

    // 线程安全标志位 - 使用synchronized保护
    @Volatile
    private var sdkReady: Boolean = false

    /**
     * Set under the lock when init begins and cleared by the failure path, so a later init call
     * can try setup again.
     */
    @Volatile
    private var initStarted: Boolean = false

    // 运行中的临时变量
    private var attributionStarted: Boolean = false // 只允许一次
    /**
     * Stamped in init; the start of the total duration measured in the callback and in
     * reportTimeout.
     */
    private var initTimeMillis: Long = 0      // init 时间
    /**
     * Stamped once, when startAttribution claims the run; the start of the "get" duration.
     */
    private var lastAttributionCallTime = 0L  // 最后一次调用 startAttribution 的时间
    /**
     * Persisted counter value returned by bumpAttributionCount, not a count for this process.
     */
    private var attributionCount = 0          // 归因调用次数
    /**
     * Copied from the startAttribution argument and passed to both BIReporter reports.
     */
    private var userOptIn: Boolean = true     // 用户选择
    /**
     * Filled lazily by getCachedInstallationId from the first non-null SDK value.
     */
    private var installationId: String? = null // Installation ID（设备唯一标识）

    // SDK 初始化完成标志（成功或失败都会完成），startAttribution() 会等待它
    @Volatile
    private var initCompleted = CompletableDeferred<Unit>()

    // 配置参数
    private var config: Config = Config()

    // BI上报
    private lateinit var biReporter: BIReporter

    /**
     * 初始化 TenjinSDK（仅初始化，不归因）
     *
     * - 校验 applicationContext/apiKey 非空
     * - 使用 applicationContext 调用 TenjinSDK.getInstance()
     * - 保存配置参数
     * - 失败时重置 initStarted=false 允许重试
     * - 在后台协程中执行，立即返回，不阻塞调用者
     */
    @JvmStatic
    fun init(applicationContext: Context, apiKey: String, config: Config) {
        // Lock-free fast path on the volatile flag; the same check is repeated inside synchronized
        // so two racing callers cannot both start setup.
        if (initStarted) {
            return
        }
        synchronized(this) {
            if (initStarted) {
                return
            }
            initStarted = true
            // After a failed attempt the old deferred is already complete, so it is replaced;
            // otherwise startAttribution would stop waiting at once and see sdkReady still false.
            if (initCompleted.isCompleted) initCompleted = CompletableDeferred()
            this.config = config
            biReporter = BIReporter(config)
            reflector = ConnectSentReader(config.logger)
            initTimeMillis = System.currentTimeMillis()
            // Only the application context is kept, because it is stored in the static sdk field.
            val appContext = applicationContext.applicationContext
            val log = config.logger
            // Setup runs on Dispatchers.IO and init returns without waiting for it.
            config.scope.launch(Dispatchers.IO) {
                try {
                    storage = config.resolveStorage(appContext)
                    sdk = TenjinSDK.getInstance(appContext, apiKey)
                    config.userId?.takeIf { it.isNotEmpty() }?.let {
                        sdk?.setCustomerUserId(it)
                    }
                    sdk?.setAppStore(TenjinSDK.AppStoreType.googleplay)
                    persistInitTime(initTimeMillis)
                    // Set before initCompleted completes, so a waiter that resumes from the
                    // deferred already sees true.
                    synchronized(TenjinManager) { sdkReady = true }
                    initCompleted.complete(Unit)
                    if (log.isSensitiveLogOn()) log.debug("TenjinManager", "✅ TenjinSDK initialized at $initTimeMillis with Application Context")
                } catch (e: Exception) {
                    if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ Failed to initialize TenjinSDK", e)
                    // Completing on failure as well lets a waiting startAttribution stop at the
                    // sdkReady check instead of running into its 10 second timeout.
                    initCompleted.complete(Unit)
                    synchronized(TenjinManager) { initStarted = false }
                }
            }
        }
    }

    /**
     * 在 config.scope 中启动协程，异步执行完整的归因流程
     *
     * 说明：
     * - 先等 init 完成（最多 10 秒），超时则放弃本次归因
     *
     * 流程：
     * 1. 调用 initCompleted.await()，10 秒超时
     * 2. 检查 sdkReady 是否为 true（否则记录错误并返回）
     * 3. 检查防止重复调用
     * 4. 记录调用时间和次数
     * 5. 调用 optIn/optOut()
     * 6. 调用 connect()
     * 7. 调用 getAttributionInfo()
     * 8. 启动重试策略
     */
    @JvmStatic
    fun startAttribution(userOptIn: Boolean) {
        // Runs in config.scope; if init was never called, config is the default Config() and the
        // deferred never completes, so the timeout branch ends the coroutine.
        config.scope.launch {
            // Returns Unit once init finishes, or null after 10,000 ms.
            val initResult = withTimeoutOrNull(10_000) {
                initCompleted.await()  // 返回 Unit（等待初始化完成）
            }
            val log = config.logger
            if (initResult == null) {  // 超时
                if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ init() not called or init timed out (10s), aborting startAttribution()")
                return@launch
            }
            try {
                if (!sdkReady) {
                    if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ TenjinSDK not initialized, please call init() first")
                    return@launch
                }
                // Check and set happen together under the lock, so only the first caller past
                // sdkReady starts the flow; the flag is never cleared here, so every later call is
                // ignored.
                val alreadyStarted = synchronized(TenjinManager) {
                    if (attributionStarted) {
                        true
                    } else {
                        attributionStarted = true
                        lastAttributionCallTime = System.currentTimeMillis()
                        TenjinManager.userOptIn = userOptIn
                        false
                    }
                }
                if (alreadyStarted) {
                    if (log.isSensitiveLogOn()) log.info("TenjinManager", "⚠️ Attribution already started, ignoring duplicate call")
                    return@launch
                }
                // Written outside the lock after the claim; at this point storage is set because
                // sdkReady was true.
                persistAttributionCallTime(lastAttributionCallTime)
                // Adds one to the stored total, so it counts across launches: a stored 2 becomes
                // 3, and that 3 is saved and kept in attributionCount.
                attributionCount = bumpAttributionCount()
                if (log.isSensitiveLogOn()) log.debug("TenjinManager", "🚀 Starting attribution flow, userOptIn=${TenjinManager.userOptIn}, count=$attributionCount")
                if (userOptIn) {
                    try { sdk?.optIn(); if (log.isSensitiveLogOn()) log.debug("TenjinManager", "✅ optIn() called") }
                    catch (e: Exception) { if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ Failed to call optIn/optOut()", e) }
                } else {
                    try { sdk?.optOut(); if (log.isSensitiveLogOn()) log.debug("TenjinManager", "✅ optOut() called") }
                    catch (e: Exception) { if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ Failed to call optIn/optOut()", e) }
                }
                // Each SDK step has its own try, so a failed optIn or optOut still lets connect
                // and the attribution request go ahead.
                try { sdk?.setCacheEventSetting(true); sdk?.connect(); if (log.isSensitiveLogOn()) log.debug("TenjinManager", "✅ connect() called") }
                catch (e: Exception) { if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ Failed to call connect()", e) }
                // The first request comes before the retry strategy exists; later requests come
                // from AttributionRetry through the lambda in scheduleRetry.
                requestAttributionInfo(trigger = "initial")
                scheduleRetry()
            } catch (e: Exception) {
                if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ Unexpected error in startAttribution()", e)
            }
        }
    }

    /**
     * 获取 Tenjin Installation ID（设备唯一标识）
     * 直接从 SharedPreferences 读取，无需等待 SDK 初始化
     */
    @JvmStatic
    fun getInstallationId(context: Context): String {
        // Reads the id through Tenjin's own SharedPrefsStore without touching sdk, so it works
        // before init and from any thread.
        val params = TenjinParams(SharedPrefsStore(context.applicationContext))
        return params.getAnalyticsInstallationID()
    }

    // ============ 私有方法（按逻辑顺序排列） ============

    private fun persistInitTime(time: Long) {
        storage.putLong("init_time", time)
    }

    private fun persistAttributionCallTime(time: Long) {
        storage.putLong("last_attribution_call_time", time)
    }

    /**
     * With no stored value the default 0 gives 1 on the first call.
     */
    private fun bumpAttributionCount(): Int {
        val v = storage.getInt("attribution_count", 0) + 1
        storage.putInt("attribution_count", v)
        return v
    }

    /**
     * Shared by the initial request ("initial") and by retries ("retry_check_N"), so N callbacks
     * can arrive.
     */
    fun requestAttributionInfo(trigger: String) {
        val log = config.logger
        try {
            // The flag becomes skipReport. It is true when the current tid is non-empty and equals
            // either stored tid; with v2 stored as "A" and a current tid of "A", the BI report is
            // skipped. The plain let also runs for a null tid, and isNullOrEmpty then makes it
            // false.
            val isTidChange = sdk?.getAnalyticsInstallationId().let { tid ->
                !tid.isNullOrEmpty() && (tid == getLastSuccessTid() || tid == getLastSuccessTidV2())
            }
            if (log.isSensitiveLogOn()) log.debug("TenjinManager", "✅ getAttributionInfo() called, trigger=$trigger, effectiveSkipReport=$isTidChange")
            // The flag is computed now and captured in the lambda; the SDK may call back later.
            sdk?.getAttributionInfo { attribution -> handleAttributionCallback(isTidChange, attribution) }
        } catch (e: Exception) {
            if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ Failed to call getAttributionInfo(), trigger=$trigger", e)
        }
    }

    /**
     * May be entered once per request, from the initial call and from each retry.
     */
    private fun handleAttributionCallback(skipReport: Boolean, attribution: Map<String, String>?) {
        val log = config.logger

        // The lock makes check-and-set of attributionReceived atomic, so even when callbacks
        // overlap only one passes.
        synchronized(TenjinManager) {
            val empty = attribution?.get("ad_network")
            // A null map or a blank ad_network returns without setting the flag, so a later retry
            // callback can still be accepted.
            if (empty.isNullOrBlank()) {
                if (log.isSensitiveLogOn()) log.info("TenjinManager", "⚠️ Attribution callback received, ad_network is empty, ignoring callback")
                return
            } else if (attributionReceived) {
                if (log.isSensitiveLogOn()) log.info("TenjinManager", "⚠️ Attribution already received, ignoring duplicate callback")
                return
            } else {
                attributionReceived = true
            }
        }

        // Example: init at 1000, startAttribution claimed at 3000, callback at 8000 gives a total
        // of 7000 ms and a get time of 5000 ms.
        val now = System.currentTimeMillis()
        val totalDuration = now - initTimeMillis
        val currentCallDuration = now - lastAttributionCallTime
        val tid = sdk?.getAnalyticsInstallationId()
        var campaign = attribution?.get("campaign_name")
        var remoteCampaignId = attribution?.get("remote_campaign_id")
        val campaignId = attribution?.get("campaign_id")
        val adid = attribution?.get("advertising_id")
        val adNetwork = attribution?.get("ad_network")
        // 敏感日志开启时，从 system property 读取调试用覆盖值：
        //  setprop debug.tenjin_remote_campaign_id <value>
        //  setprop debug.tenjin_campaign_name <value>
        if (log.isSensitiveLogOn()) {
            // The overrides are read only when sensitive logging is on; an empty property leaves
            // the SDK value in place.
            val debugTid = getSystemProperty("debug.tenjin_remote_campaign_id")
            if (debugTid.isNotEmpty()) {
                log.debug("TenjinManager", "🐛 Debug override remote_campaign_id=$debugTid (via setprop debug.tenjin_remote_campaign_id)")
                remoteCampaignId = debugTid
            }

            // 调试 override: campaign name
            val debugCampaign = getSystemProperty("debug.tenjin_campaign_name")
            if (debugCampaign.isNotEmpty()) {
                log.debug("TenjinManager", "🐛 Debug override campaign_name=$debugCampaign (via setprop debug.tenjin_campaign_name)")
                campaign = debugCampaign
            }
        }

        if (log.isSensitiveLogOn()) log.debug("TenjinManager", "✅ Attribution received: tid=$tid, campaign_name=$campaign, remote_campaign_id=$remoteCampaignId, campaign_id=$campaignId, advertising_id=$adid, adNetwork=$adNetwork")
        if (log.isSensitiveLogOn()) log.debug("TenjinManager", "⏱️ Duration: total=${totalDuration}ms, get=${currentCallDuration}ms, count=$attributionCount")

        // Only the v2 key is written, and requestAttributionInfo compares against it later, so a
        // later launch with the same tid skips the BI report.
        if (!tid.isNullOrEmpty()) persistSavedTid(tid)

        retryStrategy?.onAttributionSuccess()

        // 只在 tid 不重复时才上报
        if (!skipReport) {
            // The report uses the values after any debug overrides.
            biReporter.reportSuccess(tid, campaign, remoteCampaignId, campaignId, adid, adNetwork, totalDuration, currentCallDuration, attributionCount, userOptIn)
        }
        // 构造结果并调用回调
        val result = AttributionResult(remoteCampaignId = remoteCampaignId, campaignName = campaign, adNetwork = adNetwork)
        // The caller's callback is optional; it receives campaign values after any overrides.
        config.callback?.onResult(result)
    }

    // 内部使用的归因接收标志
    private var attributionReceived = false

    /**
     * The legacy key is only read here, never written.
     */
    private fun getLastSuccessTid(): String? = storage.getString("last_success_tid", null)
    private fun getLastSuccessTidV2(): String? = storage.getString("last_success_tid_v2", null)
    private fun persistSavedTid(tid: String) { storage.putString("last_success_tid_v2", tid) }

    /**
     * Keeps a local copy of the volatile sdk so the null check and the constructor call see the
     * same instance.
     */
    private fun scheduleRetry() {
        val currentSdk = sdk
        val log = config.logger
        if (currentSdk == null) {
            if (log.isSensitiveLogOn()) log.error("TenjinManager", "❌ TenjinSDK is null, cannot start retry strategy")
            return
        }
        // The first lambda gets a retry count and asks for attribution again, so its result goes
        // back through handleAttributionCallback.
        retryStrategy = AttributionRetry(
            currentSdk,
            reflector,
            log,
            // 重试校验回调：查询 attribution
            { retryCount -> requestAttributionInfo(trigger = "retry_check_$retryCount") },
            // 归因成功回调：由 AttributionRetry 在归因成功时调用
            {
                if (log.isSensitiveLogOn()) log.debug("TenjinManager", "📊 Attribution received callback from retry strategy")
            }
        )
        // The strategy has just been assigned on this thread, so the non-null assertion holds.
        retryStrategy!!.start()
    }

    /**
     * Reaches android.os.SystemProperties.get(key, "") through reflection; any failure or
     * non-String result gives "", which callers treat as no override.
     */
    private fun getSystemProperty(key: String): String {
        return try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java, String::class.java)
            get.invoke(null, key, "") as? String ?: ""
        } catch (e: Exception) { "" }
    }

    /**
     * 获取缓存的 Installation ID（同步，仅从内存缓存读取）
     *
     * 首次调用时从 TenjinSDK 获取并缓存，之后直接返回缓存值
     * 不会阻塞等待，立即返回
     *
     * @return 缓存的设备标识符，如果 SDK 未初始化则返回 null
     */
    fun getCachedInstallationId(): String? {
        // 先返回缓存值
        if (installationId != null) return installationId

        // 缓存为空，尝试从 TenjinSDK 获取
        return sdk?.getAnalyticsInstallationId().also { this.installationId = it }
    }

    /**
     * 上报超时事件（无归因时）
     */
    fun reportTimeout() {
        // biReporter is lateinit and set in init, so calling this before init throws.
        val log = config.logger
        val now = System.currentTimeMillis()
        val totalDuration = now - initTimeMillis
        // If startAttribution never claimed the run, lastAttributionCallTime is still 0 and this
        // difference equals the current epoch time in milliseconds.
        val currentCallDuration = now - lastAttributionCallTime
        if (log.isSensitiveLogOn()) log.info("TenjinManager", "⏱️ Timeout: total=${totalDuration}ms, get=${currentCallDuration}ms, count=$attributionCount")
        biReporter.reportTimeout(totalDuration, currentCallDuration, attributionCount, userOptIn)
    }

    /**
     * 上报广告收益 - AdMob
     *
     * @param json 包含广告展示数据的 JSONObject
     */
    fun reportAdImpressionAdMob(json: JSONObject) { sdk?.eventAdImpressionAdMob(json) }

    /**
     * 上报广告收益 - IronSource
     *
     * @param json 包含广告展示数据的 JSONObject
     */
    fun reportAdImpressionIronSource(json: JSONObject) { sdk?.eventAdImpressionIronSource(json) }

    /**
     * 上报广告收益 - TopOn
     *
     * @param atAdInfo 广告信息对象
     */
    fun reportAdImpressionTopOn(atAdInfo: Any) { sdk?.eventAdImpressionTopOn(atAdInfo) }
}
