/*
 * Runs the splash countdown and publishes elapsed and remaining whole seconds to the view model's
 * state flow every second. When it finishes, it clears the view model's timer, resets the state to
 * Idle and sends an event.
 */
package com.calsatra.android.viewmodel

import android.os.CountDownTimer
import kotlin.math.roundToLong

internal class SplashCountdownTimer(private val millisInFuture: Long, private val vm: SplashViewModel) : CountDownTimer(millisInFuture, 1000L) {
    override fun onFinish() {
        vm.setCountdownTimer(null)
        vm.getStateFlowOf().value = SplashViewModel.CountdownState.Idle
        // trySend does not suspend, and a failed send is ignored.
        vm.getEventChannel().trySend(Unit)
    }

    override fun onTick(millisUntilFinished: Long) {
        val elapsedTime = millisInFuture - millisUntilFinished
        // With 5000 ms in total and 3400 ms left, the 1600 ms elapsed rounds to 2 and the
        // remaining time rounds to 3.
        val secondsElapsed = (elapsedTime / 1000f).roundToLong()
        val remainingSecond = (millisUntilFinished / 1000f).roundToLong()
        vm.getStateFlowOf().value = SplashViewModel.CountdownState.Ticking(secondsElapsed, remainingSecond)
    }
}
