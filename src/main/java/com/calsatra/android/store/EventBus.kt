/*
 * Provides app-wide event channels as shared flows: confirm, agreement, wait and refresh. Each
 * private mutable flow is exposed read-only through asSharedFlow, and callers post to it through
 * the suspending emit functions. Confirm, agreement and refresh keep no replay, so their events
 * reach only collectors active at the time. Wait replays its latest value to new collectors.
 */
package com.calsatra.android.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object EventBus {
    private val confirmFlow: MutableSharedFlow<Unit>
    val confirmEvents: kotlinx.coroutines.flow.SharedFlow<Unit>
    private val agreementFlow: MutableSharedFlow<Boolean>
    val agreementEvents: kotlinx.coroutines.flow.SharedFlow<Boolean>
    private val waitFlow: MutableSharedFlow<Boolean>
    val waitEvents: kotlinx.coroutines.flow.SharedFlow<Boolean>
    private val refreshFlow: MutableSharedFlow<Unit>
    val refreshEvents: kotlinx.coroutines.flow.SharedFlow<Unit>

    suspend fun emitAgreement(agree: Boolean) {
        // With no replay and no buffer, emit suspends until every current subscriber takes the
        // value. With no subscribers it returns at once and the value is dropped.
        EventBus.agreementFlow.emit(agree)
    }

    suspend fun emitConfirm() {
        EventBus.confirmFlow.emit(Unit)
    }

    suspend fun emitWait(wait: Boolean) {
        EventBus.waitFlow.emit(wait)
    }

    suspend fun emitRefresh() {
        EventBus.refreshFlow.emit(Unit)
    }

    init {
        confirmFlow = MutableSharedFlow(replay = 0)
        confirmEvents = EventBus.confirmFlow.asSharedFlow()
        agreementFlow = MutableSharedFlow(replay = 0)
        agreementEvents = EventBus.agreementFlow.asSharedFlow()
        // Replay 1 lets a late collector read the current wait state immediately.
        waitFlow = MutableSharedFlow(replay = 1)
        waitEvents = EventBus.waitFlow.asSharedFlow()
        // 启动时先发出一次 false，作为 waitFlow 的初始重放值
        CoroutineScope(Dispatchers.Default).launch {
            EventBus.waitFlow.emit(false)
        }
        refreshFlow = MutableSharedFlow(replay = 0)
        refreshEvents = EventBus.refreshFlow.asSharedFlow()
    }
}
