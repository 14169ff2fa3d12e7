/*
 * Draws a gauge whose colored arc and needle follow progress from 0 to 1. Each onDraw scales the
 * arc bitmaps to the view width and fills a pie-shaped path with a shader over the arc bitmap to
 * reveal the swept part. It then rotates the needle bitmap about a pivot and draws two circles
 * there. progress is either set directly or, once start has run, derived from elapsed time over
 * ten seconds; while animating, each frame schedules the next until progress reaches 1 and the
 * listener fires.
 */
package com.calsatra.android.ui.view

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
import com.calsatra.android.res.SpeedometerRes

class SpeedometerView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    //init params
    var mOffsetY: Float;
    /**
     * Circle radii are in arc-bitmap pixels and get multiplied by scale when drawn; with scale 0.5
     * the default 50 becomes 25 px.
     */
    var mSmallCircleRadius: Int;
    /**
     * Paints the arc path with the arc bitmap's pixels, so the path acts as a window onto that
     * bitmap.
     */
    private var bitmapShader: BitmapShader;
    var mBigCircleRadius: Int;
    /**
     * Degrees clockwise from the positive x axis: starting at -234 and sweeping 288 runs from 126°
     * at lower left over the top to 54° at lower right.
     */
    var mStartAngle: Int;
    var mMaxSweepAngle: Int;
    /**
     * True from start until the frame where progress reaches 1.
     */
    private var animating: Boolean = false;
    private lateinit var arcDrawable: Drawable;
    private lateinit var arcBitmap: Bitmap;

    private lateinit var needleDrawable: Drawable;
    private lateinit var needleBitmap: Bitmap;

    private lateinit var rotateMatrix: Matrix;
    private lateinit var scaleMatrix: Matrix;

    /**
     * Zero until start is called; while zero, onDraw leaves progress as set from outside.
     */
    private var startTime: Long = 0;
    var progress: Float = 0f;
    private var onFinishedListener: OnFinishedListener? = null;
    private lateinit var arcPaint: Paint;
    private lateinit var centerPaint: Paint;
    private lateinit var arcPath: Path;

    init {
        mOffsetY = 1.1f;
        mSmallCircleRadius = 30;
        mBigCircleRadius = 50;

        mStartAngle = -234;
        mMaxSweepAngle = 288;

        arcDrawable = resources.getDrawable(SpeedometerRes.arcDrawable);
        var bitmapDrawable = resources.getDrawable(SpeedometerRes.arcBitmap);
        needleDrawable = resources.getDrawable(SpeedometerRes.needleDrawable);

        // Both casts require bitmap drawables, or construction throws ClassCastException.
        arcBitmap = (bitmapDrawable as BitmapDrawable).bitmap;
        needleBitmap = (needleDrawable as BitmapDrawable).bitmap;

        bitmapShader = BitmapShader(arcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        scaleMatrix = Matrix();
        rotateMatrix = Matrix();

        arcPaint = Paint();
        centerPaint = Paint();
        centerPaint.setAntiAlias(true);

        arcPath = Path();
        arcPaint = Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.color = Color.WHITE;
        arcPaint.style = Paint.Style.FILL;
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var w = width;
        var h = height;

        if (startTime > 0) {
            // Elapsed time maps linearly onto progress over 10 s: 2500 ms gives 0.25, and anything
            // past 10 s gives exactly 1, which ends the animation below.
            var diff = System.currentTimeMillis() - startTime;
            progress = if (diff < 0) {
                0f;
            } else if (diff < 10 * 1000) {
                diff / (10 * 1000f);
            } else {
                1f;
            }
        }
        scaleMatrix.reset();
        rotateMatrix.reset();


        // Everything is sized from the arc bitmap's width: a 400 px bitmap in a 200 px view gives
        // scale 0.5.
        val scale = width.toFloat() / arcBitmap.width;

        scaleMatrix.setScale(scale, scale);
        // The shader uses the same scale so its pixels line up with the scaled background.
        bitmapShader.setLocalMatrix(scaleMatrix);

        val arcDrawable = arcDrawable as BitmapDrawable;
        val bitmap = arcDrawable.bitmap;
        canvas.drawBitmap(bitmap, scaleMatrix, arcPaint)
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        arcPaint.shader = bitmapShader;

        val bitmapWidth = arcBitmap.width;
        val needleWidthBitmapWidth = needleBitmap.width;


        //====step 01  draw arc
        var radius = bitmapWidth shr 1;
        arcPath.reset();

        // The pivot sits at the bitmap's horizontal center and mOffsetY radii down; for radius
        // 200, scale 0.5 and mOffsetY 1.1 that is (100, 110).
        val startX = radius * scale;
        val startY = radius * mOffsetY * scale;
        arcPath.moveTo(startX, startY);
        arcPath.lineTo(bitmapWidth * scale, radius * mOffsetY * scale);

        // The sweep grows with progress, so at 0.5 it covers 144° and ends at the top.
        arcPath.arcTo(0f, 0f, bitmapWidth * scale, bitmapWidth * scale, mStartAngle * 1f, mMaxSweepAngle * progress, true);

        // Joining back to the pivot closes the swept part into a slice that the shader fills.
        arcPath.lineTo(startX, startY);
        arcPath.close();
        canvas.drawPath(arcPath, arcPaint);

        //====step arc end.

        //====step 02  draw needle
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        var centerXY = needleWidthBitmapWidth shr 1;
        // Offsets by half the needle bitmap's width on both axes so that bitmap's center lands on
        // the pivot.
        var centerX = (radius - centerXY) * scale;
        var centerY = (radius * mOffsetY - centerXY) * scale;
        //平移画布
        canvas.translate(centerX, centerY);
        needleDrawable.setBounds(0, 0, w, h);
        rotateMatrix.setScale(scale, scale);
        // The needle turns with the arc: progress 0 gives -144°, 0.5 gives 0° and 1 gives 144°,
        // about the needle bitmap's scaled center.
        val offsetAngle = mMaxSweepAngle * progress + (mStartAngle + 90)
        rotateMatrix.postRotate(offsetAngle, centerXY * scale, centerXY * scale);
        canvas.drawBitmap(needleBitmap, rotateMatrix, arcPaint)
        // Pops the needle layer and with it the translation above.
        canvas.restore();
        //========step end.

        centerPaint.color = Color.parseColor("#4015CEA9");
        val unit = scale;
        // Moves the origin to the pivot so both circles are centered on it.
        canvas.translate(radius * scale, radius * mOffsetY * scale);
        canvas.drawCircle(0f, 0f, (mBigCircleRadius * unit), centerPaint)
        canvas.drawCircle(0f, 0f, (mSmallCircleRadius * unit), centerPaint)

        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        if (animating) {
            // Schedules another frame; with the check below, the loop stops once progress hits 1.
            postInvalidate()
        }
        // Exact equality holds because the timed branch assigns 1f once 10 s have passed.
        if (animating && progress == 1f) {
            animating = false;
            onFinishedListener?.onFinished();
        }

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the measured width for both sides, so the height from the spec is ignored.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    fun setOnFinishedListener(onFinishedListener: OnFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    // Runs the timed animation: progress follows the time from now, and the finish listener fires at 1.
    fun start() {
        // A nonzero startTime switches onDraw to time-driven progress for all later frames.
        startTime = System.currentTimeMillis();
        animating = true;
        invalidate();
    }

    /**
     * Called once per animation, on the draw pass where progress reaches 1.
     */
    interface OnFinishedListener {
        fun onFinished();

    }
}
