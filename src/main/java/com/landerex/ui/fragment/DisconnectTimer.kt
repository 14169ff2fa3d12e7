/*
 * One-shot countdown whose tick interval equals its total duration, so only expiry matters. On
 * expiry it stops the app's connector unless the activity already reports Connected.
 */
package com.landerex.ui.fragment

import android.os.CountDownTimer
import com.github.shadowsocks.bg.BaseService
import com.landerex.App

class DisconnectTimer(
    millisInFuture: Long,
    private val activity: MainActivity
) : CountDownTimer(millisInFuture, millisInFuture) {

    override fun onTick(millisUntilFinished: Long) {
        // no-op
    }

    override fun onFinish() {
        // A connection made before expiry is left alone; if the application is not App or has no
        // connector, nothing is stopped.
        if (activity.getState() != BaseService.State.Connected) {
            (activity.getApplication() as? App)?.connector()?.let {
                it.stop()
            }
        }
    }
}
