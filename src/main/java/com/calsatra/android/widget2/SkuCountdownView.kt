/*
 * Frame layout that shows a remote background image, a price line built from a format template,
 * and a countdown to an expiry time in epoch milliseconds. Construction loads the rewritten
 * background URL with Glide, applies the optional text color, draws the countdown, starts a
 * one-second main-looper ticker and fills in the price. Attaching restarts the ticker and
 * detaching cancels it. At zero the view hides and calls the listener set through
 * setVisibleListener.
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
import com.bumptech.glide.Glide
import com.kxqp.pay.R
import com.calsatra.android.extension.runAction
import com.calsatra.android.utils2.CdnUrlRewriter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.Locale

class SkuCountdownView(
    context: Context,
    private var expiredTime: Long,
    private var price: String,
    price2: String,
    private var sku_str: String,
    background: String,
    color: Int?
) : FrameLayout(
    context
) {
    private var secondPrice: String = price2
    private var backgroundUrl: String? = background
    private var textColor: Int? = color
    private var backgroundImage: ImageView? = null
    private var skuText: TextView? = null
    private var countdownText: TextView? = null
    private lateinit var mHandler: Handler
    private var countdownTime: Long = 0

    init {
        initView()
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.a, this)

        // 初始化背景图片
        backgroundImage = findViewById(R.id.c)
        // A null background skips image loading entirely.
        backgroundUrl?.let { url ->
            val rewrittenUrl = CdnUrlRewriter.rewriteDomain(url)
            backgroundImage?.let { imageView ->
                Glide.with(context)
                    .load(rewrittenUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView)
            }
        }

        // 初始化价格文本
        skuText = findViewById(R.id.d)
        skuText?.setSelected(true)
        // 设置字体颜色
        textColor?.let {
            val color = it
            skuText?.setTextColor(color)
        }

        // 初始化倒计时文本
        countdownText = findViewById(R.id.a)

        // 设置倒计时
        countdownTime = expiredTime
        // Draws the countdown immediately, because the ticker's first run comes one second after
        // startTicker.
        updateCountdown()

        // 启动倒计时定时器
        mHandler = Handler(Looper.getMainLooper())
        startTicker()

        setSkuUi(skuText)
    }

    private fun startTicker() {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                updateCountdown()
                // Later ticks queue on mHandler, so detaching cancels them.
                mHandler.postDelayed(this, 1000) // 每秒执行一次
            }
        }, 1000)
    }

    /**
     * Called when the countdown ends, then cleared, so it fires at most once per
     * setVisibleListener call.
     */
    private var visibleListener: (() -> Unit)? = null

    fun setVisibleListener(function: () -> Unit) {
        visibleListener = function
    }

    private fun updateCountdown() {
        val remainingTime = countdownTime - System.currentTimeMillis()
        // Ticks keep running after expiry. A listener set on an already expired view therefore
        // still fires on the next tick.
        if (remainingTime <= 0) {
            // 倒计时结束，隐藏视图
            visibility = View.GONE
            // 倒计时结束时触发监听器
            visibleListener?.invoke()
            // 防止重复触发，可根据需要移除监听器
            visibleListener = null
        } else {
            visibility = View.VISIBLE
            // 计算小时、分钟和秒
            val hours = remainingTime / (1000 * 60 * 60)
            val minutes = (remainingTime % (1000 * 60 * 60)) / (1000 * 60)
            val seconds = (remainingTime % (1000 * 60)) / 1000

            // 更新倒计时文本
            val time = String.format("%02d: %02d: %02d", hours, minutes, seconds)
            countdownText?.text = time
        }
    }

    private fun setSkuUi(mTvSku: TextView?) {
        val currentPrice = price
        val originalPrice = secondPrice
        runAction {
            // A template with a second positional argument gets the original price as %1$s and the
            // current price as %2$s. For example, "%1$s → %2$s" with price "5" and price2 "9"
            // yields "9 → 5". Any other template receives only the current price.
            if (sku_str?.contains("%2\$s") == true) {
                mTvSku?.text = String.format(
                    Locale.US,
                    sku_str!!,
                    originalPrice,
                    currentPrice
                )
            } else {
                mTvSku?.text = String.format(Locale.US, sku_str!!, currentPrice)
            }

        }

        // Made visible regardless of which template branch ran.
        mTvSku?.visibility = VISIBLE
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Drops the chain queued in init, so reattaching does not leave two chains that each
        // repost every second.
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

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }
}
