/*
 * Tracks the state of one cached ad and holds its config. startLoading sets LOADING and arms a
 * one-minute timeout; onAdLoaded stores the config, sets LOADED and arms a one-hour expiry;
 * onLoadFailed sets LOAD_FAILED. Each of these first cancels whichever task was armed before, so
 * only the latest one can fire. Pending tasks run on one Timer thread shared by every instance, so
 * TIMEOUT and EXPIRED are set off the caller's thread.
 */
package com.calsatra.android.ads4

import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads.AdCacheState
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.extension.orDefault
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.concurrent.schedule

class AdCache<T> {
    companion object {
        private val sharedTimer = Timer()
    }

    var config: AdConfig? = null
        private set

    var state: AdCacheState = AdCacheState.NORMAL
    private var timer = sharedTimer
    /**
     * Holds either the loading timeout or the expiry task, so a single cancel clears whichever one
     * is pending.
     */
    private var expiryTask: TimerTask? = null
    private val expiryMillis = TimeUnit.HOURS.toMillis(1)

    private fun onAdExpired() {
        LogUtil.logDebug("AdCache", "this = $this onAdExpired: " )
        state = AdCacheState.EXPIRED
    }

    private fun onTimeout() {
        state = AdCacheState.TIMEOUT
    }

    fun createEmpty(): AdCache<T> {
        return AdCache<T>()
    }

    /**
     * 检查缓存的广告对象是否可用
     */
    fun isConfigDisabled(): Boolean {
        // Reports the cached object's own isAvailable(), with orDefault(false) covering a missing
        // config or cache object.
        return config?.cacheObject?.isAvailable().orDefault(false)
    }

    fun onLoadFailed() {
        expiryTask?.cancel()

        state = AdCacheState.LOAD_FAILED
    }

    fun onAdLoaded(config: AdConfig) {
        LogUtil.logDebug("AdCache", "this = $this onAdLoaded: " )
        this.config = config
        expiryTask?.cancel()

        state = AdCacheState.LOADED

        expiryTask = timer.schedule(expiryMillis) {
            onAdExpired()
        }
    }

    fun startLoading() {
        expiryTask?.cancel()
        state = AdCacheState.LOADING

        val task = object : TimerTask() {
            override fun run() {
                onTimeout()
            }
        }
        timer.schedule(task, TimeUnit.MINUTES.toMillis(1))
        expiryTask = task
    }

    fun loadIfValid(config: AdConfig): Boolean {
        val originConfig = config
        // Without a cache object, the stored config is left as it was and only the state changes.
        val hasCacheObject = originConfig.hasCacheObject()
        if (!hasCacheObject) {
            onLoadFailed()
            return false
        }

        onAdLoaded(config)
        return true
    }
}
