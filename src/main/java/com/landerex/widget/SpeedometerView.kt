/*
 * Draws a gauge in a square view: a dial bitmap, a wedge filled with a bitmap whose sweep follows
 * progress, a needle turned to the wedge's end, and two circles at the gauge center. Every bitmap
 * is scaled by the view width divided by the progress bitmap's width. The center sits at half that
 * bitmap's width across and mOffsetY times that down. Progress comes from setProgress until
 * start() is called; after that each onDraw computes it from elapsed time, keeps redrawing while
 * animating and calls the OnFinishedListener when progress reaches 1.
 */
package com.landerex.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.calsatra.android.res.DrawableRes

class SpeedometerView(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {
    private lateinit var dialDrawable: Drawable
    private lateinit var needleDrawable: Drawable

    private lateinit var faceBitmap: Bitmap
    private lateinit var needleBitmap: Bitmap

    private lateinit var faceShader: BitmapShader
    private lateinit var shaderMatrix: Matrix
    private lateinit var needleMatrix: Matrix
    /**
     * A value of 0 means start() was never called. Once it is set, every draw replaces
     * progressValue with a value based on the clock.
     */
    private var startTime = 0L
    private var animating = false
    private lateinit var circlePaint: Paint
    private lateinit var arcPaint: Paint
    private lateinit var arcPath: Path

    private var progressValue: Float = 0f
    /**
     * Multiplies the face radius to move the gauge center below the bitmap's middle; a 150 px
     * radius puts the center at y 165 before scaling.
     */
    var mOffsetY: Float = 1.1f
    var mSmallCircleRadius: Int = 30
    var mBigCircleRadius: Int = 50
    /**
     * Angles are in degrees with 0 at three o'clock and clockwise positive, so a full sweep runs
     * from -234 to 54.
     */
    var mStartAngle: Int = -234
    var mMaxSweepAngle: Int = 288

    private var onFinishedListener: OnFinishedListener? = null

    /**
     * This does not invalidate the view, so the new value appears at the next draw, and only while
     * start() has not been called.
     */
    fun setProgress(progress: Float) {
        progressValue = progress
    }

    fun getProgress(): Float {
        return progressValue
    }

    /** Runs the timed animation: progress follows the time from now, and the finish listener fires at 1. */
    fun start() {
        startTime = System.currentTimeMillis()
        animating = true
        invalidate()
    }

    init {
        initPaints()
    }

    private fun initPaints() {
        dialDrawable = resources.getDrawable(DrawableRes.speedometerDial)
        faceBitmap = (resources.getDrawable(DrawableRes.speedometerProgress) as BitmapDrawable).bitmap
        needleDrawable = resources.getDrawable(DrawableRes.speedometerNeedle)
        needleBitmap = (needleDrawable as BitmapDrawable).bitmap
        faceShader = BitmapShader(faceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shaderMatrix = Matrix()
        needleMatrix = Matrix()
        arcPaint = Paint()
        circlePaint = Paint().apply {
            isAntiAlias = true
        }
        arcPath = Path()
        arcPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = getHeight()
        val width = getWidth()
        // Progress rises linearly over 10 seconds; 2500 ms gives 0.25, 10 s or more clamps to 1,
        // and a negative difference gives 0.
        if (startTime > 0) {
            var timeDifference = System.currentTimeMillis() - startTime
            if (timeDifference < 0) {
                progressValue = 0.0f
            } else if (timeDifference < 10000) {
                progressValue = timeDifference.toFloat() / 10000.0f
            } else {
                progressValue = 1.0f
            }
        }

        //重置matrix
        shaderMatrix.reset()
        needleMatrix.reset()
        //计算放大的倍数
        val scaleFactor: Float = getWidth().toFloat() / faceBitmap.getWidth()
        //设置放大的倍数
        shaderMatrix.setScale(scaleFactor, scaleFactor)
        //设置矩阵
        faceShader.setLocalMatrix(shaderMatrix)
        val dialBitmap = (dialDrawable as BitmapDrawable).bitmap
        canvas.drawBitmap(dialBitmap, shaderMatrix, arcPaint)
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        arcPaint.shader = faceShader
        val bitmapWidth = faceBitmap.width
        val needleWidth = needleBitmap.width
        val faceRadius = (bitmapWidth shr 1).toFloat()
        arcPath.reset()
        arcPath.moveTo(faceRadius * scaleFactor, faceRadius * mOffsetY  * scaleFactor)
        arcPath.lineTo(bitmapWidth * scaleFactor, faceRadius * mOffsetY * scaleFactor)
        val totalAngle = mMaxSweepAngle * progressValue
        // With forceMoveTo true, the arc starts a new contour. The filled area is therefore the
        // arc plus the line back to the center point, and the earlier moveTo and lineTo segment
        // encloses no area. The arc's oval is centered at half the bitmap width on both axes,
        // while the wedge closes to the offset center below that point.
        arcPath.arcTo(
            0f,
            0f,
            bitmapWidth * scaleFactor,
            bitmapWidth * scaleFactor,
            mStartAngle.toFloat(),
            totalAngle,
            true
        )
        arcPath.lineTo(faceRadius * scaleFactor, faceRadius * mOffsetY * scaleFactor)
        arcPath.close()
        canvas.drawPath(arcPath, arcPaint)
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        val needleRadius = (needleWidth shr 1).toFloat()
        //画指针
        //指针移动到中心点
        canvas.translate(
            (faceRadius - needleRadius) * scaleFactor,
            (faceRadius * mOffsetY - needleRadius) * scaleFactor
        )
        needleDrawable.setBounds(0, 0, width, height)
        needleMatrix.setScale(scaleFactor, scaleFactor)
        // At progress 0.25 the sweep is 72, so the needle is rotated by 72 + (-144) = -72 degrees
        // around its own midpoint.
        val rotationDegrees = totalAngle + (mStartAngle + 90)
        needleMatrix.postRotate(
            rotationDegrees,
            needleRadius * scaleFactor,
            needleRadius * scaleFactor
        )
        canvas.drawBitmap(needleBitmap, needleMatrix, arcPaint)
        // Pops the layer saved just before the needle, which also undoes the needle translation,
        // so the next translate starts from the view origin.
        canvas.restore()
        //画圆
        circlePaint.color = Color.parseColor("#4015CEA9")
        canvas.translate(faceRadius * scaleFactor, (faceBitmap.width shr 1) * mOffsetY * scaleFactor)
        canvas.drawCircle(0f, 0f, mBigCircleRadius * scaleFactor, circlePaint)
        canvas.drawCircle(0f, 0f, mSmallCircleRadius * scaleFactor, circlePaint)
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        // Asking for another draw on every frame keeps onDraw running in a loop while the
        // animation runs.
        if (animating) {
            postInvalidate()
        }
        // Exact equality holds because the timed branch assigns exactly 1.0f after 10 s, so the
        // listener fires once per start().
        if (animating && progressValue == 1f) {
            animating = false
            onFinishedListener?.onFinished()
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both sides take the measured width, so the view is square and follows its width.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    interface OnFinishedListener {
        fun onFinished()
    }

    fun setOnFinishedListener(listener: OnFinishedListener) {
        onFinishedListener = listener
    }
}
