/*
 * Abstracts the source of the current time as a Timestamp.
 */
package com.calsatra.android.session

interface ClockProvider {
    fun getCurrentTime(): Timestamp
}
