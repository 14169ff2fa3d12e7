/*
 * Ticks once a second, watching the activity's pending request counter, and loads an ad once the
 * counter reaches zero or time runs out. Finishing resets the counter to zero and cancels the
 * timer held by the activity before clearing that reference.
 */
package com.calsatra.android.ui.activity

import android.os.CountDownTimer

class ConnectCountdownTimer(millis: Long, private val activity: MainActivity) :
    CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.getPendingRequests().get() == 0) {
            // An early finish still runs the full reset below, not just the ad load.
            onFinish()
        }
    }

    override fun onFinish() {
        activity.getPendingRequests().set(0)
        activity.countDownTimer?.cancel()
        activity.countDownTimer = null
        activity.loadAd()
    }
}
