/*
 * Keeps one Loader per AdPosition, created on the first request and returned on every later one,
 * so all callers for a placement share its pending callback, record time and last failure.
 * getLoader is synchronized so that two threads asking for one position get the same Loader.
 */
package com.calsatra.android.adloader

import com.calsatra.android.admob.AdStatus
import com.calsatra.android.ads3.AdPosition
import com.galtenor.kxqp.util.LogUtil

/** One loader state per placement: its pending hot-open callback and its last reported failure. */
object AdLoaderFactory {

    private val loaders = mutableMapOf<AdPosition, Loader>()

    @Synchronized
    fun getLoader(pos: AdPosition): Loader = loaders.getOrPut(pos) { Loader() }

    class Loader {
        private var callback: (() -> Unit)? = null
        var lastRecordTime = 0L
            private set
        var lastFailure: Pair<AdStatus, String>? = null
            private set

        fun setCallback(callback: (() -> Unit)?) {
            this.callback = callback
        }

        fun getCallback(): (() -> Unit)? = callback

        fun recordTime(time: Long) {
            lastRecordTime = time
        }

        fun reportFailure(pos: AdPosition, result: Pair<AdStatus, String>) {
            lastFailure = result
            // The log tag carries the enum name, for example AdLoader_AD_I_APP_OPEN, and the
            // message is the status followed by the text.
            LogUtil.log("AdLoader_${pos.name}", "${result.first}: ${result.second}")
        }
    }
}
