/*
 * Chooses, for each host, one IP from a list of probe IPs supplied by remote config, and keeps
 * that choice in memory and in key-value storage. On first access, init reads the config from
 * Firebase Remote Config and the last saved host-to-IP map, then completes `loaded`.
 * executeProbeAndCache waits for `loaded` and probes the enabled IPs over UDP. It may confirm each
 * host's winner over HTTP, then caches the results paired with config entries and recomputes
 * bestProbeIpMap. inflateConfig replaces the config and re-ranks the existing cache, while
 * getBestIp and getCurrentBestIp only read the current map.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.quick.sdk.domain.strategy.api.FirebaseConfigProviderRegistry
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.KeyValueStorageProvider
import com.quick.sdk.domain.strategy.api.StatisticsReporterProvider
import com.quick.sdk.domain.strategy.v2.EngineSwitch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.resume

object BestIpProbeManager {

    private const val TAG = "BestIpProbeManager"
    /**
     * Port used when a config entry or a stored map entry has no "port" field.
     */
    private const val PROBE_PORT = 4444
    /**
     * Fallback for ProbeConfig.timeout, which executeProbeAndCache passes to probeIpsViaUdp as the
     * per-call timeout.
     */
    private const val PROBE_TIMEOUT = 1000 // ms
    /**
     * Fallback for ProbeConfig.retryCount when the config has no "retry_count".
     */
    private const val PROBE_TIMES = 2
    /**
     * Used only to write the stored map; reading it back goes through org.json in
     * deserializeProbeIpMap.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * Every debug line in this object is guarded by isSensitiveLogOn, so turning that off removes
     * the logging cost but not the behavior.
     */
    internal val logger: ILogger by lazy { LoggerSupplier() }
    @Volatile
    private var probeConfig: ProbeConfig? = null
    @Volatile
    private var inited = false
    /**
     * One pair per config entry that was enabled when cached, with a null result when no snapshot
     * matched. It stays null until the first probe, and while it is null updateBestProbeIpMap does
     * nothing.
     */
    private var cachedProbeResults: List<Pair<ProbeIp, LatencyProbeUtil.ProbeResult?>>? = null
    private var probeResultsTimestamp: Long = 0
    /**
     * Host to chosen ProbeIp. The code only ever reassigns it with a new map and never changes it
     * in place.
     */
    private var bestProbeIpMap: Map<String, ProbeIp> = mutableMapOf()
    /**
     * Completed once, at the end of the cold-start coroutine; executeProbeAndCache suspends on it
     * while `inited` is false.
     */
    private val loaded = CompletableDeferred<Unit>()

    init {
        // Runs on the IO dispatcher when the object is first touched, in a scope not bound to any
        // caller's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            // 冷启动从 Firebase 读取探测 IP 配置，为后续的探测与缓存提供数据源；若解析失败则保持 null 以跳过探测。
            val config = readProbeConfig()
            // A config with an empty probeIps list is treated the same as no config.
            if (config != null && config.probeIps.isNotEmpty()) {
                // A config already supplied by `inflateConfig` is newer and is kept.
                synchronized(this@BestIpProbeManager) {
                    if (probeConfig == null) probeConfig = config
                }
            } else {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "No probe config or empty IP list")
                }
            }

            // 冷启动从存储读取上次的最佳IP映射
            val storedBestIpMap = readBestProbeIpMapFromStorage()
            // Nothing can have computed a map before this point: cachedProbeResults is only set
            // after `loaded` completes, so this replacement cannot discard fresh probe results.
            bestProbeIpMap = storedBestIpMap

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG,
                    "init,[从存储读取最佳IP映射],hosts:${bestProbeIpMap.keys.joinToString()},count:${bestProbeIpMap.size}"
                )

                // 记录每个host的最佳IP
                bestProbeIpMap.forEach { (host, probeIp) ->
                    logger.d(TAG, "init,[最佳IP],host:$host,ip:${probeIp.ip}")
                }
            }

            // Must come before loaded.complete, so that any caller which skips the await on
            // `inited == true` already finds the config and map in place.
            inited = true
            loaded.complete(Unit)
        }
    }

    /**
     * 执行一次探测流程：读取配置、发起 UDP Ping、生成快照并缓存。
     *
     * @return 是否有至少一个IP探测成功（可达）
     */
    suspend fun executeProbeAndCache(report: Boolean = false, msg: String? = null): Boolean {
        // Any exception other than cancellation is logged and turned into false;
        // CancellationException is rethrown at 194 so that cancelling the caller still propagates.
        return try {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "executeProbeAndCache,[开始执行IP探测],report:$report, msg=$msg")
            }
            // 冷启动阶段配置尚未加载时，挂起至冷启动完成后再继续探测。
            if (!inited) {
                loaded.await()
            }
            // The config is read once into a local, so the filtering and probing below all use the
            // same list even if inflateConfig runs meanwhile.
            val config = probeConfig
            if (config == null || config.probeIps.isEmpty()) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "executeProbeAndCache,[探测配置为空],config:$config,report:$report, msg=$msg")
                }
                return false
            }

            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "executeProbeAndCache,[开始探测],待探测IP数量:${config.probeIps.size},report:$report, msg=$msg"
                )
            }

            // 过滤 enabled=true 的IP进行探测
            val enabledProbeIpList = config.probeIps.filter { it.enabled }
            // Used only for the log line below.
            val filteredOutCount = config.probeIps.size - enabledProbeIpList.size

            if (enabledProbeIpList.isEmpty()) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "executeProbeAndCache,[无enabled的IP],跳过探测")
                }
                return false
            }

            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "executeProbeAndCache,[过滤后待探测IP],enabled:${enabledProbeIpList.size},disabled:$filteredOutCount"
                )
            }
            // The snapshot step indexes these results by position (probeResults[index]), so the
            // list is expected to match enabledProbeIpList in size and order.
            var probeResults: List<LatencyProbeUtil.ProbeResult> =
                probeIpsViaUdp(enabledProbeIpList, config.retryCount, config.timeout.toLong())
            // HTTP confirmation runs only when EngineSwitch selects the new engine; with a null
            // switch config, disableHttpProbe evaluates to false and confirmation still happens.
            if (EngineSwitch.shouldUseNewEngine(TAG)) {
                val disableHttpProbe = EngineSwitch.getEngineSwitchConfig()?.disableHttpProbe == true
                logger.d(TAG, "disableHttpProbe == $disableHttpProbe")
                if (!disableHttpProbe) {
                    probeResults = confirmTopIpsViaHttp(enabledProbeIpList, probeResults)
                }
            }
            // 上报 ping 性能事件
            if (report) {
                // Reports the results after any HTTP adjustment, and only whether each IP was
                // reachable.
                reportProbeResults(enabledProbeIpList, probeResults)
            }

            // 生成快照并缓存
            val snapshots = enabledProbeIpList.mapIndexed { index, ip ->
                val result = probeResults[index]
                // Example: reachable with minLatency 35 gives a snapshot latency of 35; an
                // unreachable IP gets Long.MAX_VALUE below.
                if (result.isReachable) {
                    if (logger.isSensitiveLogOn()) {
                        logger.d(
                            TAG,
                            "executeProbeAndCache,[探测结果],IP:${ip.ip}:${ip.port},可达:${result.isReachable},延迟:${result.minLatency}ms,report:$report"
                        )
                    }
                    ProbeSnapshot(
                        ip = ip.ip,
                        port = ip.port,
                        host = ip.host,
                        region = ip.region,
                        latency = result.minLatency,
                        isReachable = true,
                        timestamp = System.currentTimeMillis()
                    )
                } else {
                    if (logger.isSensitiveLogOn()) {
                        logger.d(
                            TAG,
                            "executeProbeAndCache,[探测超时],IP:${ip.ip}:${ip.port},report:$report"
                        )
                    }
                    // Long.MAX_VALUE keeps an unreachable snapshot at the far end of any latency
                    // ordering.
                    ProbeSnapshot(
                        ip = ip.ip,
                        port = ip.port,
                        host = ip.host,
                        region = ip.region,
                        latency = Long.MAX_VALUE,
                        isReachable = false,
                        timestamp = System.currentTimeMillis()
                    )
                }
            }

            // 缓存探测结果到内存；探测成功记录会参与最佳IP映射计算。
            cacheProbeResults(snapshots)
            // Has to run after cacheProbeResults, because it ranks from cachedProbeResults.
            updateBestProbeIpMap()

            // Can be true even when the best-IP map did not change; it only says that some enabled
            // IP answered.
            val hasReachableIps = snapshots.any { it.isReachable }
            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "executeProbeAndCache,[探测完成],总数:${snapshots.size},成功:${snapshots.count { it.isReachable }},report:$report"
                )

                // 记录最佳IP结果
                bestProbeIpMap.forEach { (host, probeIp) ->
                    logger.d(TAG, "executeProbeAndCache,[最佳IP],host:$host,ip:${probeIp.ip}")
                }
            }

            hasReachableIps
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "executeProbeAndCache,[探测异常],error:${e.message},report:$report")
            }
            false
        }
    }

    /**
     * 获取当前最佳IP地址
     */
    fun getBestIp(host: String): Pair<String?, String>? {

        // Any exception during the lookup yields null, the same as "no best IP".
        return try {
            val probeIp = getCurrentBestIp(host) ?: return null
            // Only an explicit true gives an intercept address, trimmed of surrounding spaces;
            // false or a missing flag gives null in the first slot.
            val interceptAddress = when (probeIp.dnsIntercept) {
                true -> probeIp.ip.trim()
                else ->  null
            }
            // A null or empty back_domain falls back to the queried host. Example: host "h" with
            // back_domain "" gives (null, "h") when dnsIntercept is false.
            val tunnelDomain = (probeIp.back_domain?.takeIf { it.isNotEmpty() } ?: host)

            interceptAddress to tunnelDomain
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A pure lookup that never probes. Before the first probe finishes, it answers from the map
     * loaded out of storage, and hosts without an entry give null.
     */
    fun getCurrentBestIp(host: String): ProbeIp? {
        val result = bestProbeIpMap[host]
        if (logger.isSensitiveLogOn()) {
            if (result != null) {
                logger.d(
                    TAG,
                    "getCurrentBestIp,[获取最佳IP],host:$host,ip:${result.ip}:${result.port}"
                )
            } else {
                logger.d(TAG, "getCurrentBestIp,[无最佳IP],host:$host")
            }
        }
        return result
    }

    /**
     * 更新探测配置，配置有合法变化时重新计算最佳IP映射
     */
    fun inflateConfig(configJson: String) {
        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "inflateConfig,[配置更新开始]")
        }
        try {
            // If parsing fails, newConfig is null; the check at 252 then keeps the old config,
            // even when the two configs differ.
            val newConfig = parseProbeConfig(configJson)
            val oldConfig = probeConfig


            // 检查配置是否有变化
            val configChanged = !isConfigEqual(oldConfig, newConfig)

            if (configChanged && newConfig != null) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "inflateConfig,[有合法配置变化],重新计算最佳IP")
                }

                // Replaces the config in memory only; nothing here persists it, so the next cold
                // start reads Remote Config again.
                saveProbeConfig(newConfig)

                // 配置变化后重新计算最佳IP映射
                val previousBestIpMap = bestProbeIpMap.toMutableMap()
                // Re-ranks the last probe's cached results against the new config without probing.
                // IPs added by the new config take part only after the next executeProbeAndCache.
                updateBestProbeIpMap()

                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "inflateConfig,[配置已更新]")
                    bestProbeIpMap.forEach { (host, newProbeIp) ->
                        val previousIp = previousBestIpMap[host]?.ip
                        logger.d(
                            TAG,
                            "inflateConfig,[最佳IP],host:$host,previous:${previousIp},new:${newProbeIp.ip}"
                        )
                    }
                }
            } else {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "inflateConfig,[无合法配置变化],保持当前最佳IP映射,\nold=${oldConfig},\nnew=${newConfig}")
                    bestProbeIpMap.forEach { (host, probeIp) ->
                        logger.d(TAG, "inflateConfig,[最佳IP],host:$host,ip:${probeIp.ip}")
                    }
                }
            }
        } catch (e: Exception) {

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "inflateConfig,[配置更新异常],error:${e.message}")
            }
        }
    }


    private fun isConfigEqual(config1: ProbeConfig?, config2: ProbeConfig?): Boolean {
        if (config1 == null && config2 == null) return true
        // Exactly one side is null, so the two configs count as different.
        if (config1 == null || config2 == null) return false

        return config1.version == config2.version &&
                config1.timeout == config2.timeout &&
                config1.retryCount == config2.retryCount &&
                config1.probeIps.size == config2.probeIps.size &&
                config1.probeIps.zip(config2.probeIps).all { (ip1, ip2) ->
                    ip1.host == ip2.host &&
                            ip1.ip == ip2.ip &&
                            ip1.port == ip2.port &&
                            ip1.region == ip2.region &&
                            ip1.enabled == ip2.enabled &&
                            ip1.dnsIntercept == ip2.dnsIntercept &&
                            ip1.back_domain == ip2.back_domain
                }
    }

    /**
     * Serves both as a parsed config entry and as the value of the stored map. Gson writes it
     * using these SerializedName keys, and deserializeProbeIpMap reads the same keys back.
     */
    data class ProbeIp(

        @SerializedName("host") // 探测的域名
        val host: String,
        @SerializedName("ip") // 探测的IP
        val ip: String,
        @SerializedName("port") // 探测的端口
        val port: Int,
        @SerializedName("region") // 服务器区域
        val region: String,
        @SerializedName("enabled") // 是否启用该IP进行探测
        val enabled: Boolean,
        @SerializedName("dnsIntercept") // 是否启用DNS劫持
        val dnsIntercept: Boolean?,
        @SerializedName("back_domain") // 备用域名
        val back_domain: String?
    )

    /**
     * Fields absent from "probe_config" keep the PROBE_TIMEOUT and PROBE_TIMES fallbacks.
     */
    data class ProbeConfig(
        val version: Int,
        val probeIps: List<ProbeIp>,
        val timeout: Int = PROBE_TIMEOUT,
        val retryCount: Int = PROBE_TIMES
    )

    /**
     * 探测结果快照数据类
     */
    data class ProbeSnapshot(
        val ip: String,
        val port: Int,
        val host: String,
        val region: String,
        val latency: Long,
        val isReachable: Boolean,
        val timestamp: Long
    )

    /**
     * 从Firebase Remote Config读取探测IP配置
     */
    private fun readProbeConfig(): ProbeConfig? {
        try {


            // A missing provider or remote config makes this null, and the blank check below
            // returns null for it.
            val configJson = FirebaseConfigProviderRegistry.getProvider()?.getFirebaseRemoteConfig()?.getString("domain_strategy_ip_probe_config")

            if (configJson.isNullOrBlank()) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "readProbeConfig,[配置为空]")
                }
                return null
            }

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "readProbeConfig,[从RemoteConfig读取配置成功]")
            }
            return parseProbeConfig(configJson)
        } catch (e: Exception) {

            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "readProbeConfig,[读取失败],error:${e.message}")
            }
            return null
        }
    }

    /**
     * 解析JSON配置
     */
    private fun parseProbeConfig(configJson: String): ProbeConfig? {
        return try {
            // Expected shape: {"version", "probe_ips": [ {host, ip, port, region, enabled,
            // dnsIntercept, back_domain} ], "probe_config": {"timeout", "retry_count"}}. Without
            // "probe_ips" the result is null.
            val json = JSONObject(configJson)
            val version = json.optInt("version", 1)
            val probeIpsArray = json.optJSONArray("probe_ips") ?: return null
            val probeConfigObj = json.optJSONObject("probe_config")

            val probeIps = mutableListOf<ProbeIp>()
            for (i in 0 until probeIpsArray.length()) {
                // getJSONObject and getString throw on a non-object element or a missing "ip"; the
                // catch below then rejects the whole config rather than skipping that entry.
                val ipObj = probeIpsArray.getJSONObject(i)
                // An explicit JSON null and an empty string both become a null back_domain.
                val back_domain = ipObj.opt("back_domain")?.takeIf { it != JSONObject.NULL }?.toString()?.takeIf { it.isNotEmpty() }
                probeIps.add(
                    ProbeIp(
                        host = ipObj.optString("host"),
                        ip = ipObj.getString("ip"),
                        port = ipObj.optInt("port", PROBE_PORT),
                        region = ipObj.optString("region", ""),
                        enabled = ipObj.optBoolean("enabled", false),
                        dnsIntercept = if (ipObj.has("dnsIntercept")) ipObj.getBoolean("dnsIntercept") else null,
                        back_domain = back_domain
                    )
                )
            }

            ProbeConfig(
                version = version,
                probeIps = probeIps,
                timeout = probeConfigObj?.optInt("timeout", PROBE_TIMEOUT) ?: PROBE_TIMEOUT,
                retryCount = probeConfigObj?.optInt("retry_count", PROBE_TIMES) ?: PROBE_TIMES
            )
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "Failed to parse probe config: ${e.message}")
            }
            null
        }
    }




    /**
     * 保存探测配置
     */
    private fun saveProbeConfig(config: ProbeConfig) {
        // Uses the same lock as the cold-start write, so that write does not replace a config set
        // here.
        synchronized(this) {
            probeConfig = config
        }
    }




    /**
     * 缓存探测结果到内存
     */
    private fun cacheProbeResults(results: List<ProbeSnapshot>) {
        if (logger.isSensitiveLogOn()) {
            logger.d(
                TAG,
                "cacheProbeResults,[缓存探测结果],resultCount:${results.size}"
            )
        }

        // Re-reads the config instead of using the snapshot list. Entries are matched on ip, port
        // and host; an enabled entry with no matching snapshot gets a null result, and snapshots
        // with no enabled entry are dropped.
        val currentConfig = probeConfig
        if (currentConfig == null) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "cacheProbeResults,[配置为空],无法缓存结果")
            }
            return
        }
        val enabledConfigs = currentConfig.probeIps.filter { it.enabled }
        val matchedResults = enabledConfigs.map { config ->
            val snapshot =
                results.find { it.ip == config.ip && it.port == config.port && it.host == config.host }
            val result = snapshot?.let {
                // The rebuilt result holds only the snapshot's single latency, so min, max and
                // average are all that value (Long.MAX_VALUE when unreachable).
                LatencyProbeUtil.ProbeResult(
                    ip = it.ip,
                    port = it.port,
                    isReachable = it.isReachable,
                    latencies = listOf(it.latency),
                    minLatency = it.latency,
                    maxLatency = it.latency,
                    avgLatency = it.latency.toDouble(),
                    successRate = 1.0f
                )
            }
            config to result
        }
        // Plain fields with no lock; the result list is replaced as a whole.
        cachedProbeResults = matchedResults
        probeResultsTimestamp = System.currentTimeMillis()

        if (logger.isSensitiveLogOn()) {
            logger.d(
                TAG,
                "cacheProbeResults,[缓存完成],timestamp:${probeResultsTimestamp}"
            )
        }
    }

    /**
     * 从缓存中计算最佳IP映射
     * 按域名分组，域名下各IP探测结果排序，提取最优IP
     */
    private fun getBestProbeIpMapFromCache(): Map<String, ProbeIp> {
        val currentConfig = probeConfig
        val cached = cachedProbeResults

        if (currentConfig == null || cached == null) {
            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "getBestProbeIpMapFromCache,[无配置或缓存],config:${currentConfig != null},cached:${cached != null}"
                )
            }
            return emptyMap()
        }

        // 匹配配置和探测结果
        val matchedResults = cached.map { (config, result) ->
            val actualConfig = currentConfig.probeIps.find {
                it.ip == config.ip && it.host == config.host && it.port == config.port
            } ?: config
            actualConfig to result
        }

        // 按域名分组
        val resultsByHost = matchedResults.groupBy { it.first.host }

        // Hosts with no reachable result are left out of the map, so getCurrentBestIp returns null
        // for them.
        return resultsByHost.mapNotNull { (host, groupedResults) ->
            val sortedResults = groupedResults.sortedWith(ProbeResultComparator())
            // 取排序后第一个可达的IP，若无可达IP则该域名不参与映射
            val reachableIps = sortedResults.filter { it.second?.isReachable == true }
            val bestResult = reachableIps.firstOrNull()?.first
            if (bestResult != null) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(
                        TAG,
                        "getBestProbeIpMapFromCache,[最佳IP计算完成],host:$host,bestIp:${bestResult.ip},cacheAge:${System.currentTimeMillis() - probeResultsTimestamp}ms"
                    )
                    sortedResults.forEach { (ip, result) ->
                        logger.d(
                            TAG,
                            "getBestProbeIpMapFromCache,[IP排序],host:$host,ip:${ip.ip},enabled:${ip.enabled},reachable:${result?.isReachable ?: false},latency:${result?.minLatency ?: "N/A"}ms"
                        )
                    }
                }

                host to bestResult
            } else {
                if (logger.isSensitiveLogOn()) {
                    logger.d(
                        TAG,
                        "getBestProbeIpMapFromCache,[无可用IP],host:$host"
                    )
                }
                null
            }
        }.toMap()
    }

    /**
     * 探测结果比较器
     * 优先级：1. 可达性 2. 启用状态 3. 延迟大小
     */
    private class ProbeResultComparator :
        Comparator<Pair<ProbeIp, LatencyProbeUtil.ProbeResult?>> {
        /**
         * Sorts reachable before unreachable, then enabled before disabled. A reachable IP
         * disabled after caching still wins over enabled unreachable ones, because the filter at
         * 511 checks only reachability.
         */
        override fun compare(
            left: Pair<ProbeIp, LatencyProbeUtil.ProbeResult?>,
            right: Pair<ProbeIp, LatencyProbeUtil.ProbeResult?>
        ): Int {
            val (leftIp, leftResult) = left
            val (rightIp, rightResult) = right

            // 优先级1：可达性比较
            val leftReachable = leftResult?.isReachable ?: false
            val rightReachable = rightResult?.isReachable ?: false

            if (leftReachable != rightReachable) {
                return if (leftReachable) -1 else 1 // 可达的IP排在前面
            }

            // 优先级2：启用状态比较
            val leftEnabled = leftIp.enabled
            val rightEnabled = rightIp.enabled

            if (leftEnabled != rightEnabled) {
                return if (leftEnabled) -1 else 1 // 启用的IP排在前面
            }

            // 优先级3：延迟大小比较（当两个都可达时才有意义）
            if (leftReachable && rightReachable) {
                // A missing or non-positive latency counts as the worst possible value.
                val leftLatency = leftResult?.minLatency?.takeIf { it > 0 } ?: Long.MAX_VALUE
                val rightLatency = rightResult?.minLatency?.takeIf { it > 0 } ?: Long.MAX_VALUE
                return leftLatency.compareTo(rightLatency)
            }

            // Pairs that are both unreachable with the same enabled state compare equal;
            // sortedWith is stable, so they keep their cache order.
            return 0
        }
    }

    /**
     * 检查最佳IP映射是否变化并更新
     * @return 更新后的最佳IP映射
     */
    private fun updateBestProbeIpMap(): Map<String, ProbeIp> {
        if (logger.isSensitiveLogOn()) {
            logger.d(TAG,
                "updateBestProbeIpMap,[开始更新最佳IP映射],当前hosts:${bestProbeIpMap.keys.joinToString()}"
            )
        }

        // 优先更新内存缓存
        if (cachedProbeResults != null) {
            val oldBestIpMap = bestProbeIpMap.toMutableMap()
            bestProbeIpMap = getBestProbeIpMapFromCache().toMap()
            // 检查是否有变化
            val hasChanged = when {
                // A host that gained or lost its best IP always counts as a change and triggers a
                // save.
                oldBestIpMap.keys != bestProbeIpMap.keys -> true

                // With equal key sets, only each host's ip is compared, so other field changes
                // update memory without a save.
                oldBestIpMap.isNotEmpty() -> oldBestIpMap.any { (host, oldProbeIp) ->
                    val newProbeIp = bestProbeIpMap[host]
                    newProbeIp?.ip != oldProbeIp.ip
                }

                else -> bestProbeIpMap.isEmpty() == false
            }

            if (hasChanged) {
                // Saving happens only on a detected change; an empty map clears the stored key.
                saveBestProbeIpMapToStorage(bestProbeIpMap)

                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG,
                        "updateBestProbeIpMap,[最佳IP映射已更新并保存]"
                    )
                    bestProbeIpMap.forEach { (host, newProbeIp) ->
                        val previousIp = oldBestIpMap[host]?.ip
                        logger.d(TAG,
                            "updateBestProbeIpMap,[变化],host:$host,from:${previousIp},to:${newProbeIp.ip}"
                        )
                    }
                }
            } else {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "updateBestProbeIpMap,[最佳IP映射无变化]")
                    bestProbeIpMap.forEach { (host, probeIp) ->
                        logger.d(TAG,
                            "updateBestProbeIpMap,[当前],host:$host,ip:${probeIp.ip}"
                        )
                    }
                }
            }
        } else {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "updateBestProbeIpMap,[无缓存结果],无法更新最佳IP映射")
            }
        }
        // Returns the map as it is now, whether it was changed or not.
        return bestProbeIpMap
    }

    /**
     * 从存储读取最佳IP映射
     */
    private fun readBestProbeIpMapFromStorage(): Map<String, ProbeIp> {
        return try {
            // A null storage means the storage layer is not set up yet; reading then starts with
            // an empty map.
            val storage = KeyValueStorageProvider.getStorage()
            if (storage == null) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "readBestProbeIpMapFromStorage,[存储未初始化],使用空映射")
                }
                mutableMapOf()
            } else {
                val json = storage.getString(KEY_BEST_PROBE_IP_MAP, null)
                if (json.isNullOrEmpty()) {
                    mutableMapOf()
                } else {
                    // May return a partial map if some entries cannot be parsed.
                    deserializeProbeIpMap(json)
                }
            }
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.e(TAG, "readBestProbeIpMapFromStorage,[读取存储失败],error:${e.message}")
            }
            mutableMapOf()
        }
    }

    /**
     * 保存最佳IP映射到存储
     */
    private fun saveBestProbeIpMapToStorage(probeIpMap: Map<String, ProbeIp>) {
        try {
            val storage = KeyValueStorageProvider.getStorage()
            if (storage == null) {
                if (logger.isSensitiveLogOn()) {
                    logger.d(TAG, "saveBestProbeIpMapToStorage,[存储未初始化],跳过保存")
                }
            } else {
                // An empty map removes the key instead of writing "{}", so the next cold start
                // also begins empty.
                if (probeIpMap.isNotEmpty()) {
                    val json = serializeProbeIpMap(probeIpMap)
                    storage.putString(KEY_BEST_PROBE_IP_MAP, json)
                    if (logger.isSensitiveLogOn()) {
                        logger.d(TAG,
                            "saveBestProbeIpMapToStorage,[保存成功],hosts:${probeIpMap.keys.joinToString()},count:${probeIpMap.size}"
                        )
                    }
                } else {
                    storage.remove(KEY_BEST_PROBE_IP_MAP)
                    if (logger.isSensitiveLogOn()) {
                        logger.d(TAG, "saveBestProbeIpMapToStorage,[清除存储],映射为空")
                    }
                }
            }
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.e(TAG, "saveBestProbeIpMapToStorage,[保存失败],error:${e.message}")
            }
        }
    }

    /**
     * 序列化最佳IP映射为JSON
     */
    private fun serializeProbeIpMap(probeIpMap: Map<String, ProbeIp>): String {
        // Gson writes a JSON object keyed by host; by default it leaves out null fields, so a null
        // dnsIntercept or back_domain is simply absent.
        val json = gson.toJson(probeIpMap)
        return json.toString()
    }

    /**
     * 从JSON反序列化最佳IP映射，解析失败时返回已解析的部分
     */
    private fun deserializeProbeIpMap(jsonString: String): Map<String, ProbeIp> {
        val map = mutableMapOf<String, ProbeIp>()
        try {
            val jsonObject = JSONObject(jsonString)

            // The keys are hosts. An entry without its own "host" falls back to its key.
            jsonObject.keys().forEach { host ->
                val probeIpJson = jsonObject.getJSONObject(host)
                // Absent back_domain gives null from opt; an empty string also becomes null.
                val back_domain = probeIpJson.opt("back_domain")?.toString()?.takeIf { it.isNotEmpty() }
                val probeIp = ProbeIp(
                    host = probeIpJson.optString("host", host),
                    ip = probeIpJson.getString("ip"),
                    port = probeIpJson.optInt("port", PROBE_PORT),
                    region = probeIpJson.optString("region", ""),
                    enabled = probeIpJson.optBoolean("enabled", false),
                    dnsIntercept = if (probeIpJson.has("dnsIntercept")) probeIpJson.getBoolean("dnsIntercept") else null,
                    back_domain = back_domain
                )
                map[host] = probeIp
            }
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.e(TAG, "deserializeProbeIpMap,[反序列化失败],json:$jsonString,error:${e.message}")
            }
        }
        return map
    }

    /**
     * 通过 UDP Ping 校验所有待探测 IP，返回对应的探测结果列表。
     */
    private suspend fun probeIpsViaUdp(
        enabledProbeIpList: List<ProbeIp>,
        retryCount: Int,
        perCallTimeout: Long
    ): List<LatencyProbeUtil.ProbeResult> = withContext(Dispatchers.IO) {
        // Runs the UDP probe on the IO dispatcher, passing the configured retry count and per-call
        // timeout through unchanged.
        return@withContext probeUdpContinuation(enabledProbeIpList, retryCount, perCallTimeout)
    }

    /**
     * 按域名对探测结果做二次确认，并用确认得到的延迟更新每个域名最佳IP的结果
     */
    private suspend fun confirmTopIpsViaHttp(
        enabledProbeIpList: List<ProbeIp>,
        probeResults: List<LatencyProbeUtil.ProbeResult>
    ): List<LatencyProbeUtil.ProbeResult> = coroutineScope {
        // 收集每个域名下的所有IP及其 UDP 探测结果
        val ipsByHost = enabledProbeIpList.zip(probeResults).groupBy { it.first.host }

        // 并行执行所有域名的确认探测
        val hostConfirmations = ipsByHost.map { (host, ipsInGroup) ->
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "confirmTopIpsViaHttp,[开始串联探测],host:$host,候选IP数量:${ipsInGroup.size}")
            }
            // One coroutine per host inside coroutineScope. If any of them throws, its siblings
            // are cancelled and the error reaches executeProbeAndCache, which returns false.
            async {
                confirmHostGroup(host, ipsInGroup)
            }
        }

        // 等待所有域名的确认探测完成
        val bestProbeResultMap = hostConfirmations.awaitAll().toMap()


        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "confirmTopIpsViaHttp,[域名TCP检测完成],总数:${bestProbeResultMap.size}")
        }

        // 只更新每个host的最佳IP的延迟为确认探测的延迟
        val mutableResults = probeResults.toMutableList()

        // Example: host h confirms B at 25ms, so B's result is copied with min, max and average
        // all 25. Every other IP keeps its UDP values, and a host whose confirmation gave (null,
        // 0) is skipped.
        for (index in enabledProbeIpList.indices) {
            val probeIp = enabledProbeIpList[index]
            val (bestIp, tcpLatency) = bestProbeResultMap[probeIp.host] ?: continue
            // Matches by ip within the host. Only the latency fields change, and isReachable keeps
            // its UDP value.
            if (probeIp.ip == bestIp && tcpLatency > 0) {
                // 当前 IP 是该 host 的最佳 IP，更新其延迟
                mutableResults[index] = probeResults[index].copy(
                    minLatency = tcpLatency, maxLatency = tcpLatency, avgLatency = tcpLatency.toDouble()
                )
            }
        }
        mutableResults
    }

    /**
     * 对单个host的IP组进行串联探测
     * 从最佳IP开始检测，直到检测到可达IP即停止
     * @return host 与 (确认可达的IP, 延迟)，无可达IP时为 (null, 0)
     */
    private suspend fun confirmHostGroup(
        host: String,
        ipsInGroup: List<Pair<ProbeIp, LatencyProbeUtil.ProbeResult>>
    ): Pair<String, Pair<String?, Long>> = withContext(Dispatchers.IO) {
        // 过滤出UDP ping成功的IP，按延迟升序排列
        val reachableIps = ipsInGroup.filter { (_, result) ->
            result.isReachable
        }.sortedBy { (_, result) ->
            result.minLatency
        }.map { it.first }

        if (reachableIps.isEmpty()) {
            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "confirmHostGroup,[串联探测],host:$host,所有IP都不可达,跳过"
                )
            }
            // (null, 0) tells confirmTopIpsViaHttp to leave this host's UDP results unchanged.
            return@withContext host to (null to 0L)
        }

        // 从最佳IP开始串联探测
        for (index in reachableIps.indices) {
            val probeIp = reachableIps[index]

            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "confirmHostGroup,[串联探测],host:$host,尝试IP[$index]:${probeIp.ip}"
                )
            }

            // Candidates are tried one after another, not in parallel, so a host's worst case is
            // the sum of the attempts made before the first success.
            val tcpLatency = confirmIpViaHttp(probeIp)

            // Zero or negative from the HTTP ping counts as a failure; if every IP fails, the host keeps
            // its UDP results.
            if (tcpLatency > 0) {
                // 找到可达IP，停止串联探测
                if (logger.isSensitiveLogOn()) {
                    logger.d(
                        TAG,
                        "confirmHostGroup,[串联探测成功],host:$host,IP:${probeIp.ip},延迟:${tcpLatency}ms,停止检测"
                    )
                }
                return@withContext host to (probeIp.ip to tcpLatency)
            }
        }

        // 所有IP都检测完毕，无可达IP
        if (logger.isSensitiveLogOn()) {
            logger.d(
                TAG,
                "confirmHostGroup,[串联探测],host:$host,检测完全部${reachableIps.size}个IP,无可达"
            )
        }
        host to (null to 0L)
    }

    /**
     * 对单个IP执行确认探测获取延迟
     */
    private suspend fun confirmIpViaHttp(probeIp: ProbeIp): Long =
        withContext(Dispatchers.IO) {
            // Switches to the IO dispatcher for the confirmation call; any latency it returns that
            // is not positive is treated as a failure by confirmHostGroup.
            confirmIpHttpCoroutine(probeIp)
        }

    /**
     * 上报探测结果统计事件
     */
    private fun reportProbeResults(
        enabledProbeIpList: List<ProbeIp>,
        probeResults: List<LatencyProbeUtil.ProbeResult>
    ) {
        // 如果 StatisticsReporter 未初始化，跳过上报
        val reporter = StatisticsReporterProvider.reporter
        // A null reporter means statistics are not set up yet, and nothing is sent.
        if (reporter == null) {
            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "reportProbeResults,[IStatisticsReporter不可用],跳过上报"
                )
            }
            return
        }

        val properties = mutableMapOf<String, Int>()

        enabledProbeIpList.forEach { ip ->
            val result = probeResults.find { it.ip == ip.ip }
            val propertyKey = "IP" + ip.ip.replace(".", "_")
            // 1 for reachable, 0 for unreachable or no matching result.
            val status = if (result?.isReachable == true) 1 else 0

            properties[propertyKey] = status
            if (logger.isSensitiveLogOn()) {
                logger.d(
                    TAG,
                    "Probe result: ${ip.ip} -> ${propertyKey} = $status"
                )
            }
        }

        // 使用 StatisticsReporter 上报探测事件
        reporter.reportEvent("vpn_ping_prefer", properties)

        if (logger.isSensitiveLogOn()) {
            // These counts come from the full result list, so they can differ from the number of
            // distinct keys in the reported properties.
            val reachableCount = probeResults.count { it.isReachable }
            val unreachableCount = probeResults.size - reachableCount

            logger.d(
                TAG,
                "Ping performance reported: ${probeResults.size} IPs, $reachableCount reachable, $unreachableCount unreachable"
            )
            logger.d(TAG, "Event properties: $properties")
        }
    }

    // 存储键：存储最佳探测IP映射
    private const val KEY_BEST_PROBE_IP_MAP = "key_best_probe_ip_map"
    private const val PROBE_CONFIG_VERSION = 1
}
