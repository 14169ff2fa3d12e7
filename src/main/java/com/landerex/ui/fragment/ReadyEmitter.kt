/*
 * Turns counts from a flow into a banner check. A positive count asks BannerGate to show the
 * banner, given whether the fragment is visible, and passes a callback that shows the exclusive
 * offer tagged "ready".
 */
package com.landerex.ui.fragment

import com.calsatra.android.viewmodel3.BannerGate
import kotlinx.coroutines.flow.FlowCollector

internal class ReadyEmitter(private val fragment: MainFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onCountChanged(value)
    }

    suspend fun onCountChanged(count: Int) {
        // Zero and negative counts do nothing.
        if (count > 0) {
            BannerGate.showBannerIfVisible(fragment.isVisible) { notifyReady(fragment) }
        }
    }

    private fun notifyReady(fragment: MainFragment) {
        fragment.showExclusiveOffer("ready")
    }
}
