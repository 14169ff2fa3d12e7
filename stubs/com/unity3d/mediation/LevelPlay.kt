// Stand-in for Unity LevelPlay mediation (com.unity3d.mediation, not served): no ad network runs on this
// host. init succeeds at once; every interstitial load answers "no fill" unless a test has called
// fillNextLoad(); a filled ad reports displayed and closed when shown, with no revenue.
package com.unity3d.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper

object LevelPlay {
    private var fillNext = false

    @JvmStatic
    fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        listener.onInitSuccess(LevelPlayConfiguration(request.appKey))
    }

    /** Test hook: the next load fills. */
    @JvmStatic
    fun fillNextLoad() { fillNext = true }

    internal fun takeFill(): Boolean = fillNext.also { fillNext = false }

    internal fun post(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }
}

class LevelPlayInitRequest private constructor(val appKey: String, val userId: String?) {
    class Builder(private val appKey: String) {
        private var userId: String? = null
        fun withUserId(userId: String?) = apply { this.userId = userId }
        fun build() = LevelPlayInitRequest(appKey, userId)
    }
}

class LevelPlayConfiguration(val appKey: String) {
    override fun toString() = "LevelPlayConfiguration(appKey=$appKey)"
}

class LevelPlayInitError(val errorCode: Int, val errorMessage: String) {
    override fun toString() = "LevelPlayInitError($errorCode, $errorMessage)"
}

interface LevelPlayInitListener {
    fun onInitFailed(error: LevelPlayInitError)
    fun onInitSuccess(configuration: LevelPlayConfiguration)
}

class LevelPlayAdError(val adUnitId: String?, val errorCode: Int, val errorMessage: String) {
    override fun toString() = "LevelPlayAdError($adUnitId, $errorCode, $errorMessage)"
}

class LevelPlayAdInfo(
    val adUnitId: String, val adFormat: String, val adUnitName: String = adUnitId,
    val auctionId: String = "", val ab: String = "", val segmentName: String = "", val placementName: String = "",
    val adNetwork: String = "", val instanceName: String = "", val instanceId: String = "",
    val revenue: Double = 0.0, val precision: String = "", val encryptedCPM: String = "", val country: String = ""
)
