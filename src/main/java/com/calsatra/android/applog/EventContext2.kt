/*
 * Pairs a LogClient with a new SessionState, which is also passed as the value of eventQueue's
 * DataHolder.
 */
package com.calsatra.android.applog

import com.calsatra.android.logging.LogClient
import com.calsatra.android.model.DataHolder
import com.calsatra.android.state.SessionState

class EventContext2(
    @JvmField val appLog: LogClient,
) {
    @JvmField val sessionState = SessionState()
    @JvmField val eventQueue = DataHolder(value = sessionState)
}
