/*
 * Shows a countdown to an expiry timestamp as hour, minute and second digits over an optional
 * Glide-loaded image. Construction inflates the layout, tints the digit, button and border views,
 * and draws the first value. If time remains, it then starts a main-thread Handler loop that
 * redraws once a second. On expiry the view hides itself and runs the dismiss action, which
 * finishes the hosting activity unless setOnDismissListener replaced it.
 */
package com.calsatra.android.countdown

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.bumptech.glide.Glide
import com.calsatra.android.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calsatra.android.extension.findActivity
import com.calsatra.android.utils2.CdnUrlRewriter

class CountdownView(
    context: Context,
    private val expiredTime: Long,
    private val background: String?,
    private val backgroundColor: String?,
) : FrameLayout(context) {

    var priceText: TextView? = null
        private set
        get() {
            return field
        }
    var buyBtn: View? = null
        private set
    var closeBottom: View? = null
        private set

    private var hourText: TextView? = null
    private var minuteText: TextView? = null
    private var secondText: TextView? = null
    private var expiredAt = 0L
    private var dismissAction: (() -> Unit)? = null
    private lateinit var mHandler: Handler

    init {
        init(context)
    }

    private fun init(context: Context) {
        // Default dismiss action; it stays null when the context has no activity, so expiry then
        // only hides the view.
        findActivity(context)?.let { activity ->
            dismissAction = {
                activity.finish()
            }
        }
        LayoutInflater.from(context).inflate(R.layout.layout_chat_countdown, this)
        val containerView = findViewById<ViewGroup>(R.id.container)
        background?.let {
            val bg = CdnUrlRewriter.rewriteDomain(it)
            findViewById<ImageView>(R.id.countdown_bg)?.let { image ->
                Glide.with(context).load(bg).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(image)
            }
        }
        // Pad the container by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(containerView) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                top = systemBarsInsets.top,
                bottom = systemBarsInsets.bottom
            )
            // Returning CONSUMED keeps the insets from reaching the container's children, so only
            // the container gets the padding.
            WindowInsetsCompat.CONSUMED
        }
        priceText = findViewById(R.id.price)
        buyBtn = findViewById(R.id.buy_btn)
        closeBottom = findViewById(R.id.close_bottom)
        hourText = findViewById(R.id.hour)
        minuteText = findViewById(R.id.minute)
        secondText = findViewById(R.id.second)

        listOf<View?>(
            hourText, minuteText, secondText, buyBtn,
            findViewById(R.id.border0),
            findViewById(R.id.border1),
            findViewById(R.id.border2),
            findViewById(R.id.border3),
        ).forEach {
            // A null backgroundColor falls back to the built-in default colour; views whose lookup
            // returned null are skipped by the safe call.
            it?.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(backgroundColor ?: "#ff6c04"))
        }
        expiredAt = expiredTime
        mHandler = Handler(Looper.getMainLooper())
        updateCountdown()
        // Ticking starts only when updateCountdown left the view visible, that is, when the expiry
        // is still in the future.
        if (visibility == VISIBLE) startTimer()
    }


    /**
     * This method is private and called only from init, so once the loop stops because the view is
     * no longer visible, it never restarts. The first tick comes one second after construction.
     */
    private fun startTimer() {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                updateCountdown()
                // Re-posts itself while time remains, so the digits refresh about once a second.
                if (visibility == VISIBLE) mHandler.postDelayed(this, 1000)
            }
        }, 1000)
    }

    private fun updateCountdown() {
        val remaining = expiredAt - System.currentTimeMillis()
        if (remaining <= 0) {
            visibility = GONE
            // 倒计时结束回调
            dismissAction?.invoke()
        } else {
            visibility = VISIBLE
            // Hours are not wrapped at 24. With 3,725,000 ms left this gives 1, 2 and 5, shown as
            // 01:02:05, and 90,000,000 ms shows 25 hours.
            val hours = remaining / (60 * 60 * 1000)
            val minutes = (remaining % (60 * 60 * 1000)) / (60 * 1000)
            val seconds = (remaining % (60 * 1000)) / 1000

            hourText?.text = "%02d".format(hours)
            minuteText?.text = "%02d".format(minutes)
            secondText?.text = "%02d".format(seconds)

        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending tick so the loop stops after detach; mHandler is always set by init
        // before this can run.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Replaces the default activity-finishing action. It runs when a tick finds the time expired,
     * or already during construction if the expiry has passed.
     */
    fun setOnDismissListener(dismissListener: () -> Unit) {
        this.dismissAction = dismissListener
    }
}
