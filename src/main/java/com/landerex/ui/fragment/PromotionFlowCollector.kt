/*
 * Suspends while it collects BannerGate's banner events, and each event reports a promotion
 * failure.
 */
package com.landerex.ui.fragment

import com.calsatra.android.viewmodel3.BannerGate

internal class PromotionFlowCollector(private val fragment: MainFragment) {
    suspend fun collect() {
        BannerGate.bannerEventFlow.collect(PromotionFailureReporter(fragment))
    }
}
