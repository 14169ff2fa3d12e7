/*
 * Forwards an event, with freshly acquired parameters by default, to TrackProvider.
 */
package com.calsatra.android.analytics3

fun report(eventName: String, params: EventParams = EventParams.acquire()) {
    TrackProvider.dispatchEvent(eventName, params)
}
