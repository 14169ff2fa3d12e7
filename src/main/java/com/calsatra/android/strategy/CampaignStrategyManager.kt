/*
 * Chooses a campaign strategy label from a fetched strategy list and an attribution result,
 * publishes it through a state flow, and passes an nuserId with the attribution data to an
 * optional forwarder. configure must run first: it stores the config and launches restoreState.
 * Every later public call launches a coroutine on the config scope that joins that job before
 * touching state. Check-and-set steps run under lock, so that at most one of storeResult or
 * applyStrategies claims strategyFixed and runs selectStrategy. The same lock lets
 * lastForwardedNuserId keep applyNuserId and forwardIfChanged from sending the same id twice.
 */
package com.calsatra.android.strategy

import com.welviza.strategy.CampaignStrategyItem
import com.calsatra.android.attribution.AttributionResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 统一管理类：合成转化池Id，打标签，上报第三方，匹配分销策略缓存本地
 *
 * 流程：
 * 1. [configure] 注册配置，异步从本地存储恢复状态
 * 2. [fetchAndCache] 获取策略列表并缓存
 * 3. [onNuserIdResolved] 传入 nuserId；若变化则立即合成并上报
 * 4. [onAttributionResolved] 传入归因结果
 */
object CampaignStrategyManager {

    private const val TAG = "CampaignStrategyManager"

    /**
     * Guards the check-and-set steps in storeResult, applyNuserId, applyStrategies and
     * forwardIfChanged; selection, store writes and forwarding run outside it.
     */
    private val lock = Any()

    /**
     * Null until applyStrategies stores a fetched list; storeResult can claim selection only when
     * it is non-null.
     */
    @Volatile private var strategyList: List<CampaignStrategyItem>? = null

    /** 上次合成转化池Id上报的 nuserId，用于 dedup（存内存 + 本地存储）*/
    @Volatile private var lastForwardedNuserId: String? = null

    /** strategyLabel 首次确定后固定，不随广告数据变化而更新（内存 + 本地存储）*/
    @Volatile private var strategyFixed: Boolean = false

    /**
     * Set by configure; the public entry points and applyStrategies return quietly while it is
     * null.
     */
    @Volatile private var activeConfig: StrategyConfig? = null

    /** [configure] 启动的状态恢复 Job；[fetchAndCache]、[onAttributionResolved] 和 [onNuserIdResolved] 会等待此 Job 完成后再继续 */
    @Volatile private var fetchJob: Job? = null

    // ── 监听状态 ─────────────────────────────────────────────────────────────

    private sealed class NuserIdState<out T> {
        /**
         * Idle means no value has arrived yet, so a received result with an empty remoteCampaignId
         * is still told apart from no call at all.
         */
        object Idle : NuserIdState<Nothing>()
        data class Received<out T>(val value: T) : NuserIdState<T>()
    }

    /**
     * Holds the latest attribution result; each later result replaces it.
     */
    @Volatile private var lastResult: NuserIdState<AttributionResult> = NuserIdState.Idle
    /**
     * Latest nuserId, either received or restored at startup; applyNuserId compares the incoming
     * id against it to detect a change.
     */
    @Volatile private var nuserIdState: NuserIdState<String> = NuserIdState.Idle

    /**
     * Written only by selectStrategy and restoreState; null means no decision yet, while an empty
     * string means a decision that matched nothing.
     */
    private val strategyLabelFlow = MutableStateFlow<String?>(null)

    /**
     * 策略归因标签，固定值（StateFlow 对新订阅者立即回放当前值）。
     * - 初始为 null（策略尚未确定）
     * - strategyFixed 后变为最终策略标签，不再变化
     */
    private val strategyLabel: StateFlow<String?> = strategyLabelFlow.asStateFlow()

    // ── 内部方法 ─────────────────────────────────────────────────────────────

    /**
     * 拉取策略列表，失败时按 retryBackoffMs 退避重试，最多 maxAttempts 次。
     *
     * @return 策略列表；全部尝试失败时返回 null
     */
    private suspend fun fetchWithRetry(cfg: StrategyConfig): List<CampaignStrategyItem>? {
        // A null list and a thrown exception both count as failure. With maxAttempts = 3 and
        // retryBackoffMs = [1000, 2000] the waits are 1000, 2000 and 2000 ms, because an index
        // past the end reuses the last entry; a wait follows every failed attempt, the last
        // included. A maxAttempts of zero returns null at once.
        repeat(cfg.maxAttempts) { attempt ->
            val result = runCatching { cfg.provider.fetchList() }.getOrNull()
            if (result != null) return result
            val delayMs = cfg.retryBackoffMs.getOrElse(attempt) { cfg.retryBackoffMs.last() }
            if (cfg.logger.isSensitiveLogOn()) {
                cfg.logger.info(
                    TAG,
                    "fetchList failed attempt=${attempt + 1}, retry in ${delayMs}ms",
                )
            }
            delay(delayMs)
        }
        cfg.logger.error(TAG, "fetchList failed after ${cfg.maxAttempts} attempts")
        return null
    }

    // ── 内部第一方网调策略选择流程 ──────────────────────────────────────────
    private fun storeResult(result: AttributionResult, cfg: StrategyConfig) {
        // Recording the result and claiming selection in one locked step means a concurrent
        // applyStrategies either sees this result and selects itself, or has already stored a list
        // that is claimed here.
        val currentList = synchronized(lock) {
            lastResult = NuserIdState.Received(result)
            // Claiming the selection under the lock lets only one side select.
            strategyList?.takeIf { !strategyFixed }?.also { strategyFixed = true }
        }
        // Forwarding below runs whether or not this call chose a strategy.
        if (currentList != null) {
            selectStrategy(result.remoteCampaignId, currentList, cfg)
        }
        forwardIfChanged(result, cfg)
    }

    private fun applyNuserId(nuserId: String, cfg: StrategyConfig) {
        // The pair's first element is the forward flag, not the change flag, so the block below
        // runs only when the id changed, a result exists and its remoteCampaignId is non-empty.
        val (didResolve, resultSnapshot) = synchronized(lock) {
            // True when no id was received before or the new one differs; sending the same id
            // again forwards nothing.
            val didResolve = nuserIdState.let { it !is NuserIdState.Received || it.value != nuserId }
            nuserIdState = NuserIdState.Received(nuserId)
            val snapshot = lastResult
            // Only a result with a status is forwarded here; otherwise forwardIfChanged sends it later.
            val forward = didResolve && snapshot is NuserIdState.Received && !snapshot.value.remoteCampaignId.isNullOrEmpty()
            // Claiming the id inside the lock makes a concurrent forwardIfChanged treat it as
            // already sent.
            if (forward) lastForwardedNuserId = nuserId
            Pair(forward, snapshot)
        }
        if (didResolve && resultSnapshot is NuserIdState.Received) {
            triggerForward(nuserId, resultSnapshot.value, cfg)
            lastForwardedNuserId = nuserId
            // The saved id is restored as already forwarded in the next session.
            cfg.store.saveNuserId(nuserId)
        }
    }

    private fun applyStrategies(strategies: List<CampaignStrategyItem>) {
        val cfg = activeConfig ?: return
        // The list is persisted even when the label is already fixed, so restoreState can re-match
        // the cached decision against it next session.
        cfg.store.saveStrategyList(strategies)
        val (wasFixed, result) = synchronized(lock) {
            strategyList = strategies
            val wasFixed = strategyFixed
            // Claims selection only when a result has arrived; otherwise storeResult claims it
            // later using the list stored here.
            if (!wasFixed && lastResult is NuserIdState.Received) strategyFixed = true
            Pair(wasFixed, lastResult)
        }
        if (wasFixed) {
            if (cfg.logger.isSensitiveLogOn()) cfg.logger.debug(TAG, "strategy fixed, list saved to storage for next session")
        } else if (result is NuserIdState.Received) {
            selectStrategy(result.value.remoteCampaignId, strategies, cfg)
        }
    }

    /**
     * 优先级规则：
     * - 单项匹配：remoteCampaignId == apiCampaignStatus
     * - 多项匹配：remoteCampaignId 包含 apiCampaignStatus（逗号分隔）
     * - 兜底：remoteCampaignId == "default"
     * - 无匹配：strategyLabel 为空字符串
     */
    private fun selectStrategy(
        apiCampaignStatus: String?,
        strategies: List<CampaignStrategyItem>,
        cfg: StrategyConfig,
    ) {
        val status = apiCampaignStatus

        // A null or empty status goes straight to the "default" item. Otherwise each
        // remoteCampaignId is split on commas, so status "B" matches an item "A,B" ahead of a
        // later "default" item; list order decides between several matches. No match and no
        // default gives an empty label.
        val matched: CampaignStrategyItem? = if (status.isNullOrEmpty()) {
            strategies.firstOrNull { it.remoteCampaignId == "default" }
        } else {
            strategies.firstOrNull { item -> item.remoteCampaignId.split(",").contains(status) }
                ?: strategies.firstOrNull { it.remoteCampaignId == "default" }
        }
        val strategyLabel = matched?.strategyLabel ?: ""
        if (cfg.logger.isSensitiveLogOn()) {
            cfg.logger.debug(TAG, "matched: $apiCampaignStatus → $strategyLabel extByBranch=${matched?.extByBranch}")
        }
        // Callers have already claimed strategyFixed under the lock; the flow update and the save
        // with isFirstMatch = true record that single decision.
        strategyFixed = true
        strategyLabelFlow.value = strategyLabel
        cfg.store.saveStrategyDecision(StrategyDecision(apiCampaignStatus ?: "", strategyLabel, matched?.extByBranch), isFirstMatch = true)
    }

    // ── 状态恢复 ─────────────────────────────────────────────────────────────

    /**
     * 从本地存储恢复 nuserId 和 strategy 状态到内存；
     * 若缓存策略与已存策略列表的匹配结果不同，则更新缓存。
     */
    private fun restoreState(config: StrategyConfig) {
        val logger = config.logger
        // A saved id counts as already forwarded, so receiving the same id again triggers nothing;
        // an empty saved string is ignored.
        config.store.loadNuserId()?.let { saved ->
            if (saved.isNotEmpty()) {
                lastForwardedNuserId = saved
                nuserIdState = NuserIdState.Received(saved)
                if (logger.isSensitiveLogOn()) logger.debug(TAG, "startup: pre-loaded nuserIdState from lastForwardedNuserId=$saved")
            }
        }
        // A cached decision fixes the label for this session, so neither storeResult nor
        // applyStrategies will select again.
        config.store.loadStrategyDecision()?.let { cached ->
            strategyFixed = true
            val strategies = config.store.loadStrategyList()
            val resolvedLabel = if (strategies != null) {
                // The cached status is re-matched against the saved list with the same comma split
                // and "default" fallback; a changed label or extByBranch is saved with
                // isFirstMatch = false.
                val matched = strategies.firstOrNull { cached.remoteCampaignId in it.remoteCampaignId.split(",") }
                    ?: strategies.firstOrNull { it.remoteCampaignId == "default" }
                val resolved = matched?.strategyLabel ?: ""
                if (resolved != cached.strategyLabel || matched?.extByBranch != cached.extByBranch) {
                    if (logger.isSensitiveLogOn()) logger.debug(TAG, "label or extByBranch updated: ${cached.strategyLabel} → $resolved extByBranch=${matched?.extByBranch}")
                    config.store.saveStrategyDecision(StrategyDecision(cached.remoteCampaignId, resolved, matched?.extByBranch), isFirstMatch = false)
                    resolved
                } else {
                    cached.strategyLabel
                }
            } else {
                // Without a saved list the cached label is emitted unchanged.
                cached.strategyLabel
            }
            strategyLabelFlow.value = resolvedLabel
            if (logger.isSensitiveLogOn()) logger.debug(TAG, "startup: cached strategy ${cached.remoteCampaignId} → $resolvedLabel")
        }
    }

    // ── 公开 API ─────────────────────────────────────────────────────────────

    /**
     * 注册策略管理配置，
     * 立即开始异步恢复本地存储中的状态，不阻塞调用线程。
     * [fetchAndCache] 会等待恢复完成后再继续执行。
     */
    fun configure(config: StrategyConfig) {
        activeConfig = config
        // The job is kept so the public calls can join it; calling configure again replaces both
        // config and job.
        fetchJob = config.scope.launch {
            restoreState(config)
        }
    }

    /**
     * 异步获取策略列表并缓存。
     * 会等待 [configure] 的状态恢复完成后再继续，避免与缓存恢复竞态。
     */
    fun fetchAndCache() {
        val config = activeConfig ?: return
        config.scope.launch {
            // Joining ensures the restored strategyFixed and label are in place before
            // applyStrategies decides whether to select.
            fetchJob?.join()
            // If every attempt fails nothing is stored and the restored label stays.
            val strategies = fetchWithRetry(config) ?: return@launch
            applyStrategies(strategies)
        }
    }

    /** 归因结果解析完毕后调用，触发合成转化池Id转化 */
    fun onAttributionResolved(result: AttributionResult) {
        val config = activeConfig ?: return
        config.scope.launch {
            fetchJob?.join()
            storeResult(result, config)
        }
    }

    /**
     * 传入 nuserId，空白时忽略。
     * 若与上次收到的 nuserId 不同且已有归因结果，则立即触发合成转化池Id上报
     */
    fun onNuserIdResolved(nuserId: String) {
        // Blank ids are dropped before any state changes.
        if (nuserId.isBlank()) return
        val config = activeConfig ?: return
        config.scope.launch {
            fetchJob?.join()
            applyNuserId(nuserId, config)
        }
    }

    /**
     * 触发合成转化池Id并通过 forwarder 异步上报第三方；未配置 forwarder 时跳过
     */
    private fun triggerForward(nuserId: String, result: AttributionResult, cfg: StrategyConfig) {
        // Forwarding runs in its own coroutine, so callers do not wait. A failure is only logged,
        // and the id is already marked as forwarded, so it is not sent again for the same id.
        val forwarder = cfg.nuserForwarder ?: return
        cfg.scope.launch {
            runCatching { forwarder.forward(nuserId, result.remoteCampaignId, result.campaignName, result.adNetwork) }
                .onFailure { cfg.logger.error(TAG, "forward failed: $it") }
        }
    }

    private fun forwardIfChanged(result: AttributionResult, cfg: StrategyConfig) {
        // A result without remoteCampaignId forwards nothing; applyNuserId applies the same check.
        if (result.remoteCampaignId.isNullOrEmpty()) return
        val nuserId = synchronized(lock) {
            // The returns inside synchronized exit forwardIfChanged itself when there is no usable
            // id yet, or when this id was already sent by applyNuserId, an earlier result or a
            // previous session.
            val id = nuserIdState.let { it as? NuserIdState.Received<String> }?.value
                ?.takeIf { it.isNotBlank() } ?: return
            if (id == lastForwardedNuserId) return
            lastForwardedNuserId = id
            id
        }
        triggerForward(nuserId, result, cfg)
        cfg.store.saveNuserId(nuserId)
    }
}
