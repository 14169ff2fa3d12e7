/*
 * Countdown with one-second ticks that ends an idle wait on the main activity. It finishes early
 * once the shared retry counter reads zero. On finish it turns a still-IDLE state into TIME_OUT
 * and reports the current mode's ordinal. It then resets the counter, clears the stored timer and
 * refreshes the dialogs.
 */
package com.landerex.ui.fragment

import android.os.CountDownTimer
import com.calsatra.android.core.AppSingletons
import com.calsatra.android.referral.AdReferrer
import com.calsatra.android.settings.ModeSettings

class IdleTimeoutTimer(
    millisInFuture: Long,
    private val activity: MainActivity
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        // Checked every second, so a zero count ends the wait within about a second instead of
        // after the full duration.
        if (MainActivity.getRetryCount(activity).get() == 0) {
            onFinish()
        }
    }

    override fun onFinish() {
        // Only IDLE becomes TIME_OUT; any other state is kept, but the cleanup below runs either
        // way.
        if (MainActivity.getBoostState(activity) == AdReferrer.IDLE) {
            MainActivity.setConnectState(activity, AdReferrer.TIME_OUT)
            AppSingletons.ServiceLocator.get()
                .reportIdleTimeout(ModeSettings.currentMode().ordinal)
        }

        MainActivity.getRetryCount(activity).set(0)
        // Cancelling and nulling the stored timer leaves MainActivity with no running countdown.
        MainActivity.getCountDownTimer(activity)?.cancel()
        MainActivity.setCountDownTimer(activity, null)
        MainActivity.updateDialogs(activity)
    }
}
