/*
 * Bundles an EventContext with the LogClient from its appLog(), a Handler on the main looper and
 * the EventSender obtained from appLog().
 */
package com.calsatra.android.applog

import android.os.Handler
import android.os.Looper
import com.calsatra.android.dispatch.EventSender
import com.calsatra.android.logging.LogClient

class AppLogContext(
    @JvmField val engine: EventContext,
) {
    @JvmField val appLog: LogClient = engine.appLog()
    @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())
    @JvmField val sender: EventSender = engine.appLog().eventSender()
}
