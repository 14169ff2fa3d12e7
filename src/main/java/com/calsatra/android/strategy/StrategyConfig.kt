package com.calsatra.android.strategy

import com.calsatra.android.attribution.Logger
import com.welviza.strategy.CampaignStrategyItem
import kotlinx.coroutines.CoroutineScope

/** Fetches the strategy list; null when the fetch failed. */
interface StrategyListProvider {
    suspend fun fetchList(): List<CampaignStrategyItem>?
}

/** Persists the strategy list, the chosen strategy and the last forwarded nuserId. */
interface StrategyStore {
    fun loadStrategyList(): List<CampaignStrategyItem>?
    fun saveStrategyList(list: List<CampaignStrategyItem>)
    fun loadNuserId(): String?
    fun saveNuserId(nuserId: String)
    fun loadStrategyDecision(): StrategyDecision?
    fun saveStrategyDecision(cache: StrategyDecision, isFirstMatch: Boolean)
}

/** Sends the nuserId with its attribution to third parties. */
interface NuserForwarder {
    suspend fun forward(nuserId: String, remoteCampaignId: String?, campaignName: String?, adNetwork: String?)
}

/** The chosen strategy: the campaign id it was matched for, its label and per-branch extras. */
data class StrategyDecision(
    val remoteCampaignId: String,
    val strategyLabel: String,
    val extByBranch: Map<String, String>? = null
)

/** What [CampaignStrategyManager.configure] needs; a failed list fetch is tried [maxAttempts] times. */
class StrategyConfig(
    val provider: StrategyListProvider,
    val store: StrategyStore,
    val scope: CoroutineScope,
    val logger: Logger = Logger.defaultLogger,
    val nuserForwarder: NuserForwarder? = null,
    val maxAttempts: Int = 3,
    val retryBackoffMs: List<Long> = listOf(1000L, 2000L)
)
