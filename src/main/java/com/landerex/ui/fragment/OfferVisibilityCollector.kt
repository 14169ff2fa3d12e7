package com.landerex.ui.fragment

import com.calsatra.android.viewmodel3.BannerGate

internal class OfferVisibilityCollector(private val fragment: MainFragment) {
    suspend fun collect() {
        // Suspends while the visibility flow runs; each count reaches one ReadyEmitter.
        BannerGate.visibilityFlow.collect(ReadyEmitter(fragment))
    }
}
