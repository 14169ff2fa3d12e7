/*
 * Each Unit emission refreshes the fragment's main view model, and the emitted value is ignored.
 */
package com.landerex.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class ViewStateCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onCollected(value)
    }

    suspend fun onCollected(event: Unit) {
        fragment.getMainViewModel().refresh()
    }
}
