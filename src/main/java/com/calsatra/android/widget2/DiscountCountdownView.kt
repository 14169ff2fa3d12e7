/*
 * Frame layout that shows a gift box, a discount label and an HH:MM:SS countdown to an expiry time
 * in epoch milliseconds. Construction inflates the layout, draws the countdown once, starts a
 * one-second ticker on the main looper and fills in the fallback price. Attaching restarts the
 * ticker and detaching cancels it. Once the time passes, the view sets itself to GONE.
 */
package com.calsatra.android.widget2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.kxqp.pay.R
import com.calsatra.android.ads5.ResourceUtils
import com.calsatra.android.math.roundDoubleToInt
import com.calsatra.android.utils2.EventConfig

class DiscountCountdownView(
    context: Context?,
    private var expiredTime: Long
) : FrameLayout(
    context!!
) {
    private var giftBoxImage: ImageView? = null
    private var countdownText: TextView? = null
    private var discountText: TextView? = null
    /**
     * Assigned in initView before the first startTicker call; the attach and detach callbacks
     * depend on it already being set.
     */
    private lateinit var mHandler: Handler
    private var countdownTime: Long = 0
    private var discountValue: Double = 0.0

    init {
        initView()
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.b, this)


        giftBoxImage = findViewById(R.id.c)
        discountText = findViewById(R.id.b)
        countdownText = findViewById(R.id.a)
        // The countdown starts at the constructor's expiry, and setCountdownTime can replace it
        // later. The next tick picks up the new value.
        countdownTime = expiredTime
        updateCountdown()  // 每次启动时更新倒计时内容

        // 启动倒计时定时器
        mHandler = Handler(Looper.getMainLooper())
        startTicker()
        val discountPrice = EventConfig.getFallbackPrice(context)
        setDiscountValue(discountPrice)
    }


    private fun startTicker() {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                updateCountdown()
                // mHandler's postDelayed, so later ticks queue on mHandler as well.
                mHandler.postDelayed(this, 1000) // 每秒执行一次
            }
        }, 1000)
    }

    private fun updateCountdown() {
        val remainingTime = countdownTime - System.currentTimeMillis()
        if (remainingTime <= 0) {
            // 倒计时结束，隐藏视图

            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // 计算小时、分钟和秒
            val hours = remainingTime / (1000 * 60 * 60)
            // Example: 3,723,000 ms left gives 1 hour, 2 minutes and 3 seconds, shown as 01:02:03.
            // Hours are not wrapped at 24.
            val minutes = (remainingTime % (1000 * 60 * 60)) / (1000 * 60)
            val seconds = (remainingTime % (1000 * 60)) / 1000

            // 更新倒计时文本
            countdownText?.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    // 设置折扣价格，自动格式化文本
    private fun setDiscountValue(discount: Double) {
        discountValue = discount
        // The price is rounded to the nearest int before formatting, so 9.5 shows as 10.
        discountText!!.text = ResourceUtils.getFormattedString(
            context,
            R.string.g,
            discount.roundDoubleToInt()
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clears the chain queued in init or by an earlier attach, so only one self-reposting
        // ticker runs.
        mHandler.removeCallbacksAndMessages(null)
        startTicker()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 停止倒计时定时器
        mHandler.removeCallbacksAndMessages(null)
    }


    fun setCountdownTime(time: Long) {
        this.countdownTime = time
    }

    // 自定义API，允许为giftBoxImage设置新的背景图片
    fun setGiftBoxBackground(resId: Int) {
        giftBoxImage!!.setImageResource(resId)
    }
}
