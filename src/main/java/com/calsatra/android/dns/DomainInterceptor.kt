/*
 * Routes each outgoing OkHttp request either straight through or along a chain of fallbacks: the
 * primary host, a direct IP, a backup domain, a probed best IP, and two CDN groups. `intercept`
 * picks the path. When the new engine is active it passes requests through, Russia and
 * Turkmenistan users go through `interceptByRegion`, and everyone else goes through
 * `interceptNormal`, whose `IOException` handler picks strategy A or B. Results are remembered per
 * host in the companion's sets, so a later request can jump straight to the best IP or the backup
 * domain. Host-to-IP and backup-domain mappings come from the `KeyValueStore` DNS file, which
 * `initDnsConfig` seeds when the singleton is created.
 */
package com.calsatra.android.dns

import com.calsatra.android.endpoints.ServerAddress
import android.text.TextUtils
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.quick.sdk.domain.strategy.v2.EngineSwitch
import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager
import com.calsatra.android.net.interceptor.HostHeaderUtil
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.FirebaseManager
import com.calsatra.android.utils2.StorageFile
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Only one instance exists, reached through `instance`, so the companion sets and the `startTime`
 * field are shared by every request that passes through it.
 */
class DomainInterceptor private constructor() : Interceptor {
    /**
     * Set at the start of each non-new-engine `intercept` call. Because the instance is shared,
     * overlapping requests overwrite each other's start time.
     */
    private var startTime: Long = 0

    companion object {
        /**
         * Hosts whose last best-IP request succeeded. `interceptNormal` sends them straight to
         * `connectBestIp` before anything else is tried. A host is removed as soon as a best-IP
         * attempt fails.
         */
        private val backupPriorityHosts = mutableSetOf<String>()
        /**
         * Hosts whose backup-domain request succeeded, despite the name. `isBackupFailedHost`
         * reports them, and `interceptNormal` then sends them straight to the backup domain.
         */
        private val backupFailedHosts = mutableSetOf<String>()
        /**
         * Hosts whose backup-domain request failed after being favoured. It is guarded by the
         * `backupFailedHosts` lock, and membership here makes `isBackupFailedHost` return false
         * even when the persisted flag is set.
         */
        private val recoveredHosts = mutableSetOf<String>()
        private val TAG = "DomainInterceptor"
        /**
         * Read from `DataStore2` on every access, not cached, so the two region flags are
         * re-evaluated at each check in the request path.
         */
        val isFromRussia: Boolean
            get() {
                return DataStore2.getCountry("isUserFromRussia") == "RU"
            }

        val isFromTurkmenistan: Boolean
            get() {
                return DataStore2.getCountry("isUserFromTM") == "TM"
            }


        /**
         * Created eagerly with the companion, so `initDnsConfig` runs the first time the companion
         * is touched.
         */
        val instance: DomainInterceptor = DomainInterceptor()

        /**
         * Drops everything up to and including the first dot and looks up the backup for the
         * remaining suffix. For example, "api.service.example" gives "service.example", which is
         * looked up under "mmkv_bake_domain_service.example". After `initDnsConfig` that key holds
         * "mirror.example". A host with no dot is used whole, because `indexOf` returns -1.
         */
        private fun getBakeDomain(host: String): String? {
            val domainSuffix = host.substring(host.indexOf('.') + 1)
            val valueStore =
                KeyValueStore.getInstance(DataStore2.getApplicationInstance(), StorageFile.DNS.fileName)
            return valueStore.getString("mmkv_bake_domain_" + domainSuffix, null)
        }

        /**
         * Called when a backup-domain request succeeds. Both sets change under one lock, so a host
         * is never in both at once through these helpers.
         */
        private fun addBackupFailure(host: String) {
            synchronized(backupFailedHosts) {
                backupFailedHosts.add(host)
                recoveredHosts.remove(host)
            }
        }

        private fun addBackupPriority(host: String) {
            synchronized(backupPriorityHosts) {
                backupPriorityHosts.add(host)
            }
        }

        /**
         * Called when a favoured backup-domain request fails. Adding the host to `recoveredHosts`
         * also overrides the persisted flag checked in `isBackupFailedHost`.
         */
        private fun removeBackupFailure(host: String) {
            synchronized(backupFailedHosts) {
                backupFailedHosts.remove(host)
                recoveredHosts.add(host)
            }
        }

        private fun removeBackupPriority(host: String) {
            synchronized(backupPriorityHosts) {
                backupPriorityHosts.remove(host)
            }
        }

        /**
         * Decides whether a path is kept off both CDN groups. Russia users never match, so their
         * requests always reach the CDN logic.
         */
        private fun matchesFilteredApiPath(encodedPath: String): Boolean {
            if(isFromRussia) return false
            val filterPaths = listOf(
                "/deloydload/specialips",
                "/ab/ed",
                "/ad/promotion2",
                "/switchs",
                "/v2/config",
                "/ad/promotion",
                "/getuserab",
                "/ad/questionary",
                "/apiservice/devicetee",
                "/iploc",
                "/gp/insrefer"
            )
            // This is a substring match anywhere in the encoded path. "/ad/promotion2" and
            // "/api/v2/config/x" both match, the first even through the shorter "/ad/promotion"
            // entry.
            return filterPaths.any { path -> encodedPath.contains(path) }
        }


        /**
         * Checked in this order: an entry in `recoveredHosts` wins and returns false, then
         * in-memory membership, and only then the persisted boolean for the host in the DNS store.
         */
        private fun isBackupFailedHost(host: String): Boolean {
            synchronized(backupFailedHosts) {
                if (recoveredHosts.contains(host)) return false
                if (backupFailedHosts.contains(host)) return true
                return KeyValueStore.getInstance(DataStore2.getApplicationInstance(), StorageFile.DNS.fileName)
                    .getBoolean("mmkv_bake_domain_persistent_flag_" + host, false)
            }
        }

        /**
         * A plain membership test under the set's own lock. It is separate from the lock that
         * guards the backup sets.
         */
        private fun isBackupPriorityHost(host: String): Boolean = synchronized(backupPriorityHosts) {
            backupPriorityHosts.contains(host)
        }
    }

    /**
     * Seeds default mappings before the first request can read them from the DNS store.
     */
    init {
        initDnsConfig()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // When the new engine is enabled, the request goes out unchanged and none of the fallback
        // logic or host bookkeeping below runs.
        if (EngineSwitch.shouldUseNewEngine(TAG)) {
            try {
                return chain.proceed(chain.request())
            } catch (e: Exception) {
                // An "port out of range" `IllegalArgumentException` is logged to Crashlytics with
                // the request URL, then rethrown as a plain `Exception` whose message combines the
                // class name and the original message. Any other exception is rethrown as is.
                if (e is IllegalArgumentException && e.message?.contains("port out of range") == true) {
                    FirebaseManager.recordException(
                        e,
                        CustomKeysAndValues.Builder().putString("ex_context", "$TAG: ${chain.request().url}").build()
                    )
                    throw Exception(e.javaClass.simpleName + ":" + e.message)
                }
                throw e
            }
        }
        // Timing starts only after the new-engine check, so `logWithElapsed` measures the fallback
        // path alone.
        startTime = System.nanoTime()

        val originalRequest = chain.request()
        val originalUrl = originalRequest.url

        logWithElapsed("开始处理请求: ${originalUrl.host}")

        // 检查是否为俄罗斯或土库曼斯坦用户
        val isSpecialRegion = isFromRussia || isFromTurkmenistan

        // The region name below is used only in log text. The actual routing depends only on
        // `isFromRussia` or `isFromTurkmenistan`.
        return if (isSpecialRegion) {
            // 俄罗斯/土库曼斯坦用户直接走CDN
            val region = when {
                isFromRussia -> "俄罗斯"
                isFromTurkmenistan -> "土库曼斯坦"
                else -> "特殊地区"
            }
            logWithElapsed("${region}用户，直接从CDN开始请求")
            interceptByRegion(chain, originalRequest, originalUrl)
        } else {
            // Only `IllegalArgumentException` is turned into a synthetic 404 whose JSON body has
            // code 0 and names the path. An `IOException` from the final CDN step still reaches
            // the caller, and region requests get no such wrapping.
            try {
                // 普通用户走完整降级策略
                interceptNormal(chain, originalRequest, originalUrl)
            } catch (e: IllegalArgumentException) {
                // 模拟假的返回结果
                Response.Builder()
                    .request(chain.request()) // 原始请求
                    .protocol(Protocol.HTTP_1_1) // 协议版本
                    .code(404) // HTTP 状态码
                    .message("Fail") // 状态码描述
                    .body(
                        "{\"code\":0,\"msg\":\"${originalUrl.encodedPath} fake response IllegalArgumentException ${e.message}\",\"data\":null}".toResponseBody(
                            "application/json; charset=UTF-8".toMediaType()
                        )
                    )
                    .build()
            }
        }
    }

    // region - 地区性请求处理（俄罗斯/土库曼斯坦用户）

    /**
     * 处理地区性用户请求 - 主域名和广告域名先尝试IP直连，失败后走CDN；其他域名直接使用原始请求
     */
    private fun interceptByRegion(
        chain: Interceptor.Chain,
        originalRequest: Request,
        originalUrl: HttpUrl
    ): Response {
        // Used only in log messages. The region flags are read again here rather than passed in.
        val regionName = when {
            isFromRussia -> "俄罗斯"
            isFromTurkmenistan -> "土库曼斯坦"
            else -> "特殊地区"
        }
        
        logWithElapsed("开始处理${regionName}用户请求")

        // 主域名和广告域名：先走IP直连
        if (originalUrl.host == "api.service.example" || originalUrl.host == "ad.service.example") {
            logWithElapsed("${regionName}用户先尝试IP直连")
            // For the two main hosts, a direct IP is tried first and any `IOException` falls back
            // to the CDN groups. The backup domain and best IP steps are skipped for these users.
            return try {
                connectDirectIp(chain, originalRequest, originalUrl)
            } catch (e: IOException) {
                logWithElapsed("${regionName}用户IP直连失败，使用CDN作为最后一步")
                fallbackToCdn(chain, originalRequest, originalUrl)
            }
        } else {
            // 其他接口直接使用原始请求
            logWithElapsed("非主域名或广告域名，直接使用原始请求")
            // Any other host gets no fallback at all, and failures propagate as they are.
            return chain.proceed(originalRequest)
        }
    }

    // endregion

    // region - 普通用户请求处理（完整降级策略）

    /**
     * 处理普通用户请求 - 先请求主域名，失败后按异常类型走降级策略A或B
     */
    private fun interceptNormal(
        chain: Interceptor.Chain,
        originalRequest: Request,
        originalUrl: HttpUrl
    ): Response {
        logWithElapsed("开始处理普通用户请求")

        // 步骤1：检查是否使用bestIP直连策略
        if (isBackupPriorityHost(originalUrl.host)) {
            // A best-IP result has no fallback on this path. If it fails, `connectBestIp` removes
            // the host from the priority set and the `IOException` reaches the caller, so the next
            // request goes back to the full chain.
            logWithElapsed("域名命中最佳IP快速路由策略")
            return connectBestIp(chain, originalRequest, originalUrl, msg = "域名命中最佳IP快速路由策略")
        }

        // 步骤2：检查是否优先使用备份域名
        if (isBackupFailedHost(originalUrl.host)) {
            // This check comes after the best-IP one, so a host in both states is routed by best
            // IP.
            logWithElapsed("域名命中备份域名优先策略")
            return requestBackupDomainDirect(chain, originalRequest, originalUrl)
        }

        // 步骤3：尝试主域名请求
        return try {
            if (LogUtil.isLoggingEnabled) LogUtil.logDebug(TAG, "intercept,[chain],try:" + originalRequest.url)
            // Only `IOException` from here leads to the fallback strategies. Other exceptions
            // propagate to `intercept`.
            val response = chain.proceed(originalRequest)
            // The test switch drops a real successful response. Closing it before throwing
            // releases its body and connection.
            if (DataStore2.getSwitch("testSwitch23") == true) {
                logWithElapsed("🧪 testSwitch23: 模拟主域名请求失败")
                response.close()
                throw IOException("testSwitch23: 模拟主域名请求失败")
            }
            logWithElapsed("主域名请求成功完成")
            // A successful primary api request resets the statistics endpoint to the api host,
            // undoing any CDN URL a fallback set earlier.
            if (originalUrl.host == "api.service.example") {
                StatisticsManager.setBehaveNewUrl(ServerAddress.url("https://api.service.example/ad/statis/v2"))
                logWithElapsed("更新统计URL")
            }
            response
        } catch (e: IOException) {
            logWithElapsed("主域名请求发生异常: ${e.javaClass.simpleName}")
            // The original exception is used only to choose between strategy A and strategy B. It
            // is not attached to later failures.
            handleRequestFailure(chain, originalRequest, originalUrl, e)
        }
    }

    /**
     * 处理请求失败时的降级策略
     * @param originalUrl 原始请求URL
     * @param exception 异常信息
     */
    private fun handleRequestFailure(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl, exception: IOException
    ): Response {
        logWithElapsed("开始处理请求异常")

        // 记录异常日志
        if (LogUtil.isLoggingEnabled) {
            LogUtil.logDebug(TAG, "intercept,catch e:" + exception.localizedMessage)
        }

        // 判断是否为DNS解析失败 - 增加测试开关19触发
        var isDnsResolveFailure = exception is UnknownHostException

        // 测试开关19：强制触发DNS解析失败
        if (DataStore2.getSwitch("testSwitch19") == true) {
            // Makes any failure count as a DNS failure and so take strategy A.
            logWithElapsed("🧪 testSwitch19: 强制触发DNS解析失败，使用降级策略A")
            isDnsResolveFailure = true
        }

        // 测试开关20：强制触发其他异常（超时/连接失败）
        if (DataStore2.getSwitch("testSwitch20") == true) {
            // Checked after switch 19, so when both switches are on, this one wins and strategy B
            // is used.
            logWithElapsed("🧪 testSwitch20: 强制触发其他异常，使用降级策略B")
            isDnsResolveFailure =
                false // 强制设为false，表示不是DNS解析失败
        }

        logWithElapsed("异常类型: ${exception.javaClass.simpleName}, 是否DNS解析失败: $isDnsResolveFailure")

        // For example, an `UnknownHostException` goes to strategy A, which tries a direct IP
        // first. A `SocketTimeoutException` goes to strategy B, because the name resolved and a
        // pinned IP would likely fail the same way.
        return if (isDnsResolveFailure) {
            // DNS解析失败，使用降级策略A：DirectIp -> 备份域名 -> bestIp -> CDN
            logWithElapsed("DNS解析失败，使用降级策略A：DirectIp -> 备份域名 -> bestIp -> CDN")
            fallbackStrategyA(chain, originalRequest, originalUrl)
        } else {
            // 其他异常（超时、连接失败等），使用降级策略B：备份域名 -> bestIp -> CDN
            logWithElapsed("其他异常（超时/连接失败），使用降级策略B：备份域名 -> bestIp -> CDN")
            fallbackStrategyB(chain, originalRequest, originalUrl)
        }
    }

    /**
     * 降级策略A：DirectIp -> 备份域名 -> bestIp -> CDN（主域名DNS解析失败时使用）
     */
    private fun fallbackStrategyA(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        logWithElapsed("降级策略A：开始处理DNS解析失败，先尝试DirectIp")
        // Each step runs only when the one before throws an `IOException`. Only the final CDN
        // failure escapes, and it carries just the CDN cause, not the earlier errors.
        return try {
            // 测试开关21：模拟DirectIp不可用
            if (DataStore2.getSwitch("testSwitch21") == true) {
                logWithElapsed("🧪 testSwitch21: 模拟DirectIp不可用，跳过DirectIp步骤")
                throw IOException("testSwitch21: 模拟DirectIp不可用")
            }
            // 1. 尝试DirectIp
            connectDirectIp(chain, originalRequest, originalUrl)
        } catch (e: IOException) {
            logWithElapsed("降级策略A：DirectIp失败，尝试备份域名")
            // Reached for every direct-IP failure, including when no IP is configured, for example
            // for the ad host.
            try {
                // 2. DirectIp失败，尝试备份域名
                // 测试开关22：模拟备份域名不可用
                if (DataStore2.getSwitch("testSwitch22") == true) {
                    logWithElapsed("🧪 testSwitch22: 模拟备份域名不可用，跳过备份域名步骤")
                    throw IOException("testSwitch22: 模拟备份域名不可用")
                }
                requestBackupDomainChain(chain, originalRequest, originalUrl)
            } catch (e1: IOException) {
                logWithElapsed("降级策略A：备份域名失败，尝试bestIp")
                // A success here marks the host for best-IP priority on later requests.
                try {
                    // 3. 备份域名失败，尝试bestIP
                    connectBestIp(chain, originalRequest, originalUrl, msg = "降级策略A：备份域名失败")
                } catch (e2: IOException) {
                    logWithElapsed("降级策略A：bestIp失败，使用CDN作为最后一步")
                    // 4. bestIP失败，使用CDN作为最后一步
                    fallbackToCdn(chain, originalRequest, originalUrl)
                }
            }
        }
    }

    /**
     * 降级策略B：备份域名 -> bestIp -> CDN（其他异常时使用）
     */
    private fun fallbackStrategyB(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        logWithElapsed("降级策略B：开始处理其他异常，先尝试备份域名（跳过DirectIp）")
        // Like strategy A without the direct-IP step. A backup-domain success here marks the host
        // so later requests try the backup domain first.
        return try {
            // 1. 直接尝试备份域名（跳过DirectIp）
            // 测试开关22：模拟备份域名不可用
            if (DataStore2.getSwitch("testSwitch22") == true) {
                logWithElapsed("🧪 testSwitch22: 模拟备份域名不可用，跳过备份域名步骤")
                throw IOException("testSwitch22: 模拟备份域名不可用")
            }
            requestBackupDomainChain(chain, originalRequest, originalUrl)
        } catch (e: IOException) {
            logWithElapsed("降级策略B：备份域名失败，尝试bestIp")
            try {
                // 2. 备份域名失败，尝试bestIP
                connectBestIp(chain, originalRequest, originalUrl, msg = "降级策略B：备份域名失败")
            } catch (e1: IOException) {
                logWithElapsed("降级策略B：bestIp失败，使用CDN作为最后一步")
                // 3. bestIP失败，使用CDN作为最后一步
                fallbackToCdn(chain, originalRequest, originalUrl)
            }
        }
    }

    /**
     * 降级策略C：bestIp -> CDN（备份域名优先失败时使用）
     */
    private fun fallbackStrategyC(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        logWithElapsed("降级策略C：开始处理备份域名优先失败，从bestIp开始（跳过DirectIp和备份域名）")
        // Used when the backup domain is missing or failed on the favoured path, so it starts
        // straight at the best IP.
        return try {
            // 1. 直接尝试bestIP（跳过DirectIp和备份域名）
            connectBestIp(chain, originalRequest, originalUrl, msg = "降级策略C：备份域名优先失败")
        } catch (e: IOException) {
            logWithElapsed("降级策略C：bestIp失败，使用CDN作为最后一步")
            // 2. bestIP失败，使用CDN作为最后一步
            fallbackToCdn(chain, originalRequest, originalUrl)
        }
    }

    /**
     * 初始化DNS配置
     * 按版本号写入默认的直连IP和备份域名配置
     */
    private fun initDnsConfig() {
        // Each group of defaults is guarded by its own stored version. Values are written only
        // while the stored version is lower than the constant, so entries changed later in the
        // store survive restarts until the constant is raised.
        val dnsStorage =
            KeyValueStore.getInstance(DataStore2.getApplicationInstance(), StorageFile.DNS.fileName)
        // 先写死两条数据
        val latestDnsVersion = 3
        // 获取当前版本号，如果没有则默认为0
        val currentVersion = dnsStorage.getInt("mmkv_dns_version", 0)

        // 如果当前版本低于最新版本，则更新配置
        if (currentVersion < latestDnsVersion) {
            // 设置默认配置
            dnsStorage.putString("mmkv_dns_prefix_default_api.service.example", "203.0.113.10")
            // 设置RU地区的配置
            dnsStorage.putString("mmkv_dns_prefix_RU_api.service.example", "203.0.113.20")

            // 更新版本号为最新版本
            dnsStorage.putInt("mmkv_dns_version", latestDnsVersion)

            if (LogUtil.isLoggingEnabled) {
                LogUtil.logDebug(
                    TAG, "Initialized DNS configuration with version $latestDnsVersion"
                )
            }
        }
        // 兜底域名先写死
        val latestVersion = 1
        // On first install both stored versions read as 0, so both groups are written in a single
        // call.
        val version = dnsStorage.getInt("mmkv_bake_domain_version", 0)
        if (version < latestVersion) {
            dnsStorage.putString("mmkv_bake_domain_service.example", "mirror.example")
            dnsStorage.putInt("mmkv_bake_domain_version", latestVersion)
        }
    }

    // endregion

    // region - 通用工具方法

    /**
     * 计算自请求开始以来的耗时（当前不输出日志）
     */
    private fun logWithElapsed(message: String) {
        // The elapsed time is computed from the shared `startTime` and then discarded. No message
        // passed in is written anywhere.
        val currentTime = System.nanoTime()
        val elapsedMs = TimeUnit.NANOSECONDS.toMillis(currentTime - startTime)
    }

    /**
     * 处理bestIp直连策略
     * 适用于普通用户的bestIp降级策略
     */
    private fun connectBestIp(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl, msg: String
    ): Response {
        logWithElapsed("开始切换到最佳IP直连")
        // Depends on `BestIpProbeManager` already holding a result for this host. A null result
        // fails fast so the caller moves on to the next fallback.
        val bestIp = BestIpProbeManager.getCurrentBestIp(originalUrl.host)
        if (bestIp == null) {
            logWithElapsed("未找到最佳IP配置")
            throw IOException("bestIp null,host:${originalUrl.host},msg:${msg}")
        }
        (DataStore2.syncedKeys).add(bestIp.ip)
        val newIpUrl = originalUrl.newBuilder().host(bestIp.ip).build()
        // A null or empty `back_domain` falls back to the original host. That value and the IP are
        // what `HostHeaderUtil` receives to set the header.
        val backDomain = bestIp.back_domain?.takeIf { it.isNotEmpty() } ?: originalUrl.host
        val newIpRequest = with(HostHeaderUtil) {
            originalRequest.newBuilder().url(newIpUrl).setHostHeader(newIpUrl.host, backDomain)
        }.build()
        logWithElapsed("构建最佳IP直连请求")

        return try {
            // Any `IOException` here, including the test switch below, clears the priority mark
            // before being rethrown unchanged.
            val response = chain.proceed(newIpRequest)
            if (DataStore2.getSwitch("testSwitch26") == true) {
                logWithElapsed("🧪 testSwitch26: 模拟BestIp请求失败")
                response.close()
                throw IOException("testSwitch26: 模拟BestIp请求失败")
            }
            logWithElapsed("最佳IP直连请求完成")
            // Marked only after a response is obtained, whatever its HTTP status, because only
            // thrown `IOException`s count as failures in this chain.
            addBackupPriority(originalUrl.host)
            response
        } catch (e: IOException) {
            removeBackupPriority(originalUrl.host)
            throw e
        }
    }

    /**
     * 兜底方案：使用CDN请求
     * 先尝试第一组CDN，如果失败再尝试第二组CDN
     * 适用于所有用户的最终降级策略
     */
    private fun fallbackToCdn(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        // Shared final step for every strategy and for the region path.
        logWithElapsed("CDN降级：${"开始CDN降级策略"}")
        return try {
            // 先尝试第一组CDN
            requestFirstCdnGroup(chain, originalRequest, originalUrl)
        } catch (e: IOException) {
            logWithElapsed("CDN降级：${"第一组CDN失败，尝试第二组CDN"}")
            try {
                // 第一组CDN失败，尝试第二组CDN
                requestSecondCdnGroup(chain, originalRequest, originalUrl)
            } catch (e1: IOException) {
                logWithElapsed("CDN降级：${"第二组CDN也失败，请求彻底失败"}")
                // Only the second group's error is kept as the cause. The first group's error,
                // such as a skip for a filtered path or an unsupported host, is dropped.
                throw IOException("CDN降级：${"两组CDN都失败，请求彻底失败"}", e1)
            }
        }
    }

    // endregion

    // region - 具体的请求实现方法

    /**
     * 备份域名链路：将主域名替换为备份域名后请求
     * 用于降级策略A和B
     */
    private fun requestBackupDomainChain(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        logWithElapsed("降级链路：开始尝试备份域名请求")

        // 获取备份域名
        val originalHost = originalUrl.host
        // 去掉第一级子域名，得到主域名
        val remainedUrl = originalHost.substring(originalHost.indexOf('.') + 1)
        // Same suffix rule as `getBakeDomain`. For example, "api.service.example" is rebuilt as
        // "api." followed by "mirror.example", giving "api.mirror.example".
        val backupPowerDomain = KeyValueStore.getInstance(
            DataStore2.getApplicationInstance(), StorageFile.DNS.fileName
        ).getString("mmkv_bake_domain_" + remainedUrl, null)

        // Rejects a missing mapping and also one that points at the suffix itself, which would
        // only repeat the original host. `requestBackupDomainDirect` does not make the equality
        // check.
        if (backupPowerDomain == null || TextUtils.equals(remainedUrl, backupPowerDomain)) {
            logWithElapsed("降级链路：未找到可用的备份域名")
            throw IOException("降级链路：未找到备份域名配置")
        }

        // 构建使用备份域名的请求
        val backupRequest = originalRequest.newBuilder()
            .url(originalUrl.newBuilder().host(originalHost.removeSuffix(remainedUrl) + backupPowerDomain).build()).build()
        return try {
            // Only the host changes. Path, query, headers and body are copied from the original
            // request.
            val response = chain.proceed(backupRequest)
            // 测试开关18：模拟备份域名请求失败
            if (DataStore2.getSwitch("testSwitch18") == true) {
                logWithElapsed("🧪 testSwitch18: 模拟备份域名请求失败（降级链路）")
                response.close()
                throw IOException("testSwitch18: 模拟备份域名请求失败")
            }
            logWithElapsed("降级链路：备份域名请求成功")
            // Success marks the host so later `interceptNormal` calls go to
            // `requestBackupDomainDirect` first.
            addBackupFailure(originalUrl.host)
            response
        } catch (e: IOException) {
            logWithElapsed("降级链路：备份域名请求失败")
            throw IOException("降级链路：备份域名请求失败", e)
        }
    }

    /**
     * 备份域名优先：直接使用备份域名请求，失败后走降级策略C
     * 仅适用于普通用户
     */
    private fun requestBackupDomainDirect(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        logWithElapsed("开始直接尝试备份域名请求")

        // 获取备份域名
        val backDomain = getBakeDomain(originalUrl.host)
        // With no mapping, the host stays in `backupFailedHosts` and keeps landing here until a
        // backup attempt fails.
        if (backDomain == null) {
            logWithElapsed("未找到备份域名配置，降级到bestIp")
            return fallbackStrategyC(chain, originalRequest, originalUrl)
        }
        val host = originalUrl.host
        // Rebuilt with the same suffix rule as `getBakeDomain`, so the first label is kept and the
        // suffix is swapped.
        val domainSuffix = host.substring(host.indexOf('.') + 1)
        val backupRequest =
            originalRequest.newBuilder().url(originalUrl.newBuilder().host(host.removeSuffix(domainSuffix) + backDomain).build())
                .build()

        return try {
            val response = chain.proceed(backupRequest)
            logWithElapsed("备份域名直接请求成功")
            addBackupFailure(originalUrl.host)
            response
        } catch (e: IOException) {
            logWithElapsed("备份域名直接请求失败，清理优先标记并降级到bestIp")
            // Clears the mark and records the host in `recoveredHosts`, so later requests start
            // again from the primary host even if the persisted flag is set.
            removeBackupFailure(originalUrl.host)
            fallbackStrategyC(chain, originalRequest, originalUrl)
        }
    }

    /**
     * 尝试IP直连请求
     * 适用于普通用户的降级策略A和特殊地区用户的初始请求
     *
     * @param originalRequest 原始请求
     * @param originalUrl 原始URL
     * @param cdnMainDomain 可选的CDN主域名参数
     * @param exception 可选的异常信息参数
     * @return 响应结果
     * @throws IOException 如果IP直连失败
     */
    private fun connectDirectIp(
        chain: Interceptor.Chain,
        originalRequest: Request,
        originalUrl: HttpUrl,
        cdnMainDomain: String? = null,
        exception: Exception? = null
    ): Response {
        // 记录日志
        val exceptionSuffix = exception?.let { ", 原因: ${it.message}" } ?: ""
        logWithElapsed("开始切换到IP直连，原始URL: $originalUrl$exceptionSuffix")
        // Stays null for "ad.service.example", so that host always fails here with "no IP
        // configured" and moves to the next step.
        var newIp: String? = null
        // 广告域名不走IP直连
        if (originalUrl.host != "ad.service.example") {
            // 获取新的IP
            newIp = if (isFromRussia && originalUrl.host == "api.service.example") {
                // 俄罗斯地区的api域名，直接返回特定的DirectIP
                DataStore2.getDefaultConfigF().value
            } else if (isFromTurkmenistan && originalUrl.host == "api.service.example") {
                DataStore2.getDefaultConfigB().value
            } else {
                val store = KeyValueStore.getInstance(
                    DataStore2.getApplicationInstance(), StorageFile.DNS.fileName
                )
                // For example, with country "RU" and the api host, the key is
                // "mmkv_dns_prefix_RU_api.service.example", which `initDnsConfig` set to
                // 203.0.113.20. If that key is missing, the default-prefix key for the host is
                // used instead.
                store.getString(
                    "mmkv_dns_prefix_" + DataStore2.getCountry("switchToDirectIp") + "_" + originalUrl.host,
                    null
                ) ?: store.getString("mmkv_dns_prefix_default_" + originalUrl.host, null)
            }
        }

        // Throws `IOException` rather than returning, so every caller's catch moves it to its next
        // fallback.
        if (newIp == null) {
            logWithElapsed("未找到域名对应的IP配置")
            throw IOException("未找到${originalUrl.host}对应的直连IP配置")
        }
        (DataStore2.syncedKeys).add(newIp)

        // 构建请求
        val newIpUrl = originalUrl.newBuilder().host(newIp).build()
        // Unlike the best-IP path, the original host itself is passed as the header host.
        val newIpRequest = with(HostHeaderUtil) {
            originalRequest.newBuilder().url(newIpUrl).setHostHeader(newIpUrl.host, originalUrl.host)
        }.build()

        logWithElapsed("构建IP直连请求")

        // 尝试请求
        return try {
            // The `IOException` thrown below names the IP used and keeps the original error as its
            // cause.
            val response = chain.proceed(newIpRequest)
            // 测试开关17：模拟DirectIp请求失败
            if (DataStore2.getSwitch("testSwitch17") == true) {
                logWithElapsed("🧪 testSwitch17: 模拟DirectIp请求失败")
                response.close()
                throw IOException("testSwitch17: 模拟DirectIp请求失败")
            }
            logWithElapsed("IP直连请求成功")
            response
        } catch (e: IOException) {
            logWithElapsed("IP直连请求失败")
            // 统一异常处理
            throw IOException("IP直连请求失败：$newIp", e)
        }
    }

    /**
     * 第一组CDN：仅支持API域名
     */
    private fun requestFirstCdnGroup(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        // Filtered paths skip both CDN groups unless getCdnApiEnabledForFiltered() is true. Such paths end in
        // the final CDN IOException.
        logWithElapsed("第一组CDN：开始切换到第一组CDN")

        // 检测过滤API路径
        if (DataStore2.getCdnApiEnabledForFiltered() != true && matchesFilteredApiPath(originalUrl.encodedPath)) {
            logWithElapsed("第一组CDN：检测到过滤API路径，跳过第一组CDN")
            throw IOException("第一组CDN：过滤API路径跳过第一组CDN")
        }

        // 获取CDN域名
        val cdnMainDomain = when (originalUrl.host) {
            "api.service.example" -> {
                // Russia users get a separate api domain here. Turkmenistan users take the general
                // CDN config in this group.
                if (isFromRussia) {
                    // 特殊地区特殊处理
                    DataStore2.getRuApiCheapConfig().value
                } else {
                    // 普通CDN 如果是 api 域名，一组 CDN 则使用固定的
                    DataStore2.getCdnDomainConfig().value
                }
            }

            "ad.service.example" -> {
                // Non-api hosts always throw here, so the ad host reaches the CDN only through the
                // second group.
                throw IOException("第一组CDN：不支持的域名类型：Ad")
            }

            else -> {
                throw IOException("第一组CDN：不支持的域名类型：other")
            }
        }

        logWithElapsed("第一组CDN：选择第一组CDN域名: $cdnMainDomain")

        // 构建CDN请求
        val cdnUrl = originalUrl.newBuilder()
            .host(cdnMainDomain)
            .build()

        val cdnRequest = originalRequest.newBuilder()
            .url(cdnUrl)
            .build()

        logWithElapsed("第一组CDN：构建第一组CDN请求")

        // 尝试请求（统一错误处理）
        return try {
            // The CDN request keeps the original scheme, path and headers, and only the host is
            // replaced.
            val response = chain.proceed(cdnRequest)
            // 测试开关24：模拟第一组CDN请求失败
            if (DataStore2.getSwitch("testSwitch24") == true) {
                logWithElapsed("🧪 testSwitch24: 模拟第一组CDN请求失败")
                response.close()
                throw IOException("testSwitch24: 模拟第一组CDN请求失败")
            }
            logWithElapsed("第一组CDN：第一组CDN请求成功")

            // 更新统计URL
            if (originalUrl.host == "api.service.example" && DataStore2.getCdnForStatisEnabled() == true) {
                // The statistics endpoint follows the CDN host only when the api host was
                // requested and the CDN-statistics flag is on.
                StatisticsManager.setBehaveNewUrl(ServerAddress.url("https://$cdnMainDomain/ad/statis/v2"))
                logWithElapsed("第一组CDN：更新统计URL")
            }

            response
        } catch (e: IOException) {
            logWithElapsed("第一组CDN：第一组CDN请求失败")
            // 统一异常格式
            throw IOException("第一组CDN：第一组CDN请求失败", e)
        }
    }

    /**
     * 第二组CDN：兜底CDN
     * 支持API请求和广告请求的第二组CDN策略
     */
    private fun requestSecondCdnGroup(
        chain: Interceptor.Chain, originalRequest: Request, originalUrl: HttpUrl
    ): Response {
        logWithElapsed("第二组CDN：开始切换到第二组CDN")

        // 检测过滤API路径
        if(DataStore2.getCdnApiEnabledForFiltered() != true && matchesFilteredApiPath(originalUrl.encodedPath)) {
            // The same filtered-path rule as the first group, so a skipped path fails in both
            // groups and ends in `fallbackToCdn`'s combined `IOException`.
            logWithElapsed("第二组CDN：检测到过滤API路径，跳过第二组CDN")
            throw IOException("第二组CDN：过滤API路径跳过第二组CDN")
        }

        // 获取第二组CDN域名（核心：根据域名类型和地区选择不同CDN）
        val secondCdnDomain = when (originalUrl.host) {
            "api.service.example" -> {
                // API域名：根据地区选择对应的CDN
                when {
                    // The api host has one config per region: Russia, Turkmenistan, then all
                    // others. The ad host uses one config for every region.
                    isFromRussia -> {
                        DataStore2.getApiDomainConfig().value
                    }
                    isFromTurkmenistan -> {
                        DataStore2.getTmApiConfig().value
                    }
                    else -> {
                        // 其他国家地区：使用第二组CDN
                        DataStore2.getApiCountryConfig().value
                    }
                }
            }

            "ad.service.example" -> {
                // 广告域名：各地区通用
                DataStore2.getDefaultConfigG().value
            }

            else -> {
                // Any host other than the two known ones ends the whole chain here.
                throw IOException("第二组CDN：不支持的域名类型")
            }
        }

        logWithElapsed("第二组CDN：选择第二组CDN域名: $secondCdnDomain")

        // 构建CDN请求
        val cdnUrl = originalUrl.newBuilder()
            .host(secondCdnDomain)
            .build()

        val cdnRequest = originalRequest.newBuilder()
            .url(cdnUrl)
            .build()

        logWithElapsed("第二组CDN：构建第二组CDN请求")

        // 尝试请求（统一错误处理）
        return try {
            // Structured like the first group, with its own test switch forcing a failure after a
            // real response.
            val response = chain.proceed(cdnRequest)
            // 测试开关25：模拟第二组CDN请求失败
            if (DataStore2.getSwitch("testSwitch25") == true) {
                logWithElapsed("🧪 testSwitch25: 模拟第二组CDN请求失败")
                response.close()
                throw IOException("testSwitch25: 模拟第二组CDN请求失败")
            }
            logWithElapsed("第二组CDN：第二组CDN请求成功")

            // 更新统计URL
            if (originalUrl.host == "api.service.example" && DataStore2.getCdnForStatisEnabled() == true) {
                // When both CDN groups succeed on different requests, the statistics URL ends up
                // pointing at whichever CDN host succeeded last.
                StatisticsManager.setBehaveNewUrl(ServerAddress.url("https://$secondCdnDomain/ad/statis/v2"))
                logWithElapsed("第二组CDN：更新统计URL")
            }

            response
        } catch (e: IOException) {
            logWithElapsed("第二组CDN：第二组CDN请求失败")
            // 统一异常格式
            throw IOException("第二组CDN：第二组CDN请求失败", e)
        }
    }

    // endregion

}
