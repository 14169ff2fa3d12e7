package com.calsatra.android.store

import java.util.concurrent.atomic.AtomicBoolean

object SessionInfo {
    /**
     * Returned by reference so callers can use compareAndSet on the shared flag. The other fields
     * are plain vars.
     */
    private val initialized = AtomicBoolean(false)
    private var token: String? = null
    private var campaign: String? = null
    private var channel: String? = null
    /**
     * Stays 0 until setStartTime is called.
     */
    private var startTime: Long = 0

    fun getCampaign(): String? {
        return campaign
    }

    fun getChannel(): String? {
        return channel
    }

    fun getToken(): String? {
        return token
    }

    fun getInitialized(): AtomicBoolean {
        return initialized
    }

    fun getStartTime(): Long {
        return startTime
    }

    fun setCampaign(campaign: String?) {
        this.campaign = campaign
    }

    fun setChannel(channel: String?) {
        this.channel = channel
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun setToken(token: String?) {
        this.token = token
    }
}
