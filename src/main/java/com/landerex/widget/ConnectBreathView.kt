/*
 * Custom-draws a circular connect button in three states: idle, connecting and connected.
 * onSizeChanged derives the centre, maxRadius, a scale relative to a 600 px width and a rescaled
 * icon bitmap. onDraw uses these for the rings, a filled circle and the centred icon. setState
 * switches the state. While connecting, onDraw derives a 1.25 s phase from the wall clock and
 * calls invalidate itself, so the pulse keeps redrawing until another state is set.
 */
package com.landerex.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.calsatra.android.R
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

class ConnectBreathView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) :
    View(context, attrs) {
    // 画笔
    private lateinit var textPaint: Paint
    private lateinit var fillPaint: Paint
    private lateinit var ringPaint: Paint
    private lateinit var auxPaint: Paint

    // 动画
    private lateinit var pulseAnimatorSet: AnimatorSet
    private lateinit var rippleAnimatorSet: AnimatorSet


    // 位图
    private lateinit var originalBitmap: Bitmap
    private lateinit var scaledBitmap: Bitmap

    // 几何参数
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Half the smaller side, so rings at maxRadius touch the nearer edge of the view.
     */
    private var maxRadius = 0f
    private val bounds = Rect()

    // 状态
    private var state = STATE_IDLE
    /**
     * Wall-clock start of the connecting pulse; it is reset whenever the connecting state is
     * entered, so the phase begins at 0.
     */
    private var startTime = 0L
    /**
     * View width divided by 600; every pixel size in onDraw is multiplied by it.
     */
    private var scale = 1f

    init {
        initPaints()
    }

    /**
     * Example: 3000 ms after startTime, 3000 % 1250 = 500, so progress is 0.4; the modulo already
     * keeps the value below 1.
     */
    private fun getCycleProgress(): Float {
        // 基于系统时间获取周期进度（0-1），与View刷新频率无关
        val elapsedTime = System.currentTimeMillis() - startTime
        val cycleLength = 1250L // 动画周期时长(ms)
        val progress = (elapsedTime % cycleLength).toFloat() / cycleLength
        return min(progress, 1f)
    }

    private fun initPaints() {
        // 文字画笔
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = GRAY_COLOR
            textSize = 48f
            typeface = Typeface.DEFAULT_BOLD
        }

        // 填充画笔
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = RED_COLOR
        }

        // 环形画笔
        ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = BLUE_COLOR
            strokeWidth = 5f
        }

        // 辅助画笔
        auxPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        // 初始化动画集合
        pulseAnimatorSet = AnimatorSet()
        rippleAnimatorSet = AnimatorSet()

        // 加载原始图片
        originalBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_power_off)
        // Starts as the same object as originalBitmap; onSizeChanged relies on that identity so it
        // never recycles the source.
        scaledBitmap = originalBitmap


        // 使用软件绘制层
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // 初始化边界
        bounds.set(0, 0, width, height)
    }

    // 映射数值范围
    private fun mapRange(
        value: Float,
        fromMin: Float,
        fromMax: Float,
        toMin: Float,
        toMax: Float
    ): Float {
        // Linear mapping; e.g. 0.4 from [0, 1] to [0.5, 0.75] gives 0.5 + 0.4 * 0.25 = 0.6.
        return toMin + (value - fromMin) * ((toMax - toMin) / (fromMax - fromMin))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (state) {
            STATE_IDLE -> {
                // 绘制 0.75 倍半径的圆环
                ringPaint.color = Color.parseColor("#ffffff")
                ringPaint.strokeWidth = 6 * scale
                val outerRadius = maxRadius * 0.75f
                // Alpha is set after the colour each time, because setting an opaque colour resets
                // alpha to 255.
                ringPaint.alpha = 50
                canvas.drawCircle(centerX, centerY, outerRadius, ringPaint)

                // 绘制最大半径的圆环
                val innerRadius = maxRadius
                // 255 * 0.1 = 25.5, truncated to 25.
                ringPaint.alpha = (255 * 0.1f).toInt()
                ringPaint.strokeWidth = 3 * scale
                canvas.drawCircle(centerX, centerY, innerRadius, ringPaint)

                // 绘制填充圆
                fillPaint.color = Color.parseColor("#ffffff")
                // 0xff * 0.4 = 102, a 40% white disc.
                fillPaint.alpha = (0xff * 0.4f).toInt()
                // Fixed at 159 design pixels; at w = 1080, scale 1.8 gives about 286 px.
                val fillRadius = 159 * scale
                canvas.drawCircle(centerX, centerY, fillRadius, fillPaint)

                // 绘制中心图标
                canvas.drawBitmap(
                    scaledBitmap,
                    centerX - scaledBitmap.width / 2f,
                    centerY - scaledBitmap.height / 2f,
                    null
                )
            }

            STATE_CONNECTING -> {
                // 基于系统时间计算周期进度（脱离View刷新频率）
                val cycleProgress = getCycleProgress()

                // 主题色和基础参数
                val baseRadius = maxRadius
                val ringStrokeWidth = 6 * scale
                val baseAlpha = 255

                // 绘制内环（分两段实现渐变）
                ringPaint.color = Color.parseColor("#0adbb5")
                ringPaint.strokeWidth = ringStrokeWidth

                // 内环第一段（半径在 0.5 到 0.75 倍之间变化）
                val radius1 = baseRadius * mapRange(cycleProgress, 0.0f, 1.0f, 0.5f, 0.75f)
                // Alpha falls as the ring grows: 0.6 * 255 = 153 at 0.5 R and 0.35 * 255 = 89 at
                // 0.75 R, staying inside 0..255.
                val alpha1 = ((1 - radius1 / baseRadius + 0.1) * baseAlpha).toInt()
                ringPaint.alpha = alpha1
                canvas.drawCircle(centerX, centerY, radius1, ringPaint)

                // 内环第二段（比第一段大 0.25 倍半径）
                val radius2 = (baseRadius * mapRange(cycleProgress, 0.0f, 1.0f, 0.5f, 0.75f) + baseRadius * 0.25).toFloat()
                val alpha2 = ((1 - radius2 / baseRadius + 0.1) * baseAlpha).toInt()
                ringPaint.alpha = alpha2
                canvas.drawCircle(centerX, centerY, radius2, ringPaint)

                // 绘制中心圆
                fillPaint.color = Color.parseColor("#0adbb5")
                fillPaint.alpha = 255
                // Only the pulse term is truncated to Int. Because sin(p * PI) rises from 0 to 1
                // and back, the radius moves between 139s + 10s and 139s + 20s; with scale 1.8
                // that is 250.2 + 18 up to 250.2 + 36.
                val circleRadius = 139 * scale + (20 * scale * (0.5 + sin(cycleProgress * PI) * 0.5)).toInt()
                canvas.drawCircle(centerX, centerY, circleRadius, fillPaint)

                // 绘制中心图标
                canvas.drawBitmap(
                    scaledBitmap,
                    centerX - scaledBitmap.width / 2f,
                    centerY - scaledBitmap.height / 2f,
                    null
                )

                // 循环播放动画（保持每帧重绘）
                invalidate()
            }

            STATE_CONNECTED -> {
                // 绘制 0.75 倍半径的圆环
                ringPaint.color = Color.parseColor("#0adbb5")
                // Same geometry as idle, but the rings and the fill use the connecting teal and
                // the disc is opaque.
                ringPaint.strokeWidth = 6 * scale
                val outerRadius = maxRadius * 0.75f
                ringPaint.alpha = 50
                canvas.drawCircle(centerX, centerY, outerRadius, ringPaint)

                // 绘制最大半径的圆环
                val innerRadius = maxRadius
                ringPaint.alpha = (255 * 0.1f).toInt()
                ringPaint.strokeWidth = 3 * scale
                canvas.drawCircle(centerX, centerY, innerRadius, ringPaint)

                // 绘制填充圆
                fillPaint.color = Color.parseColor("#0adbb5")
                fillPaint.alpha = 255
                val fillRadius = 159 * scale
                canvas.drawCircle(centerX, centerY, fillRadius, fillPaint)

                // 绘制中心图标
                canvas.drawBitmap(
                    scaledBitmap,
                    centerX - scaledBitmap.width / 2f,
                    centerY - scaledBitmap.height / 2f,
                    null
                )
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        maxRadius = min(w, h) / 2f

        // 计算缩放比例
        scale = w / 600f

        // 更新文字大小
        textPaint.textSize = 48 * scale

        // 更新环形线宽
        ringPaint.strokeWidth = 5 * scale

        bounds.set(0, 0, w, h)

        // 缩放图片
        val scaledWidth = (originalBitmap.width * scale).toInt()
        val scaledHeight = (originalBitmap.height * scale).toInt()
        // Only a copy made by an earlier onSizeChanged is recycled; the original is kept as the
        // source for every rescale.
        if (scaledBitmap != originalBitmap) {
            scaledBitmap.recycle()
        }
        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true)
    }

    // 设置视图状态
    fun setState(newState: Int) {
        // Setting the current state again returns early, so a repeated connecting call does not
        // restart the pulse phase.
        if (state == newState) return

        // 停止当前动画
        when (state) {
            STATE_CONNECTING -> pulseAnimatorSet.cancel()
            STATE_CONNECTED -> rippleAnimatorSet.cancel()
        }

        state = newState

        // 应用新状态
        when (newState) {
            STATE_IDLE -> {
                textPaint.color = GRAY_COLOR
                // 填充圆颜色
                fillPaint.color = RED_COLOR

                invalidate()
            }

            STATE_CONNECTING -> {
                startTime = System.currentTimeMillis()
                // 主题色初始化
                fillPaint.color = BLUE_ALT_COLOR
                invalidate() // 触发初始重绘
            }

            STATE_CONNECTED -> {
                // 已连接状态的文字颜色
                textPaint.color = BLUE_COLOR

                // 填充圆颜色

                fillPaint.color = CYAN_COLOR

                invalidate()

            }

        }
    }

    companion object {
        /**
         * These are private, so outside callers pass 0, 1 or 2 directly; any other value makes
         * onDraw draw nothing, because its when has no else branch.
         */
        private const val STATE_IDLE = 0
        private const val STATE_CONNECTING = 1
        private const val STATE_CONNECTED = 2
    }

}

// 颜色常量
private val GRAY_COLOR = Color.parseColor("#AAAAAA")
/**
 * File-private colours that initPaints and setState assign to the paints.
 */
private val RED_COLOR = Color.parseColor("#F44747")
private val BLUE_COLOR = Color.parseColor("#2DBBFF")
private val BLUE_ALT_COLOR = Color.parseColor("#2DBAFE")
private val CYAN_COLOR = Color.parseColor("#46FFF4")
