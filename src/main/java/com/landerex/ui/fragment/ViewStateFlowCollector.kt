/*
 * Suspends while it collects UpdateNotifier's updates, and each update refreshes the fragment's
 * main view model.
 */
package com.landerex.ui.fragment

import com.calsatra.android.store.UpdateNotifier

internal class ViewStateFlowCollector(private val fragment: MainFragment) {
    suspend fun collect() {
        UpdateNotifier.getUpdates().collect(ViewStateCollector(fragment))
    }
}
