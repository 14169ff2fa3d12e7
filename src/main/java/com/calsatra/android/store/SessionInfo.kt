package com.calsatra.android.store

import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of the running process: splash start time, the last shown ad's source (read by crash
 * reports) and the last notification shown.
 */
object SessionInfo {
    private var startTime = 0L
    private var channel: String? = null
    private var campaign: String? = null
    private val initialized = AtomicBoolean(false)
    private var token: String? = null

    /** Set when the free-trial page popped up on the first launch. */
    val freeTrialPopFlag = AtomicBoolean(false)

    fun getStartTime(): Long = startTime
    fun setStartTime(time: Long) { startTime = time }

    fun getChannel(): String? = channel
    fun setChannel(value: String?) { channel = value }

    fun getCampaign(): String? = campaign
    fun setCampaign(value: String?) { campaign = value }

    fun getToken(): String? {
        return token
    }

    fun setToken(token: String?) {
        this.token = token
    }

    /** Set by a slow connect; the next main-screen resume takes it and shows the server-slow dialog. */
    fun getInitialized(): AtomicBoolean = initialized
}
