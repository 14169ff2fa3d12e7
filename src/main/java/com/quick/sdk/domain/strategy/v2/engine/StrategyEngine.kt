/*
 * Runs a request through a configurable chain of named fallback steps, rewriting the target host
 * or pinning an IP for each step until one response comes back. intercept gates on the enabled
 * flag, the minimum app version and a matching host config, then builds skip rules and a step
 * limit. executeRingWithFallback walks a ring of steps from a cursor position and calls
 * proceedWithStep for each one. A failed "Main" step switches to a fallback ring keyed by
 * exception class. CursorStore remembers the last successful step so later requests start there,
 * and StepExecutionHistory gathers failures for the statistics report. Start time is kept per
 * thread, so timing and logs only make sense after intercept has set it on that thread.
 */
package com.quick.sdk.domain.strategy.v2.engine

import com.quick.sdk.domain.strategy.api.AppContextProvider
import com.quick.sdk.domain.strategy.api.IAppContext
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.INetworkStatus
import com.quick.sdk.domain.strategy.api.IStatisticsReporter
import com.quick.sdk.domain.strategy.api.LoggerProvider
import com.quick.sdk.domain.strategy.api.NetworkStatusProvider
import com.quick.sdk.domain.strategy.api.StatisticsReporterProvider
import com.quick.sdk.domain.strategy.v2.cursor.CursorInfo
import com.quick.sdk.domain.strategy.v2.cursor.CursorStore
import com.quick.sdk.domain.strategy.v2.dns.DnsContext
import com.quick.sdk.domain.strategy.v2.dns.DnsContextHolder
import com.quick.sdk.domain.strategy.v2.dns.DnsResolverType
import com.quick.sdk.domain.strategy.v2.model.HostConfig
import com.quick.sdk.domain.strategy.v2.model.HostTargetDef
import com.quick.sdk.domain.strategy.v2.model.IpFromMemTargetDef
import com.quick.sdk.domain.strategy.v2.model.IpHostTargetDef
import com.quick.sdk.domain.strategy.v2.model.PlanWrapper
import com.quick.sdk.domain.strategy.v2.model.ResolvedTarget
import com.quick.sdk.domain.strategy.v2.model.StrategyConfig
import com.quick.sdk.domain.strategy.v2.model.TestSwitchesConfig
import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager
import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 策略引擎核心
 * 实现策略决策树与执行机制
 */
class StrategyEngine(
    private val cursorStore: CursorStore,
    private val getCountry: () -> String,
    private val getAppVersionCode: () -> Int
) {
    /**
     * Only logTime output and a few guarded messages use this; all of them are silent unless
     * isSensitiveLogOn() is true.
     */
    private val logger: ILogger = LoggerProvider.logger
    /**
     * A ThreadLocal lets concurrent requests on different threads each measure elapsed time from
     * their own start without overwriting one another.
     */
    private val startTimeLocal = ThreadLocal<Long>()
    /**
     * Reads 0 when intercept has not yet run on the current thread, so elapsed times would then
     * count from 0 nanoseconds.
     */
    private var startTime: Long
        get() = startTimeLocal.get() ?: 0L
        set(value) { startTimeLocal.set(value) }

    /**
     * DNS_EXCEPTION and OTHER_EXCEPTION double as keys into plan.entry.fallbackRings and as the
     * ringType saved in a cursor, so config keys must use these exact strings.
     */
    companion object {
        private const val TAG = "StrategyEngine"
        private const val DNS_EXCEPTION = "DNS_EXCEPTION"
        private const val OTHER_EXCEPTION = "OTHER_EXCEPTION"
    }

    /**
     * 统计上报接口（用于策略失败/成功统计）
     */
    private val statisticsReporter: IStatisticsReporter = StatisticsReporterProvider.reporter

    /**
     * Used only to fill the "yes"/"no" hasNetwork field of strategy reports.
     */
    private val networkStatus: INetworkStatus = NetworkStatusProvider.networkStatus

    /**
     * Supplies the OkHttpClient whose connection pool is evicted before a pinned-IP request.
     */
    private val appContext: IAppContext = AppContextProvider.appContext

    /**
     * 执行策略（外层方法）
     */
    fun intercept(
        chain: Interceptor.Chain,
        request: Request,
        config: StrategyConfig,
        testSwitches: TestSwitchesConfig
    ): Response {
        // Must come first, because every later logTime call and the duration reports subtract this
        // value.
        startTime = System.nanoTime()

        logTime("开始执行新策略引擎")

        // 记录错误信息
        val executionHistory = StepExecutionHistory()
        
        // 1. 检查总开关
        if (!config.enabled) {
            // Disabled configs bypass everything, so neither a cursor nor a report is produced.
            logTime("配置未启用，使用原始请求")
            return chain.proceed(request)
        }
        // 检查 minConfigVersion，比应用版本大不走策略
        val minConfigVersion = config.minConfigVersionSupported
        // When minConfigVersionSupported is absent, the version gate is skipped. Example: app
        // version 120 with a minimum of 130 gives 120 < 130, so the request goes out unchanged.
        if (minConfigVersion != null) {
            // 当前配置支持的最低版本号
            val minSupportedVersion: Int = minConfigVersion.toInt()
            // 查询应用版本编号
            val appVersionCode: Int = getAppVersionCode()
            if (appVersionCode < minSupportedVersion) {
                logTime("当前配置支持的最低版本大于应用版本 ($appVersionCode < $minSupportedVersion)，使用原始请求。")
                return chain.proceed(request)
            }
        }

        // 2. 获取国家代码和请求信息
        val country = getCountry().uppercase(Locale.ROOT)
        val host = request.url.host
        val path = request.url.encodedPath

        logTime("请求信息: host=$host, path=$path, country=$country")

        // 3. 选择策略计划
        val plan = selectPlan(config, country)
        // A plan is chosen even when the host later turns out to have no config, in which case the
        // plan is simply unused.
        logTime("选中策略: mode=${plan.entry.mode}")

        // 4. 找到对应的 host_config
        val hostConfig = config.hostConfigs.find {
            // The first enabled config whose host matches case-insensitively wins, so later
            // duplicates for the same host are ignored.
            it.enabled && it.host.equals(host, ignoreCase = true)
        }

        if (hostConfig == null) {
            // 没有命中规则：走旧逻辑（不复用 Cursor）
            logTime("未找到 host_config，使用原始请求")
            return chain.proceed(request)
        }

        // 5. 计算需要跳过的步骤
        val (skipSteps, matchedRuleIds) = computeSkipSteps(hostConfig, path, country)
        // skipSteps is empty when no enabled rule matched the path or every matching rule was
        // exempted for this country.
        if (skipSteps.isNotEmpty()) {
            logTime("跳过的步骤: $skipSteps (规则: $matchedRuleIds)")
        }

        // 6. 确定重试上限（硬上限8）
        val maxStepsLimit = minOf(
            config.maxStepsPerRequest,
            minOf(config.maxStepsPerRequestHardCap, 8)
        )

        // 7. 执行策略决策树
        return try {
            // The limit is the smallest of maxStepsPerRequest, the hard cap and 8. Example: 10, 12
            // → min(10, min(12, 8)) = 8; a configured 3 gives 3. A limit of 0 or less stops the
            // loop before any attempt.
            executeStrategy(
                chain = chain,
                request = request,
                hostConfig = hostConfig,
                country = country,
                plan = plan,
                skipSteps = skipSteps,
                matchedRuleIds = matchedRuleIds,
                maxSteps = maxStepsLimit,
                testSwitches = testSwitches,
                executionHistory = executionHistory
            )
        } catch (e: IOException) {
            // 最终失败（策略执行完）则统计策略失败上报
            val totalDuration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
            // Example: path "/api/v1/user" becomes "_api_v1_user".
            val apiName = path.replace("/", "_")
            val hasNetwork = if (networkStatus.hasNetwork()) "yes" else "no"
            // Only IOException reaches this report with success = false; the original exception is
            // rethrown unchanged. Success reports are sent from inside executeRingWithFallback.
            reportStrategyResult(apiName, totalDuration, false, executionHistory, hasNetwork)
            throw e
        }
    }

    /**
     * 计算需要跳过的步骤及命中的 skip_rules ID
     */
    private fun computeSkipSteps(
        hostConfig: HostConfig,
        path: String,
        country: String
    ): Pair<Set<String>, List<String>> {
        // LinkedHashSet removes step names repeated across rules and keeps the order in which they
        // were first seen.
        val skipSteps = LinkedHashSet<String>()
        val matchedRuleIds = ArrayList<String>()
        // Every rule is checked rather than only the first match. The union of their steps is
        // skipped, and the matched ids, in rule order, become part of the cursor key.
        for (rule in hostConfig.skipRules) {
            if (rule.enabled && matchesPath(rule.pathPattern, path)) {
                // 当前国家在 skipForCountries 中时不应用该规则
                val skipForCountries = rule.skipForCountries
                // contains is case-sensitive and country was upper-cased in intercept, so only
                // upper-case entries can exempt a country. Example: skipForCountries ["BR"] with
                // country "BR" drops the rule entirely, and its id is left out of the cursor key.
                if (!skipForCountries.isNullOrEmpty() && skipForCountries.contains(country)) {
                    continue
                }
                skipSteps.addAll(rule.skipSteps)
                matchedRuleIds.add(rule.id)
            }
        }
        return Pair(skipSteps, matchedRuleIds)
    }

    /**
     * 执行策略决策树
     *
     * @param chain 拦截器链
     * @param request 原始请求
     * @param hostConfig 主机配置
     * @param country 国家代码
     * @param plan 策略计划包装对象，包含 entry
     * @param skipSteps 需要跳过的步骤集合
     * @param matchedRuleIds 匹配的 skip_rules ID 列表
     * @param maxSteps 最大步骤数
     * @return 响应
     */
    private fun executeStrategy(
        chain: Interceptor.Chain,
        request: Request,
        hostConfig: HostConfig,
        country: String,
        plan: PlanWrapper,
        skipSteps: Set<String>,
        matchedRuleIds: List<String>,
        maxSteps: Int,
        testSwitches: TestSwitchesConfig,
        executionHistory: StepExecutionHistory
    ): Response {
        // cursorStore.get below is keyed by country, host and matched rule ids, so a different set
        // of matching rules reads a different cursor. determineStartPoint's remove is keyed by
        // country and host only.
        val originalHost = request.url.host

        // 1. 读取 Cursor（仅用于从哪里开始，不改变配置中的 ring 顺序）
        val cursor = cursorStore.get(country, originalHost, matchedRuleIds)

        // 2. 确定起始位置
        val (ring, startIndex, ringType) = determineStartPoint(cursor, plan, country, originalHost)

        if (logger.isSensitiveLogOn()) {
            logTime("执行策略: ringType=$ringType, startIndex=$startIndex, cursor=${cursor?.step}")
        }

        // 3. 按环顺序执行，Main 失败切环
        return executeRingWithFallback(
            chain = chain,
            request = request,
            ring = ring,
            startIndex = startIndex,
            currentRingType = ringType,
            hostConfig = hostConfig,
            country = country,
            plan = plan,
            skipSteps = skipSteps,
            matchedRuleIds = matchedRuleIds,
            maxSteps = maxSteps,
            testSwitches = testSwitches,
            executionHistory = executionHistory
        )
    }

    /**
     * 确定起始执行位置
     */
    private fun determineStartPoint(
        cursor: CursorInfo?,
        plan: PlanWrapper,
        country: String,
        originalHost: String
    ): Triple<List<String>, Int, String> {
        // 如果没有 cursor，从 start_steps 开始
        if (cursor == null) {
            // Without a cursor, execution starts at index 0 of start_steps.
            return Triple(plan.entry.startSteps, 0, "start_steps")
        }

        // 检查 cursor 的环是否存在
        if (cursor.ringType == "start_steps") {
            // Cursors hold a step name rather than an index, so the position is found again even
            // if steps were reordered; indexOf returns the first occurrence.
            val index = plan.entry.startSteps.indexOf(cursor.step)
            if (index >= 0) {
                // cursor 有效，从这里开始
                return Triple(plan.entry.startSteps, index, "start_steps")
            }
        }

        // A null fallbackRings map is treated as empty, so a cursor pointing into a fallback ring
        // is then treated as invalid.
        val fallbackRings = plan.entry.fallbackRings ?: emptyMap()
        if (fallbackRings.keys.contains(cursor.ringType)) {
            // cursor 的 ringType 在 fallback 映射中存在
            val ring = fallbackRings[cursor.ringType]
            if (ring != null) {
                val index = ring.indexOf(cursor.step)
                // Example: a cursor at "CDN2" in the DNS_EXCEPTION ring [Bake, CDN1, CDN2] gives
                // index 2. Bake and CDN1 are not attempted on this request because the loop never
                // wraps around.
                if (index >= 0) {
                    // cursor 有效，从这里开始
                    return Triple(ring, index, cursor.ringType)
                }
            }
        }

        // cursor 无效，清除并从头开始
        if (logger.isSensitiveLogOn()) {
            logTime("Cursor 无效（配置可能变更），清除: ${cursor.step} @ ${cursor.ringType}")
        }
        // A cursor whose ring or step is gone from the current plan is deleted, so the next
        // request also starts from start_steps.
        cursorStore.remove(country, originalHost)
        return Triple(plan.entry.startSteps, 0, "start_steps")
    }

    /**
     * 执行环内步骤（带 fallback 支持）
     */
    private fun executeRingWithFallback(
        chain: Interceptor.Chain,
        request: Request,
        ring: List<String>,
        startIndex: Int,
        currentRingType: String,
        hostConfig: HostConfig,
        country: String,
        plan: PlanWrapper,
        skipSteps: Set<String>,
        matchedRuleIds: List<String>,
        maxSteps: Int,
        testSwitches: TestSwitchesConfig,
        executionHistory: StepExecutionHistory
    ): Response {
        // Counts only steps actually attempted; skipped steps do not use up the maxSteps budget.
        var attemptCount = 0
        // Stays null only when no step was attempted, for example when all steps are skipped,
        // startIndex is past the end or maxSteps ≤ 0. The final throw then raises a new "All steps
        // in ring failed" IOException.
        var lastException: IOException? = null
        val originalHost = request.url.host
        
        // 判断是否是探测请求
        val isProbe = isProbeRequest(request)

        // Runs from startIndex to the end of the ring with no wrap-around, so steps before a
        // cursor position are never retried in this request.
        for (i in startIndex until ring.size) {
            // 检查重试上限
            if (attemptCount >= maxSteps) {
                logTime("达到最大尝试次数: $maxSteps")
                break
            }

            val step = ring[i]

            // 检查是否需要跳过
            if (step in skipSteps) {
                logTime("跳过步骤 [${i + 1}/${ring.size}]: ${step} (在 skip 列表中)")
                continue
            }

            attemptCount++

            logTime("尝试步骤 [$attemptCount/$maxSteps]: ${step} @ $currentRingType")

            try {
                // 尝试执行步骤
                val response = proceedWithStep(chain, request, hostConfig, country, step, skipSteps, testSwitches)

                // Recorded before the cursor update so the success report names the step that
                // produced the response.
                executionHistory.successStep = step

                // 成功：更新 Cursor 并返回响应
                onStepSuccess(country, originalHost, step, currentRingType, hostConfig, skipSteps, matchedRuleIds, isProbe)

                logTime("path=${request.url.encodedPath} 步骤 ${step} 成功")

                // 失败的策略步骤数量必须有值，才能上报
                if (executionHistory.errorSteps.isNotEmpty()) {
                    // 统计策略成功上报
                    val totalDuration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
                    // Sent only when errorSteps is non-empty, so a request whose first attempted
                    // step succeeds reports nothing.
                    val apiName = request.url.encodedPath.replace("/", "_")
                    val hasNetwork = if (networkStatus.hasNetwork()) "yes" else "no"
                    reportStrategyResult(apiName, totalDuration, true, executionHistory, hasNetwork)
                }
                
                return response

            } catch (e: IOException) {
                // The last failure is kept so that running out of steps rethrows the most recent
                // real error instead of a generic one.
                lastException = e
                val errorMessage = "${e.javaClass.simpleName}: ${e.message}"

                // Only the first failure per step name is recorded. A repeat arises when the same
                // name appears both in start_steps and in the fallback ring, or twice in one ring.
                if (executionHistory.errorSteps.contains(step) == false) {
                    executionHistory.errorSteps.add(step)
                    executionHistory.stepErrorMessages[step] = errorMessage
                    // Re-resolves the step's target from config to describe where the failed
                    // attempt was sent.
                    executionHistory.stepTargets[step] = getStepTargetDesc(hostConfig, country, originalHost, step)
                }

                logTime("path=${request.url.encodedPath} 步骤 ${step} 失败: $errorMessage")

                // 如果是 Main 失败则切换到 fallback 环
                if (step == "Main" && currentRingType == "start_steps") {
                    // Switching rings happens only when a step named "Main" fails while in
                    // start_steps. Failures in a fallback ring, or in any other step, just move on
                    // to the next step.
                    val fallbackRings = plan.entry.fallbackRings
                    if (fallbackRings != null && fallbackRings.isNotEmpty()) {
                        val exceptionType = classifyException(e, testSwitches)
                        val fallbackSteps = fallbackRings[exceptionType]

                        // With no ring for the exception type, the loop carries on through
                        // start_steps. Otherwise the rest of start_steps is abandoned, and the
                        // fallback ring gets the remaining budget. Example: maxSteps 8 with Main
                        // as the 2nd attempt leaves 6.
                        if (fallbackSteps != null && fallbackSteps.isNotEmpty()) {
                            // 切换到 fallback 环
                            logTime("Main 失败（${e.javaClass.simpleName}），切换到 $exceptionType 环")

                            // 递归执行 fallback 环
                            return executeRingWithFallback(
                                chain = chain,
                                request = request,
                                ring = fallbackSteps,
                                startIndex = 0,
                                currentRingType = exceptionType,
                                hostConfig = hostConfig,
                                country = country,
                                plan = plan,
                                skipSteps = skipSteps,
                                matchedRuleIds = matchedRuleIds,
                                maxSteps = maxSteps - attemptCount,
                                testSwitches = testSwitches,
                                executionHistory = executionHistory
                            )
                        }
                    }
                }

                // 继续尝试下一个步骤
                continue
            }
        }

        // 所有步骤都失败
        throw lastException ?: IOException("All steps in ring failed: $currentRingType")
    }

    /**
     * 判断异常类型
     */
    private fun classifyException(e: IOException, testSwitches: TestSwitchesConfig): String {
        // Test switches take priority over the real exception; forceDnsException is checked first,
        // so it wins when both are set.
        if (testSwitches.forceDnsException == true) {
            return DNS_EXCEPTION
        }

        if (testSwitches.forceOtherException == true) {
            return OTHER_EXCEPTION
        }

        // Only UnknownHostException counts as a DNS failure; timeouts, TLS errors and all other
        // IOExceptions fall into OTHER_EXCEPTION.
        return when (e) {
            is UnknownHostException -> DNS_EXCEPTION
            else -> OTHER_EXCEPTION
        }
    }

    /**
     * 成功后更新 Cursor
     */
    private fun onStepSuccess(
        country: String,
        host: String,
        step: String,
        ringType: String,
        hostConfig: HostConfig,
        skipSteps: Set<String>,
        matchedRuleIds: List<String>,
        isProbeRequest: Boolean
    ) {
        // Reads with the same country, host and rule-id key that the request started from.
        val existingCursor = cursorStore.get(country, host, matchedRuleIds)
        // Parsed as (same step && same ring) || probe, so probe requests never write a cursor. A
        // null existing cursor compares unequal and leads to a save.
        if (existingCursor?.step == step && existingCursor?.ringType == ringType || isProbeRequest) {
            if (logger.isSensitiveLogOn()) {
                logTime("Cursor 未变化 或者 isProbeRequest = $isProbeRequest，跳过更新")
            }
        } else {

            // 获取步骤的缓存配置
            val stepTargetSet = hostConfig.stepTargets[step]
            // Persistence defaults to true when the step has no stepTargets entry or leaves
            // persistCursor unset.
            val persistCursor = stepTargetSet?.persistCursor ?: true

            // The timestamp marks the cursor kind: the current time for persistent cursors and 0L
            // for ephemeral ones.
            val timestamp = if (persistCursor) {
                // 长期有效：记录当前时间
                System.currentTimeMillis()
            } else {
                // 临时有效
                0L
            }

            val cursor = CursorInfo(step, ringType, timestamp)

            cursorStore.save(country, host, matchedRuleIds, cursor)

            if (logger.isSensitiveLogOn()) {
                val cacheTypeStr = if (persistCursor) "persistent" else "ephemeral"
                logTime("Cursor 更新${if (matchedRuleIds.isNotEmpty()) " [${matchedRuleIds.joinToString(", ")}]" else ""}: $step @ $ringType ($cacheTypeStr)")
            }
        }

        // Runs whether or not the cursor changed. For an IpHost target this yields the Host header
        // rather than the IP.
        val targetHost = getTargetHost(hostConfig, country, host, step)

        // 更新统计 URL（如果配置了）
        updateStatisticsUrl(step, targetHost, hostConfig, isProbeRequest)
    }

    /**
     * 更新统计 URL（如果配置了）
     */
    private fun updateStatisticsUrl(
        step: String,
        targetHost: String,
        hostConfig: HostConfig,
        isProbeRequest: Boolean
    ) {
        // Probe successes must not redirect the statistics endpoint.
        if (isProbeRequest) {
            if (logger.isSensitiveLogOn()) {
                logTime("探测请求，跳过统计 URL 更新")
            }
            return
        }

        val statisticsUrlUpdate = hostConfig.statisticsUrlUpdate
        if (statisticsUrlUpdate == null || !statisticsUrlUpdate.enabled) {
            return
        }

        // A missing successSteps list means no step ever triggers an update.
        val successSteps = statisticsUrlUpdate.successSteps ?: emptyList()
        if (step !in successSteps) {
            return
        }

        val urlTemplate = statisticsUrlUpdate.urlTemplate

        // Every "{target_host}" occurrence in the template below is replaced with the resolved
        // host name.
        if (urlTemplate == null) {
            return
        }

        // 替换 {target_host} 占位符
        val updatedUrl = urlTemplate.replace("{target_host}", targetHost)

        // Reporter failures are caught and only logged, so a successful response is still
        // returned.
        try {
            statisticsReporter.updateStatisticsUrl(updatedUrl)
            if (logger.isSensitiveLogOn()) {
                logTime("统计 URL 更新: $updatedUrl")
            }
        } catch (e: Exception) {
            logTime("统计 URL 更新失败: ${e.message}")
        }
    }

    /**
     * 选择策略计划
     */
    private fun selectPlan(config: StrategyConfig, country: String): PlanWrapper {
        // 1. 尝试匹配国家计划
        val countryPlan = config.countryPlans.firstOrNull { plan ->
            plan.enabled && plan.countries.any { it.equals(country, ignoreCase = true) }
        }

        // Country plans are checked in config order, and the first enabled one listing the country
        // (case-insensitively) wins; otherwise globalPlan applies.
        return countryPlan?.plan ?: config.globalPlan
    }

    /**
     * 判断是否应该模拟失败
     */
    private fun shouldSimulateFailure(step: String, testSwitches: TestSwitchesConfig): Boolean? {
        // Callers compare the result with == true, so null or false both mean no simulated
        // failure; unknown step names return false.
        return when (step) {
            "Bake" -> testSwitches.simulateBakeFail
            "CDN1" -> testSwitches.simulateCdn1Fail
            "CDN2" -> testSwitches.simulateCdn2Fail
            "Main" -> testSwitches.simulateMainFail
            "DirectIp" -> testSwitches.simulateDirectIpFail
            "BestIp" -> testSwitches.simulateBestIpFail
            "Domain" -> testSwitches.simulateDirectIpFail
            else -> false
        }
    }

    /**
     * 执行单个步骤：应用目标到请求后继续拦截链
     */
    private fun proceedWithStep(
        chain: Interceptor.Chain,
        request: Request,
        hostConfig: HostConfig,
        country: String,
        step: String,
        skipSteps: Set<String>,
        testSwitches: TestSwitchesConfig
    ): Response {
        val threadName = Thread.currentThread().name
        // Skip rules and simulated failures are both bypassed for probe requests, so a probe can
        // exercise any step.
        if (step in skipSteps && !isProbeRequest(request)) {
            throw IOException("步骤被 skip_rules 跳过: $step")
        }

        // 测试开关：模拟失败（探测请求不执行模拟失败）
        if (shouldSimulateFailure(step, testSwitches) == true && !isProbeRequest(request)) {
            throw IOException("测试开关模拟失败: $step")
        }

        // A null target is not handled here; applyTargetToRequest throws for it, and the caller
        // counts that as a step failure.
        val targetHost = resolveTarget(hostConfig, country, request.url.host, step)
        val (newRequest, dnsContext) = applyTargetToRequest(request, targetHost, step)

        // 设置 DnsContext（仅当需要时）
        if (dnsContext != null) {
            // The context is cleared in finally whether proceed returns or throws, so the next
            // step or request on this thread starts without it.
            DnsContextHolder.set(dnsContext)
            try {
                logTime("[proceedWithStep] thread=$threadName, step=$step, dnsContext=$dnsContext, about to chain.proceed")
                val response = chain.proceed(newRequest)
                logTime("[proceedWithStep] thread=$threadName, step=$step, path=${request.url.encodedPath} chain.proceed returned successfully")
                return response
            } finally {
                DnsContextHolder.clear()
            }
        } else {
            // Host-rewrite targets carry no DnsContext, so the chain resolves the rewritten host
            // normally.
            logTime("[proceedWithStep] thread=$threadName, step=$step, dnsContext=$dnsContext, about to chain.proceed")
            val response = chain.proceed(newRequest)
            logTime("[proceedWithStep] thread=$threadName, step=$step, path=${request.url.encodedPath} chain.proceed returned successfully")
            return response
        }
    }

    /**
     * Gives the history entry for a failed step: the host, "ip/hostHeader" for pinned targets, or
     * "unknown" when the step has no target.
     */
    private fun getStepTargetDesc(hostConfig: HostConfig, country: String, originalHost: String, step: String): String {
        val targetHost = resolveTarget(hostConfig, country, originalHost, step)
        return when (targetHost) {
            is ResolvedTarget.Host -> targetHost.host
            is ResolvedTarget.IpHost -> "${targetHost.ip}/${targetHost.hostHeader}"
            null -> "unknown"
        }
    }

    /**
     * Unlike getStepTargetDesc, falls back to the original host and never includes the IP, because
     * the result is placed into a URL template.
     */
    private fun getTargetHost(hostConfig: HostConfig, country: String, originalHost: String, step: String): String {
        val targetHost = resolveTarget(hostConfig, country, originalHost, step)
        return when (targetHost) {
            is ResolvedTarget.Host -> targetHost.host
            is ResolvedTarget.IpHost -> targetHost.hostHeader
            null -> originalHost
        }
    }


    /**
     * 应用目标到请求，返回处理后的请求和 DnsContext（在 chain.proceed 之前调用）
     */
    private fun applyTargetToRequest(request: Request, target: ResolvedTarget?, step: String): Pair<Request, DnsContext?> {
        // 检查是否是探测请求，如果是则从查询参数解析目标信息
        if (isProbeRequest(request)) {
            // Probe targets come from query parameters. __target_host is required, and __target_ip
            // is optional and enables IP pinning.
            val targetIp = request.url.queryParameter("__target_ip")
            val targetHost = request.url.queryParameter("__target_host")

            if (targetHost != null) {
                if (logger.isSensitiveLogOn()) {
                    logTime("探测请求识别: targetIp=$targetIp, targetHost=$targetHost, path=${request.url.encodedPath}")
                }
                // When __target_host is missing, execution falls through to normal config-based
                // resolution below.
                return buildIpHostRequest(request, targetHost, targetIp, "探测请求")
            } else {
                if (logger.isSensitiveLogOn()) {
                    logTime("探测请求参数不完整: targetIp=$targetIp, targetHost=$targetHost")
                }
            }
        }

        // 普通请求处理
        return when (target) {
            is ResolvedTarget.Host -> buildHostRequest(request, target.host)
            is ResolvedTarget.IpHost -> buildIpHostRequest(request, target.hostHeader, target.ip, "IpHost")
            // Turns a missing or unresolvable target into an IOException so the ring loop treats
            // it as an ordinary failed step.
            null -> throw IOException("步骤目标缺失: $step")
        }
    }

    /**
     * 构建复用Url的请求
     */
    private fun buildHostRequest(request: Request, targetHost: String): Pair<Request, DnsContext?> {
        // 检查 host 是否需要替换
        if (request.url.host != targetHost) {
            // Logs only when the host actually changes, but the URL and request are rebuilt either
            // way.
            logTime("newRequest host=$targetHost, path=${request.url.encodedPath}, no DnsContext (multi-level DNS)")
        }
        // 构建新的 HttpUrl（只替换 host，其他部分保持不变）
        val newUrl = request.url.newBuilder()
            .host(targetHost)
            .build()

        // 构建新的 Request
        val newRequest = request.newBuilder()
            .url(newUrl)
            .build()

        // 多级 DNS 方案，无需 SNI 处理，返回 null DnsContext
        return Pair(newRequest, null)
    }

    /**
     * 构建固定IpUrl的请求
     */
    private fun buildIpHostRequest(request: Request, hostHeader: String, targetIp: String?, logPrefix: String): Pair<Request, DnsContext?> {
        // The URL keeps the host name, not the IP. The IP travels separately through DnsContext
        // with resolver PINNED_IP_FIXED, so the request keeps its host name while connecting to
        // the pinned address.
        val newUrl = request.url.newBuilder()
            .host(hostHeader)
            .build()

        // 清除现有的 Host header，然后设置新的
        val newRequest = request.newBuilder()
            .url(newUrl)
            .removeHeader("Host")  // 先清除
            .header("Host", hostHeader)  // 再设置
            .build()

        // 创建 DnsContext，用于 SNI 处理
        val dnsContext = if (targetIp != null) {
            // A context is built only with a non-null IP; without one, the request gets a
            // rewritten URL host and an explicit Host header.
            DnsContext(
                resolver = DnsResolverType.PINNED_IP_FIXED,  // 优先使用 pinned IP
                targetHost = hostHeader,
                pinnedIp = targetIp,
                path = request.url.encodedPath
            )
        } else {
            null
        }

        if (dnsContext != null) {
            // 清空连接池，确保新的 SSL 连接能正确设置 SNI
            logTime("$logPrefix: 清空连接池")
            // Evicts pooled connections on the client for this host and path so a pinned request
            // opens a new connection. When no client is returned, nothing is evicted.
            val okHttpClient = appContext.getOkHttpClient(request.url.host, request.url.encodedPath)
            okHttpClient?.connectionPool?.evictAll()
        }

        logTime("$logPrefix: host=$hostHeader, ip=$targetIp, path=${request.url.encodedPath}, use DnsContext (SNI safe)")

        return Pair(newRequest, dnsContext)
    }

    /**
     * 解析目标
     */
    private fun resolveTarget(hostConfig: HostConfig, country: String, originalHost: String, step: String): ResolvedTarget? {
        // A country entry in overrides beats default. A missing step entry, or neither override
        // nor default, yields null.
        val stepTargetSet = hostConfig.stepTargets[step] ?: return null

        // 优先使用 overrides 中的国家配置，否则使用 default
        val targetDef = stepTargetSet.overrides?.get(country) ?: stepTargetSet.default ?: return null

        // Example: a HostTargetDef host "edge-{original_host}" with original host "h" resolves to
        // "edge-h".
        return when (targetDef) {
            is HostTargetDef -> ResolvedTarget.Host(
                targetDef.host.replace("{original_host}", originalHost)
            )

            is IpHostTargetDef -> {
                // A blank IP after trimming resolves to null, which fails the step with "步骤目标缺失".
                val ip = targetDef.ip.trim()
                if (ip.isBlank()) {
                    null
                } else {
                    // A null configured host falls back to the original host.
                    ResolvedTarget.IpHost(
                        ip,
                        (targetDef.host ?: "{original_host}").replace("{original_host}", originalHost)
                    )
                }
            }

            is IpFromMemTargetDef -> {
                // With useBackDomain true, both IP and host come from BestIpProbeManager.
                // Otherwise only the IP comes from it and the host comes from config. No probe
                // result for the host gives a null target.
                val (ip, host) = if (targetDef.useBackDomain == true) {
                    BestIpProbeManager.getBestIp(originalHost) ?: return null
                } else {
                    val bestIp = BestIpProbeManager.getBestIp(originalHost) ?: return null
                    Pair(
                        bestIp.first,
                        (targetDef.host ?: "{original_host}").replace("{original_host}", originalHost)
                    )
                }
                // A pair without an IP becomes a plain host rewrite instead of a pinned target.
                if (ip == null) {
                    ResolvedTarget.Host(host)
                } else {
                    ResolvedTarget.IpHost(ip, host)
                }
            }

            else -> null
        }
    }

    /**
     * 判断是否是探测请求
     */
    private fun isProbeRequest(request: Request): Boolean {
        // Only the exact value "true" marks a probe; "TRUE" or "1" do not.
        return request.url.queryParameter("__probe") == "true"
    }

    /**
     * 统计策略结果上报
     */
    private fun reportStrategyResult(
        apiName: String,
        duration: Long,
        success: Boolean,
        executionHistory: StepExecutionHistory,
        hasNetwork: String
    ) {
        // Success and failure both go through reportStrategyFailure, told apart by the success
        // flag.
        statisticsReporter.reportStrategyFailure(
            apiName,
            duration,
            success,
            executionHistory.successStep,
            executionHistory.errorSteps,
            executionHistory.stepErrorMessages,
            executionHistory.stepTargets,
            hasNetwork
        )
    }

    /**
     * Does nothing unless sensitive logging is on. Elapsed time is measured from the current
     * thread's startTime.
     */
    private fun logTime(message: String) {
        if (!logger.isSensitiveLogOn()) {
            return
        }
        val currentTime = System.nanoTime()
        val elapsedMs = TimeUnit.NANOSECONDS.toMillis(currentTime - startTime)
        logger.d(TAG, "[耗时: ${elapsedMs}ms] $message")
    }

    /**
     * 检查 path 是否匹配给定的模式
     * @param pathPattern 路径匹配模式，含 "|" 时按正则表达式处理，否则按普通路径片段处理
     * @param path 请求的路径
     * @return 是否匹配
     */
    private fun matchesPath(pathPattern: String, path: String): Boolean {
        // Patterns containing "|" must match the whole path as a regex, and invalid regexes count
        // as no match. Others are plain substring checks with no regex meaning. Example: "/user"
        // matches "/api/user/info", while "/a|/b" does not match "/a/x".
        if (pathPattern.contains("|")) {
            /**
             * Regex 需从头到尾完整匹配整个路径，非法正则视为不匹配
             */
            return runCatching {
                pathPattern.toRegex().matches(path)
            }.getOrElse {
                false
            }
        } else {
            /**
             * 简单字符包含判断
             */
            return path.contains(pathPattern)
        }
    }
}
