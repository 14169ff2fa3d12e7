/*
 * Inflates an offer layout and runs a countdown, once per second, toward an end time read from
 * AppConfig, writing hours, minutes and seconds into the layout's text views. The first tick is
 * posted through a main-thread Handler one second after construction, and each tick posts itself
 * again until updateCountdown finds the time used up. At that point the view hides itself and
 * calls the dismiss listener, which by default finishes the hosting Activity. Callers reach the
 * price, button and tip views through their getters to fill them and wire clicks.
 */
package com.landerex.widget

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.calsatra.android.AppConfig
import com.calsatra.android.R

class ExclusiveOfferPopView : FrameLayout {
    var priceText: TextView? = null
        private set
    var originalPriceText: TextView? = null
        private set
    var buyBtn: View? = null
        private set
    var closeBottom: View? = null
        private set
    var discountText: TextView? = null
        private set
    var errTipsText: TextView? = null
        private set
    private var countdownText: TextView? = null
    private var hoursText: TextView? = null
    private var minutesText: TextView? = null
    private var secondsText: TextView? = null
    /**
     * This is an absolute wall-clock time in milliseconds, compared directly with
     * System.currentTimeMillis().
     */
    private var endTimeMillis: Long = 0
    private var handler: Handler? = null
    private var dismissListener: (() -> Unit)? = null
    /**
     * Once it is set, the tick stops posting itself and further updates are skipped, and nothing
     * resets it.
     */
    private var expired = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * The default listener is set before the first updateCountdown call. If the end time has
     * already passed at construction, the Activity is finished before setOnDismissListener can
     * replace the listener.
     */
    private fun init(context: Context) {
        if (context is Activity) {
            dismissListener = FinishActivityAction(context)
        }
        LayoutInflater.from(context).inflate(R.layout.layout_discount_countdown, this)
        priceText = findViewById(R.id.tv_price)
        originalPriceText = findViewById(R.id.tv_original_price)
        buyBtn = findViewById(R.id.tv_buy_btn)
        closeBottom = findViewById(R.id.iv_close_bottom)
        discountText = findViewById(R.id.tv_off_tag)
        countdownText = findViewById(R.id.tv_countdown)
        hoursText = findViewById(R.id.tv_hours)
        minutesText = findViewById(R.id.tv_minutes)
        secondsText = findViewById(R.id.tv_seconds)
        errTipsText = findViewById(R.id.tv_err_tips)
        endTimeMillis = AppConfig.getExclusiveOfferEndTime(this.context)
        handler = Handler(Looper.getMainLooper())
        updateCountdown()
        scheduleTick()
    }

    private fun scheduleTick() {
        handler?.postDelayed(object : Runnable {
            override fun run() {
                onTick()
                if (!expired) {
                    // Later ticks go through the view's own message queue, and only the first one
                    // goes through the handler.
                    this@ExclusiveOfferPopView.postDelayed(this, 1000)
                }
            }
        }, 1000)
    }

    private fun onTick() {
        if (!expired) {
            updateCountdown()
        }
    }

    private fun updateCountdown() {
        val remainingTime = endTimeMillis - System.currentTimeMillis()
        if (remainingTime <= 0) {
            expired = true
            visibility = GONE
            dismissListener?.invoke()
        } else {
            visibility = VISIBLE
            // Each field takes the remainder of the next larger unit. For example, 3,725,000 ms
            // gives 1 h, 2 min, 5 s and the text "01:02:05". Whole days are dropped, so 25 hours
            // shows as 01.
            val hours = (remainingTime % (24 * 60 * 60 * 1000) / (60 * 60 * 1000))
            val minutes = (remainingTime % (60 * 60 * 1000) / (60 * 1000))
            val seconds = (remainingTime % (60 * 1000) / 1000)

            val timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            countdownText?.text = timeString

            hoursText?.text = String.format("%02d", hours)
            minutesText?.text = String.format("%02d", minutes)
            secondsText?.text = String.format("%02d", seconds)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This clears pending callbacks that were posted through the handler when the view leaves
        // the window.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Replaces the default action of finishing the Activity, and runs when the countdown reaches
     * zero.
     */
    fun setOnDismissListener(dismissListener: () -> Unit) {
        this.dismissListener = dismissListener
    }
}
