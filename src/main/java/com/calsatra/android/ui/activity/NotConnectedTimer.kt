/*
 * One-shot timer: its tick interval equals its whole duration, so ticks do no work. On finish it
 * flushes app stats unless the service state is Connected at that moment.
 */
package com.calsatra.android.ui.activity

import android.os.CountDownTimer
import com.github.shadowsocks.bg.BaseService

class NotConnectedTimer(millis: Long, private val activity: MainActivity) :
    CountDownTimer(millis, millis) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        if (activity.getConnectionState() != BaseService.State.Connected) {
            activity.flushAppStats()
        }
    }
}
