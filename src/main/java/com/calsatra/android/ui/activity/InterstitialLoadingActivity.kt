/*
 * Shows a looping animation with changing status text while an interstitial ad for a position read
 * from the intent loads, then opens the app's main activity. onCreate decides whether to wait at
 * all, and a LoadingTimer ticks every second, updating the text and leaving early once the loading
 * flag drops to 0. When the timer ends, or onAdReady cuts it short, the interstitial is requested
 * and navigation runs in its callback.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.cunoraz.gifview.library.GifView
import com.landerex.App
import com.calsatra.android.AppConfig
import com.calsatra.android.R
import com.calsatra.android.admanager.AdManager
import com.calsatra.android.ads.AdInfoRepository
import com.calsatra.android.ads.AdPosition
import com.calsatra.android.ads.AdReferrer
import com.calsatra.android.ads.AdStateListener
import com.calsatra.android.core.AppSingletons
import com.calsatra.android.logging.Logger
import com.calsatra.android.navigation.ActivityRouter
import com.calsatra.android.tasks.ThreadUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToLong

class InterstitialLoadingActivity : Activity(), AdStateListener {

    var countDownTimer: CountDownTimer? = null

    private lateinit var adPosition: AdPosition

    private var remainingSeconds: Long = 0
    private var elapsedSeconds: Long = 0

    private val adLoadState = AtomicInteger(0) // 1 while the interstitial is loading, 0 otherwise

    private lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        readAdPosition()

        // finish() only marks the activity to close and onCreate keeps running, so the check below
        // repeats the skip flag to keep the countdown from starting.
        if (AppConfig.shouldSkipAds) {
            finish()
        }

        if (AppSingletons.adPolicy.shouldShow(AdInfoRepository.getAdInfo(adPosition)?.id) && !AppConfig.shouldSkipAds) {
            adLoadState.set(1)

            // Wait at most 6 seconds for the ad
            val totalTimeout =
                (AdInfoRepository.getAdInfo(adPosition)?.countdownMillis ?: 0L)
                    .coerceAtMost(6_000L)

            // Missing ad info gives 0, which navigates at once; a 10000 ms countdown is cut to
            // 6000.
            startCountdown(totalTimeout)
        } else {
            finish()
        }

        setContentView(R.layout.activity_splash)
        val gifView = findViewById<GifView>(R.id.gif1)
        statusText = findViewById(R.id.tv_status)
        gifView.visibility = View.VISIBLE
        gifView.play()
    }

    override fun onDestroy() {
        Logger.log(this::class.java.simpleName, "onDestroy")
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun startCountdown(durationMillis: Long) {
        // Zero or negative durations skip the timer entirely, and any earlier timer is cancelled
        // so only one ticks.
        if (durationMillis <= 0) {
            navigateOnMainThread()
            return
        }
        countDownTimer?.cancel()
        countDownTimer = LoadingTimer(durationMillis, this)
        countDownTimer?.start()
    }

    private fun navigateOnMainThread() {
        // Called from timer and ad callbacks, so the activity switch is routed through the main
        // thread.
        ThreadUtils.runOnMain {
            startActivity(Intent(this, ActivityRouter.getAppMainActivityClass()))
            finish()
        }
    }

    private fun readAdPosition() {
        // A missing or out-of-range index falls back to AdPosition.UNKNOWN instead of throwing.
        val idx = intent.getIntExtra("key_i_ad_pos", AdPosition.UNKNOWN.ordinal)
        val allPositions = AdPosition.values()
        adPosition = if (idx in allPositions.indices) allPositions[idx] else AdPosition.UNKNOWN
    }

    override fun onAdClosed(refer: AdReferrer) {
        adLoadState.set(0)
    }

    override fun onAdReady(refer: AdReferrer) {
        // Cancelling and then calling onFinish directly shows the ad now rather than at the
        // timeout; with no timer running nothing happens.
        countDownTimer?.apply {
            cancel()
            onFinish()
        }
    }

    override val isAdLoading: Boolean
        get() = adLoadState.get() == 1

    private class LoadingTimer(
        private val durationMillis: Long,
        private val activity: InterstitialLoadingActivity
    ) : CountDownTimer(durationMillis, 1_000L) {

        override fun onTick(millisUntilFinished: Long) {
            val elapsedMillis = durationMillis - millisUntilFinished
            // Example: in a 6000 ms timer with 3400 ms left, 2600 ms rounds to 3 seconds, so the
            // second message shows.
            activity.elapsedSeconds = (elapsedMillis.toFloat() / 1_000).roundToLong()

            when {
                activity.elapsedSeconds <= 2 -> activity.statusText.setText(R.string.checking_network_setting)
                activity.elapsedSeconds <= 4 -> activity.statusText.setText(R.string.finding_best_server)
                else -> activity.statusText.setText(R.string.testing_connecting_speed)
            }

            activity.remainingSeconds = (millisUntilFinished.toFloat() / 1_000).roundToLong()

            // After onAdClosed resets the flag, the next tick stops the timer and navigates, so
            // leaving can lag by up to a second.
            if (activity.adLoadState.get() == 0) {
                activity.countDownTimer?.cancel()
                activity.countDownTimer = null
                activity.navigateOnMainThread()
            }
        }

        override fun onFinish() {
            activity.countDownTimer = null
            activity.remainingSeconds = 0
            // When the application is not App, the ad manager is bypassed and the user goes
            // straight on.
            if (activity.application !is App) {
                activity.navigateOnMainThread()
                return
            }
            // The main activity opens only from the callback passed to showAd.
            AdManager.getInterstitial(activity.adPosition).showAd(activity, isForceShow = false) {
                activity.navigateOnMainThread()
            }
        }
    }
}
