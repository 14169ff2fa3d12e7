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
    private val initialized = AtomicBoolean(true)

    /** Set when the free-trial page popped up on the first launch. */
    val freeTrialPopFlag = AtomicBoolean(false)

    fun getStartTime(): Long = startTime
    fun setStartTime(time: Long) { startTime = time }

    fun getChannel(): String? = channel
    fun setChannel(value: String?) { channel = value }

    fun getCampaign(): String? = campaign
    fun setCampaign(value: String?) { campaign = value }

    /** True until the first main screen of the process takes it. */
    fun getInitialized(): AtomicBoolean = initialized
}
