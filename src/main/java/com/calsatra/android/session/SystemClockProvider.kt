/*
 * ClockProvider that returns the system wall-clock time in milliseconds as a Timestamp.
 */
package com.calsatra.android.session

internal object SystemClockProvider : ClockProvider {
    override fun getCurrentTime(): Timestamp {
        return Timestamp(System.currentTimeMillis())
    }
}
