/*
 * Mutable holder for a payload queue, a flushing flag, a session and a last timestamp; these start
 * as null, false, null and zero.
 */
package com.calsatra.android.applog

import com.calsatra.android.model.DataHolder
import com.calsatra.android.model.Payload

class PendingState {
    @JvmField var queue: DataHolder<Payload>? = null
    @JvmField var flushing: Boolean = false
    @JvmField var session: Session? = null
    @JvmField var lastTimestamp: Long = 0L
}
