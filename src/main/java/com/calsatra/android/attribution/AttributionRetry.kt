/*
 * Keeps checking, on a main-thread Handler, whether the Tenjin connect request has gone out, until
 * attribution arrives. start() posts three things at once: ten quick checks one second apart, a
 * further series timed by BackoffSchedule.retryDelays, and one 60-second timeout. Each check reads
 * reflector.isConnectSent(). Depending on that answer and the check's number, it either calls
 * tenjinSDK.connect() again or hands off to onRetryAttributionRequest. onAttributionSuccess() sets
 * finished, clears every pending post and then calls onAttributionReceived, so any check that
 * still fires afterwards does nothing.
 */
package com.calsatra.android.attribution

import android.os.Handler
import android.os.Looper
import com.tenjin.android.TenjinSDK

/**
 * 归因重试策略
 */
class AttributionRetry(
    private val tenjinSDK: TenjinSDK,
    private val reflector: ConnectSentReader,
    private val logger: Logger,
    private val onRetryAttributionRequest: (Int) -> Unit,
    private val onAttributionReceived: () -> Unit
) {

    /**
     * Posting to the main looper runs every check, the timeout and each connect() retry on the
     * main thread; stop() clears only this handler's queue, which removes all pending checks and
     * the timeout together.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var retryCount = 0
    /**
     * Only onAttributionSuccess sets this and nothing resets it, so after success any later
     * start() only posts checks that return at once.
     */
    private var finished = false

    private val INITIAL_RETRY_DELAY = 1000L
    private val INITIAL_RETRY_COUNT = 10
    private val TOTAL_TIMEOUT = 60000L

    /**
     * 启动归因信息获取重试策略
     */
    fun start() {
        if (logger.isSensitiveLogOn()) logger.debug("TenjinAttribution.RetryStrategy", "启动归因信息获取重试策略")

        scheduleInitialChecks()
        scheduleDelayedChecks()
        scheduleTimeout()
    }

    /**
     * 停止重试策略
     */
    fun stop() {
        if (logger.isSensitiveLogOn()) logger.debug("TenjinAttribution.RetryStrategy", "停止归因信息获取重试策略")
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 安排初始检查
     */
    private fun scheduleInitialChecks() {
        for (i in 1..INITIAL_RETRY_COUNT) {
            val checkNum = i
            // Check i fires i * 1000 ms after start(), so checks 1 to 10 run from 1 s through 10
            // s.
            val delay = INITIAL_RETRY_DELAY * i
            scheduleCheck(delay, checkNum)
        }
    }

    /**
     * 检查归因请求状态
     */
    private fun checkAttribution(checkNumber: Int) {
        val connectSent = reflector.isConnectSent()
        if (finished) {
            // Attribution已经收到，停止检查
            if (logger.isSensitiveLogOn()) logger.debug("TenjinAttribution.RetryStrategy", "✅ Check #$checkNumber: Attribution already received, stopping")
            return
        }
        when (connectSent) {
            true -> {
                if (logger.isSensitiveLogOn()) logger.debug(
                    "TenjinAttribution.RetryStrategy",
                    "⏳ Check #$checkNumber: Connect succeeded, waiting for attribution..."
                )
                // When connect has gone out, checks 1 to 11 only wait; from check 12 on, each
                // check calls onRetryAttributionRequest with its own number, e.g. check 12 passes
                // 12.
                if (checkNumber > INITIAL_RETRY_COUNT + 1) {
                    onRetryAttributionRequest(checkNumber)
                    return
                }
            }

            false -> {
                if (logger.isSensitiveLogOn()) logger.info("TenjinAttribution.RetryStrategy", "🔄 Check #$checkNumber: Connect not successful, retrying...")
                // Connect is re-sent only for checks 1 to 14, which means all ten initial checks
                // plus the first four delayed ones; exceptions are caught and logged, so a failing
                // connect does not crash the main thread.
                if (checkNumber <= 14) {
                    try {
                        tenjinSDK.connect()
                    } catch (e: Exception) {
                        if (logger.isSensitiveLogOn()) logger.error("TenjinAttribution.RetryStrategy", "Failed to retry connect", e)
                    }
                } else {
                    if (logger.isSensitiveLogOn()) logger.debug("TenjinAttribution.RetryStrategy", "已超过48秒，不再主动重试 connect")
                }
            }

            null -> {
                if (logger.isSensitiveLogOn()) logger.info("TenjinAttribution.RetryStrategy", "❓ Check #$checkNumber: Cannot determine status, retrying to be safe...")
                // An unknown status is handled like false, except that checks after 14 return
                // without logging.
                if (checkNumber <= 14) {
                    try {
                        tenjinSDK.connect()
                    } catch (e: Exception) {
                        if (logger.isSensitiveLogOn()) logger.error("TenjinAttribution.RetryStrategy", "Failed to retry connect", e)
                    }
                }
            }
        }
    }

    /**
     * 安排延迟检查
     */
    private fun scheduleDelayedChecks() {
        // Delayed checks are numbered from 11 so they continue after the initial ten, but each
        // delay counts from start() and not from the end of the first burst.
        BackoffSchedule.retryDelays.forEachIndexed { index, delay ->
            val checkNum = index + 11
            scheduleCheck(delay, checkNum)
        }
    }

    /**
     * 安排单个检查
     */
    private fun scheduleCheck(delay: Long, checkNumber: Int) {
        handler.postDelayed({
            if (!finished) {
                retryCount++
                checkAttribution(checkNumber)
            }
        }, delay)
    }

    /**
     * 安排超时
     */
    private fun scheduleTimeout() {
        // The timeout only reports and logs; it neither sets finished nor cancels the remaining
        // checks, so a late onAttributionSuccess still completes normally.
        handler.postDelayed({
            if (!finished) {
                if (logger.isSensitiveLogOn()) logger.info("TenjinAttribution.RetryStrategy", "❌ 60秒超时：未获取到归因信息")
                // 汇报超时事件
                TenjinManager.reportTimeout()

                if (logger.isSensitiveLogOn()) logger.debug("TenjinAttribution.RetryStrategy", "继续被动等待归因信息回调...")
            }
        }, TOTAL_TIMEOUT)
    }

    /**
     * 归因成功时调用
     */
    fun onAttributionSuccess() {
        // Marks the run finished, drops every queued check and the timeout, then notifies the
        // listener on the caller's thread.
        finished = true
        stop()
        onAttributionReceived()
    }
}
