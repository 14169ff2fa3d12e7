/*
 * Picks a reachable server domain from a configured list, reports it through a callback, and saves
 * it in shared preferences so the next check tries it first. initialize stores the list, timeout,
 * callback and a hash of the starting config. checkAndUpdate and recheckIfConfigChanged then run
 * doCheckAndUpdate, which probes the start domain alone and, if that fails, probes the rest in
 * parallel and takes the first success. An atomic flag lets only one check run at a time. A config
 * update that arrives during a check is parked in the pending fields and replayed by
 * runPendingCheck or drainPending once that check ends.
 */
package com.calsatra.android.bidomain

import com.calsatra.android.endpoints.ServerAddress
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.utils2.ConnectStateHolder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

object BiDomainManager {

    private const val TAG = "BiDomainManager"
    /**
     * Preference key for the last domain that passed a probe; while it is present,
     * recheckIfConfigChanged and runPendingCheck skip probing entirely.
     */
    private const val KEY_LAST_GOOD_DOMAIN = "wrapper_bi_last_good_domain"
    /** 防止同一时刻多次触发探活：记录“是否正在执行检测”。*/
    private val checkInProgress = AtomicBoolean(false)
    /** 记录“正在检测期间是否收到过新的 config 更新”。 */
    private val pendingCheck = AtomicBoolean(false)

    /**
     * Null until initialize runs; while it is null, recheckIfConfigChanged and doCheckAndUpdate
     * log a warning and return without probing.
     */
    @Volatile
    private var appContext: Context? = null

    // ---- 检测期间 config 更新的暂存 ----
    @Volatile
    private var pendingDomainList: List<String> = emptyList()

    /**
     * Written together with pendingDomainList; each parked update overwrites both, so only the
     * latest config received during a check is replayed.
     */
    @Volatile
    private var pendingTimeoutMs: Int = 5000

    // ---- 当前生效的配置 ----
    @Volatile
    private var domainList: List<String> = emptyList()

    /**
     * Copied into a local at the start of each probe and used there as both the connect and read
     * timeout.
     */
    @Volatile
    private var timeoutMs: Int = 5000

    /**
     * Null until initialize; computeMd5 always returns a string, so a recheck made before
     * initialize always counts as a change.
     */
    @Volatile
    private var configMd5: String? = null

    /**
     * Invoked on whichever worker thread finished the check, with the chosen domain exactly as it
     * appears in domainList.
     */
    @Volatile
    private var domainSwitchCallback: ((String) -> Unit)? = null

    // ─────────────────────────────────────────────
    //  Debug 开关
    // ─────────────────────────────────────────────
    object DebugConfig {
        /** 为 true 时，所有域名探活一律返回失败（模拟全部不通） */
        var isForceAllFail: Boolean = false

        /** 指定某些域名强制失败（可填多个，格式与 domainList 一致） */
        val forceFailDomains: MutableSet<String> = mutableSetOf()
    }

    /**
     * 初始化域名列表、超时时间、初始配置的 MD5 以及域名切换回调
     */
    fun initialize(
        context: Context,
        domainList: List<String>,
        timeoutMs: Int,
        initialConfigJson: String,
        onDomainSwitch: (String) -> Unit
    ) {
        appContext = context.applicationContext
        // 过滤空白字符串，避免误判可用域名数量
        this.domainList = domainList.filter { it.isNotBlank() }
        this.timeoutMs = timeoutMs
        domainSwitchCallback = onDomainSwitch
        // The hash covers the raw JSON text, so any textual change, including whitespace or key
        // order, counts as a config change on a later recheck.
        configMd5 = computeMd5(initialConfigJson)
        LogUtil.logDebug(TAG, "fun6331 init domainList=${this.domainList} timeoutMs=$timeoutMs initialConfigMd5=$configMd5")
    }

    /**
     * config 变化后的“二次检测”（仅在 MD5 变化且没有 lastGoodDomain 时才重新探活）
     */
    @WorkerThread
    fun recheckIfConfigChanged(
        newConfigJson: String,
        newDomainList: List<String>,
        newTimeoutMs: Int
    ) {
        val newMd5 = computeMd5(newConfigJson)
        LogUtil.logDebug(TAG, "fun6331 recheckIfConfigChanged: newMd5=$newMd5 lastMd5=$configMd5")

        if (newMd5 == configMd5) {
            LogUtil.logDebug(TAG, "fun6331 recheckIfConfigChanged: md5 unchanged, skip")
            return
        }

        // The new hash is stored before the context and saved-domain checks, so a recheck that
        // returns early still records this config and the same text will not trigger a probe
        // later.
        configMd5 = newMd5

        val context = appContext
        if (context == null) {
            LogUtil.logWarn(TAG, "fun6331 recheckIfConfigChanged: appContext is null, abort")
            return
        }

        // 若本地已有 lastGoodDomain，跳过重探
        val saved = getPrefs(context).getString(KEY_LAST_GOOD_DOMAIN, null)
        if (saved != null) {
            LogUtil.logDebug(TAG, "fun6331 recheckIfConfigChanged: lastGoodDomain=$saved exists, skip re-probe")
            return
        }

        /**
         * 如果已经有一套检测在跑了，就把这次 config 更新先暂存起来，
         * 由正在运行的检测结束后补做一次检测
         */
        if (!checkInProgress.compareAndSet(false, true)) {
            pendingDomainList = newDomainList.filter { it.isNotBlank() }
            pendingTimeoutMs = newTimeoutMs
            pendingCheck.set(true)
            LogUtil.logDebug(TAG, "fun6331 recheckIfConfigChanged: already checking, new config saved to pending, pendingDomainList=$pendingDomainList")
            // If the running check has already released the flag, this thread takes it and replays
            // the parked update itself; otherwise the flag owner handles it in runPendingCheck or
            // in its own drainPending.
            drainPending()
            return
        }

        // Only the thread that won the flag installs the new list and timeout; blank entries are
        // dropped as in initialize.
        domainList = newDomainList.filter { it.isNotBlank() }
        timeoutMs = newTimeoutMs
        LogUtil.logDebug(TAG, "fun6331 recheckIfConfigChanged: no lastGoodDomain, re-probe with newDomainList=$domainList")

        try {
            /**
             * 真正执行探活
             */
            doCheckAndUpdate()
            /**
             * 处理检测期间暂存的 config 更新
             */
            runPendingCheck()
        } finally {
            /**
             * 释放检测标记，确保下次检测从干净状态开始
             */
            checkInProgress.set(false)
        }
        // Runs after the flag is released to catch an update that was parked between
        // runPendingCheck and the finally block.
        drainPending()
    }

    /**
     * 对域名列表做探活，并在找到可用域名时通知业务层。
     *
     * ## 算法流程
     *   1. 读取 SP 上次成功域名（LastGoodDomain）
     *   2. 若 SP 域名在列表中 → 优先探该域名，否则探列表第一个域名；
     *      通过 → 更新 SP + 通知业务层 ①，结束
     *      失败 → 清除 SP 记录，继续后续流程
     *   3. 用剩余域名（列表中 ≠ 第 2 步已探测域名的 items）开并发线程池
     *   4. 结果处理：
     *      所有失败 → 不触发回调，结束
     *      有成功 → 更新 SP + 通知业务层 ②，结束
     *
     * ## 并发保证
     *   步骤 3 内部使用 CountDownLatch + AtomicReference + AtomicInteger
     *   等待第一个成功返回或全部失败，之后 shutdownNow() 关闭线程池。
     *
     * @see probe
     * @see probeFirstSuccess
     */
    @WorkerThread
    private fun doCheckAndUpdate() {
        val context = appContext
        if (context == null) {
            LogUtil.logWarn(TAG, "fun6331 doCheckAndUpdate: appContext is null, abort")
            return
        }
        // Local snapshot, so a list swapped in by another call does not change this run partway
        // through.
        val domains = domainList
        if (domains.isEmpty()) {
            LogUtil.logWarn(TAG, "fun6331 doCheckAndUpdate: domainList is empty, abort")
            return
        }

        // ── 第 1 步：读取 SP 中上次成功的域名 ──
        val startDomain = getInitDomain(context, domains)
        LogUtil.logDebug(TAG, "fun6331 doCheckAndUpdate: probing startDomain=$startDomain")

        // ── 第 2 步：优先探起始域名 ──
        val spProbeOk = probe(startDomain)
        if (spProbeOk) {
            persistLastGoodDomain(context, startDomain)
            LogUtil.logDebug(TAG, "fun6331 doCheckAndUpdate: startDomain ok, invoking onDomainSwitch domain=$startDomain")
            domainSwitchCallback?.invoke(startDomain)
            // ① 通知业务层：使用 SP/初始域名
            return
        } else {
            // 起始域名失败 → 清除记录，继续后续探测
            clearLastGoodDomain(context)
            LogUtil.logWarn(TAG, "fun6331 doCheckAndUpdate: startDomain=$startDomain failed, cleared SP")
        }

        // ── 第 3 步：用 domainList 中 ≠ startDomain 的剩余域名开并发探活线程池 ──
        val remainingDomains = domains.filter { it != startDomain }
        // Reached when the list holds only the start domain, or only copies of it.
        if (remainingDomains.isEmpty()) {
            LogUtil.logWarn(TAG, "fun6331 doCheckAndUpdate: no remaining domains, all failed")
            return  // 第 4 步分支：所有失败 → 不触发回调
        }

        LogUtil.logDebug(TAG, "fun6331 doCheckAndUpdate: start concurrent probe remaining=$remainingDomains")
        val winner = probeFirstSuccess(remainingDomains)

        // ── 第 4 步：结果处理 ──
        if (winner != null) {
            LogUtil.logDebug(TAG, "fun6331 doCheckAndUpdate: winner=$winner, invoking onDomainSwitch")
            // Unlike the start-domain path, the callback runs here before the winner is saved to
            // preferences.
            domainSwitchCallback?.invoke(winner)
            // ② 通知业务层
            persistLastGoodDomain(context, winner)
        } else {
            LogUtil.logWarn(TAG, "fun6331 doCheckAndUpdate: all remaining domains failed, no switch")
            // 所有失败 → 不触发 onDomainSwitch
        }
    }

    /**
     * 取初始域名：SP 中保存的上次成功域名在 domainList 中时使用它，
     * 否则取 domainList 第一个域名；列表为空时返回空串
     */
    fun getInitDomain(context: Context, domainList: List<String>): String {
        val saved = getPrefs(context).getString(KEY_LAST_GOOD_DOMAIN, null)
        // Examples: saved "b" with list [a, b] gives "b"; saved "c" with the same list gives "a";
        // an empty list gives "".
        val startDomain = if (saved != null && saved in domainList) saved
                          else domainList.firstOrNull() ?: ""
        LogUtil.logDebug(TAG, "fun6331 getInitDomain saved=$saved inList=${saved != null && saved in domainList} → using=$startDomain")
        return startDomain
    }

    /**
     * 对域名列表做探活并在需要时切换域名。
     * 同一时刻只允许一次检测在运行，其余调用直接跳过。
     */
    @WorkerThread
    fun checkAndUpdate() {
        // A call that loses this race is dropped, not queued; only recheckIfConfigChanged parks
        // its config for a later run.
        if (!checkInProgress.compareAndSet(false, true)) {
            LogUtil.logDebug(TAG, "fun6331 checkAndUpdate: already in progress, skip")
            return
        }
        LogUtil.logDebug(TAG, "fun6331 checkAndUpdate: start")
        try {
            doCheckAndUpdate()
            runPendingCheck()
        } finally {
            checkInProgress.set(false)
            LogUtil.logDebug(TAG, "fun6331 checkAndUpdate: end")
        }
        drainPending()
    }

    /**
     * 检测标记释放后，若仍有暂存的 config 更新，则重新获取标记并执行
     */
    private fun drainPending() {
        // Keeps replaying while an update is parked and this thread can take the flag; if another
        // thread holds the flag, the loop stops and that thread drains instead.
        while (pendingCheck.get() && checkInProgress.compareAndSet(false, true)) {
            try {
                runPendingCheck()
            } finally {
                checkInProgress.set(false)
            }
        }
    }

    /**
     * 执行检测期间暂存的 config 更新的二次探活
     */
    private fun runPendingCheck() {
        // The flag is cleared by CAS, so a queued update runs once. An update queued during that
        // follow-up is run by drainPending once the check flag is released.
        if (pendingCheck.compareAndSet(true, false)) {
            val context = appContext
            if (context != null) {
                val saved = getPrefs(context).getString(KEY_LAST_GOOD_DOMAIN, null)
                // A saved domain means an earlier check already succeeded, so the parked list is
                // dropped without being installed or probed.
                if (saved == null) {
                    domainList = pendingDomainList
                    timeoutMs = pendingTimeoutMs
                    LogUtil.logDebug(TAG, "fun6331 pendingCheck: no lastGoodDomain, promoting pending config domainList=$domainList, running follow-up check")
                    doCheckAndUpdate()
                } else {
                    LogUtil.logDebug(TAG, "fun6331 pendingCheck: lastGoodDomain=$saved, skip follow-up")
                }
            }
        }
    }

    /**
     * 清除本地记录的“上次成功域名”
     */
    private fun clearLastGoodDomain(context: Context) {
        LogUtil.logDebug(TAG, "fun6331 clearLastGoodDomain")
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getString call right after this already sees the key as removed.
        getPrefs(context).edit().remove(KEY_LAST_GOOD_DOMAIN).apply()
    }

    /** 使用 _global_cache SP 存储“上次成功域名” */
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("_global_cache", Context.MODE_PRIVATE)
    }

    /** 使用 _global_cache SP 记录“上次成功域名” */
    private fun persistLastGoodDomain(context: Context, domain: String) {
        LogUtil.logDebug(TAG, "fun6331 persistLastGoodDomain: $domain")
        getPrefs(context).edit().putString(KEY_LAST_GOOD_DOMAIN, domain).apply()
    }

    /**
     * 对单个域名做连通测试
     *
     * 请求 {domain}/zmhcbi：
     *   ✔ HTTP 状态码为 200
     *   ✔ 响应 JSON 中的 code 字段为 200
     * 两者都满足才视为成功。
     */
    private fun probe(domain: String): Boolean {
        val probeUrl = domain.trimEnd('/') + "/zmhcbi"

        // ---- Debug：全部失败开关 ----
        if (DebugConfig.isForceAllFail) {
            LogUtil.logDebug(TAG, "fun6331 probe: [Debug] forceAllFail → false url=$probeUrl")
            return false
        }

        // ---- Debug：指定域名强制失败 ----
        if (DebugConfig.forceFailDomains.contains(domain)) {
            LogUtil.logDebug(TAG, "fun6331 probe: [Debug] forceFailDomains hit → false url=$probeUrl")
            return false
        }

        val conn = try {
            val timeout = timeoutMs
            (URL(ServerAddress.url(probeUrl)).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = timeout
                readTimeout = timeout
                // Redirects are not followed, so a 3xx answer fails the status check below.
                instanceFollowRedirects = false
            }
        } catch (e: Exception) {
            LogUtil.logWarn(TAG, "fun6331 probe: url=$probeUrl → openConnection exception: ${e.javaClass.simpleName} ${e.message}")
            return false
        }

        try {
            /**
             * 发起请求前先等待 disconnectChannel 完成，最长 15 秒；超时抛出的异常按失败处理。
             */
            runBlocking {
                // On timeout, withTimeout throws a cancellation exception; the catch below turns
                // it into a failed probe, and the finally block still disconnects.
                withTimeout(15_000) {
                    ConnectStateHolder.disconnectChannel.await()
                }
            }

            // Reading responseCode sends the request and waits for the reply, so connect and read
            // timeouts surface here as exceptions.
            val httpCode = conn.responseCode
            if (httpCode != 200) {
                LogUtil.logWarn(TAG, "fun6331 probe: url=$probeUrl httpCode=$httpCode → fail")
                return false
            }

            // The whole body is read as UTF-8, and use closes the reader even when reading fails.
            val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val bodyCode = parseBodyCode(body)
            val success = (bodyCode == 200)

            if (success) {
                LogUtil.logDebug(TAG, "fun6331 probe: url=$probeUrl httpCode=$httpCode bodyCode=$bodyCode → success")
            } else {
                LogUtil.logWarn(TAG, "fun6331 probe: url=$probeUrl httpCode=$httpCode bodyCode=$bodyCode → fail (bodyCode mismatch)")
            }
            return success
        } catch (e: Exception) {
            LogUtil.logWarn(TAG, "fun6331 probe: url=$probeUrl → exception: ${e.javaClass.simpleName} ${e.message}")
            return false
        } finally {
            // Runs on every exit path after a connection object was created, including successful
            // returns.
            conn.disconnect()
        }
    }

    /**
     * 并发探活，返回第一个成功的域名；全部失败返回 null
     *
     * ## 并发方式
     *   - 固定线程池，线程数 = 域名数量
     *   - CountDownLatch(1)：第一个成功或全部失败时做一次 countDown 解除阻塞
     *   - AtomicReference：保证只记录第一个成功的域名（CAS）
     *   - AtomicInteger：记录已失败的数量，用于判断全部失败
     *   - 拿到结果后 shutdownNow() 关闭线程池
     */
    private fun probeFirstSuccess(domains: List<String>): String? {
        LogUtil.logDebug(TAG, "fun6331 probeFirstSuccess: concurrent probe count=${domains.size} domains=$domains")
        // ── 第 3 步：多线程探测剩余域名，返回第一个成功的 ──
        // 不在这里触发回调，结果交给第 4 步统一处理
        val latch = CountDownLatch(1)
        val firstDomain = AtomicReference<String?>(null)
        val failCount = AtomicInteger(0)
        val total = domains.size

        // One thread per domain, so all probes start together; total is at least one because
        // doCheckAndUpdate returns before calling this with an empty list.
        val pool = Executors.newFixedThreadPool(total)
        domains.forEach { domain ->
            pool.submit {
                if (probe(domain)) {
                    // Only the first success sets the reference and releases the latch; later
                    // successes find it already set and do nothing.
                    if (firstDomain.compareAndSet(null, domain)) {
                        latch.countDown()
                    }
                } else {
                    val done = failCount.incrementAndGet()
                    // Example with three domains: a third failure makes done equal 3 and releases
                    // the latch. If one domain succeeded, failCount stops at 2, so the release
                    // came from that success.
                    if (done == total) {
                        latch.countDown()
                    }
                }
            }
        }

        // 注意这里不会无限期阻塞，因为 probe 内部有超时时间；
        // 最坏情况是所有域名都探测完，latch 一定会被 countDown（不管成功或失败）。
        // 因此这里不加额外超时。
        latch.await()

        // 立即关闭线程池，不等待线程结束（避免阻塞调用方）
        pool.shutdownNow()

        // The first success is returned while the other probes may still be running; shutdownNow
        // interrupts their threads but does not wait for them to finish.
        return firstDomain.get().also { found ->
            if (found != null) LogUtil.logDebug(TAG, "fun6331 probeFirstSuccess: winner=$found")
            else LogUtil.logWarn(TAG, "fun6331 probeFirstSuccess: all $total domains failed")
        }
    }

    /**
     * 解析响应 body JSON 中的 "code" 字段，失败时返回 -1
     */
    private fun parseBodyCode(body: String): Int {
        return try {
            // JSONObject may convert a numeric string to an int. A body that is not a JSON object,
            // lacks "code", or has a value that cannot become an int yields -1, which never equals
            // 200 in probe.
            JSONObject(body).getInt("code")
        } catch (e: Exception) {
            LogUtil.logWarn(TAG, "fun6331 parseBodyCode: failed to parse body=$body err=${e.message}")
            -1
        }
    }

    /** 计算字符串的 MD5（用于配置变化判断） */
    private fun computeMd5(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            // Each digest byte becomes two lowercase hex digits, for example byte -1 gives "ff",
            // so the result is always 32 characters.
            digest.digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // Fallback if MD5 is unavailable: the decimal String.hashCode, which is still the same
            // for the same text.
            input.hashCode().toString()
        }
    }
}
