/*
 * For each Unit event, logs a promotion-failed analytics event for the fragment's current
 * promotion. It then preloads that promotion's image.
 */
package com.landerex.ui.fragment

import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import kotlinx.coroutines.flow.FlowCollector

internal class PromotionFailureReporter(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) { reportPromotionFailed(value) }

    suspend fun reportPromotionFailed(event: Unit) {
        val promo = fragment.promotionViewModel.promotionState.value
        val app = DataStore2.getApplicationInstance()
        Analytics.logEvent(app, Analytics.EventNames.getPromotionFailedEvent(),
            mapOf(
                "name" to (promo?.activityName ?: ""),
                "failed_reason" to "bg"
            ))
        // The image preload is skipped when the promotion is null.
        promo?.preloadImage(DataStore2.getApplicationInstance())
    }
}
