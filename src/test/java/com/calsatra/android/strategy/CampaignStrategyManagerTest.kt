/*
 * Drives CampaignStrategyManager with an in-memory store, a list provider and a forwarder, all
 * written in the test. The provider returns nothing on its first call and a two-item list on its
 * second, so the manager has to retry. The test supplies the user id, then the attribution, then
 * calls fetchAndCache. It then waits for the saved decision and for the forwarded pair. Finally it
 * checks the number of fetch attempts and the stored user id.
 */
package com.calsatra.android.strategy

import com.calsatra.android.attribution.AttributionResult
import com.welviza.strategy.CampaignStrategyItem
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

/** G8: the campaign the attribution reports picks the strategy; once chosen it is stored and the user id forwarded. */
class CampaignStrategyManagerTest {

    /**
     * Keeps everything in fields; the decision deferred completes when the manager saves its
     * choice, which lets the test await it.
     */
    private class MemoryStore : StrategyStore {
        var list: List<CampaignStrategyItem>? = null
        var nuserId: String? = null
        val decision = CompletableDeferred<StrategyDecision>()
        override fun loadStrategyList() = list
        override fun saveStrategyList(list: List<CampaignStrategyItem>) { this.list = list }
        override fun loadNuserId() = nuserId
        override fun saveNuserId(nuserId: String) { this.nuserId = nuserId }
        /**
         * Returning no cached decision makes the manager decide from the fetched list.
         */
        override fun loadStrategyDecision(): StrategyDecision? = null
        override fun saveStrategyDecision(cache: StrategyDecision, isFirstMatch: Boolean) { decision.complete(cache) }
    }

    @Test
    fun aCampaignInACommaListPicksItsStrategyAndTheUserIdIsForwardedOnce() = runBlocking {
        val store = MemoryStore()
        val forwarded = CompletableDeferred<Pair<String, String?>>()
        var attempts = 0
        val provider = object : StrategyListProvider {
            override suspend fun fetchList(): List<CampaignStrategyItem>? {
                attempts++
                if (attempts == 1) return null
                // The first item's campaign field "c1,c2" holds a comma-separated list; the
                // attributed c2 must match it rather than fall through to the default item.
                return listOf(CampaignStrategyItem("c1,c2", "aggressive"), CampaignStrategyItem("default", "plain"))
            }
        }
        val forwarder = object : NuserForwarder {
            override suspend fun forward(nuserId: String, remoteCampaignId: String?, campaignName: String?, adNetwork: String?) {
                forwarded.complete(nuserId to remoteCampaignId)
            }
        }
        // A single 10 ms backoff keeps the retry fast.
        CampaignStrategyManager.configure(
            StrategyConfig(provider, store, CoroutineScope(Dispatchers.Default), nuserForwarder = forwarder, retryBackoffMs = listOf(10L))
        )
        CampaignStrategyManager.onNuserIdResolved("user-7")
        CampaignStrategyManager.onAttributionResolved(AttributionResult("c2", "spring", "tiktok"))
        CampaignStrategyManager.fetchAndCache()

        val decision = withTimeout(5000) { store.decision.await() }
        // The decision pairs the matched campaign c2 with its strategy, aggressive.
        assertEquals(StrategyDecision("c2", "aggressive", null), decision)
        assertEquals("user-7" to "c2", withTimeout(5000) { forwarded.await() })
        // Two attempts: the failed first fetch and the successful retry.
        assertEquals(2, attempts)
        assertEquals("user-7", store.nuserId)
    }
}
