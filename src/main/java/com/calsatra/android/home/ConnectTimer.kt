/*
 * Shows how long the current connection has lasted, as SystemClock.elapsedRealtime() minus
 * DataStore.connectStartElapsed, and stops the service when a non-VIP user stays on a VIP node.
 * startTicking posts itself on a main-looper Handler every second and calls updateTime each time.
 * stopTicking removes the posts and drops the Handler, so the next start builds a new one.
 * vipWarningShown carries the VIP check result from one updateTime call to the next.
 */
package com.calsatra.android.home

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.store.DataStore2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 连接计时器
 *
 * 负责连接时长显示，以及非 VIP 用户使用 VIP 节点时的检测。
 */
class ConnectTimer(
    private val fragment: Fragment,
    private val tvTime: TextView,
) {
    private var handler: Handler? = null
    private var vipWarningShown = false

    /**
     * 开始计时，每秒刷新一次
     */
    fun startTicking() {
        val h = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
        // The next tick is posted before the update, so the chain keeps running until stopTicking
        // clears the Handler.
        h.postDelayed({ startTicking() }, 1000)
        updateTime()
    }

    /**
     * 停止计时
     */
    fun stopTicking() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    fun updateTime() {
        val uptime = SystemClock.elapsedRealtime()
        val elapse = uptime - DataStore.connectStartElapsed
        val connectionStartTime = DataStore.connectStartElapsed

        // 过滤无效状态：开始时间未设置或时长超出范围
        if (connectionStartTime > 0 && elapse > 0 && elapse < 31104000000L) {
            val pattern = when {
                elapse < 3600000 -> "mm:ss"
                elapse <= 86400000 -> "HH:mm:ss"
                // For example, an elapse of 90061000 ms is one day plus 1:01:01, which gives the
                // pattern '01' HH:mm:ss and the text 01 01:01:01 in GMT.
                elapse < 2592000000L -> String.format(Locale.US, "'%02d' HH:mm:ss", elapse / 86400000L)
                else -> String.format(Locale.US, "'%02d-%02d' HH:mm:ss", elapse / 2592000000L, elapse % 2592000000L / 86400000L)
            }
            val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT")
            }

            // 连续两次检测到非 VIP 用户连着 VIP 节点时调用 Core.stopService()
            if ((elapse / 1000).toInt() % 3 == 2) {
                if (DataStore.state == BaseService.State.Connected) {
                    val vip = DataStore.curNode?.vip ?: 0
                    if (vip > 0 && !DataStore2.isVipCheckPassed) {
                        if (vipWarningShown) {
                            Core.stopService()
                        }
                        vipWarningShown = true
                    } else {
                        vipWarningShown = false
                    }
                } else {
                    vipWarningShown = false
                }
            } else {
                vipWarningShown = false
            }

            tvTime.text = formatter.format(Date(elapse))
        } else if (elapse <= 0) {
            tvTime.text = "00:00"
        }
    }
}
