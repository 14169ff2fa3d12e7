/*
 * Draws a round connect indicator in one of three states. The idle state paints two filled discs
 * with a white-tinted icon. The rotating state paints four dashed gradient rings that spin in
 * alternating directions around two icons, and keeps redrawing itself. The connected state paints
 * two icons. setState and setVip choose what onDraw paints, while onSizeChanged sets the center,
 * radius, density scale, dash pattern and icon scales that every draw step reads. Gradients and
 * icon scales are cached, and they are rebuilt on size, VIP or attach changes.
 */
package com.landerex.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.R
import com.calsatra.android.countdown.StateView
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Callers drive it through the StateView methods setState, setVip and setVisible, and its measured
 * height always follows from its width.
 */
class ConnectRotateView(context: Context?, attrs: AttributeSet?) : View(context, attrs), StateView {

    private object ThemeColors {
        @ColorInt val primaryBlue = Color.parseColor("#2DBBFF")
        @ColorInt val lightGray = Color.parseColor("#FFEEEEEE")
        @ColorInt val gray = Color.parseColor("#FFCCCCCC")
        @ColorInt val teal = Color.parseColor("#41D7B9")
        @ColorInt val orange = Color.parseColor("#FFB72B")
        @ColorInt val transparentTeal = Color.parseColor("#0041D7B9")
        @ColorInt val transparentOrange = Color.parseColor("#00FFB72B")
    }

    /**
     * The first three entries are the regular icon set and the last three the VIP set, in the
     * order loadBitmaps stores them, which is the offset of three that getBitmap relies on.
     */
    private object DrawableIds {
        val first: Int = R.drawable.icon_change_first
        val second: Int = R.drawable.icon_change_second
        val third: Int = R.drawable.icon_change_third
        val fourth: Int = R.drawable.icon_duck_first
        val fifth: Int = R.drawable.icon_duck_second
        val sixth: Int = R.drawable.icon_duck_third
    }

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_ROTATING = 1
        private const val STATE_CONNECTED = 2

        private const val RING_COUNT = 4
        private const val ICON_COUNT = 3
        private const val ROTATION_DURATION_MS = 2500L

        /**
         * density is the view width divided by this, so strokes and dashes given in design pixels
         * scale with the view; a 540 px wide view gives density 0.5 and turns a 4 px stroke into 2
         * px.
         */
        private const val DESIGN_WIDTH_PX = 1080
        /**
         * onMeasure sets the height to width times this, so a width of 1080 gives a height of
         * 1650.
         */
        private const val DESIGN_ASPECT_RATIO = 1.5277778f

        private const val STROKE_WIDTH_PRIMARY = 3f
        private const val STROKE_WIDTH_SECONDARY = 4f
        private const val STROKE_WIDTH_TERTIARY = 5f
        private const val DASH_ON_LENGTH = 20f
        private const val DASH_OFF_LENGTH = 10f

        private const val RADIUS_IDLE_OUTER = 1.0f
        private const val RADIUS_IDLE_INNER = 0.6632f
        /**
         * For each icon index, targetRadius is radius times this ratio, and computeIconScales
         * scales the bitmap so its width equals twice that.
         */
        private val ICON_POSITION_RATIOS = floatArrayOf(0.2315f, 0.8f, 1.1354f)

        private const val FULL_ROTATION_ANGLE = 360f

        /**
         * Ring radius multipliers for the rotating state; with radius 100 the rings sit near 78,
         * 121, 171 and 229, before half the stroke width is subtracted.
         */
        private val ringFactors = floatArrayOf(
            0.7823529f,
            1.2117647f,
            1.7058823f,
            2.2941177f
        )

        /**
         * Starting angle of each ring in degrees, to which the progress angle of the current cycle
         * is added.
         */
        private val baseAngles = floatArrayOf(90f, -180f, 135f, -45f)

        private val unitScales = floatArrayOf(1f, 1f, 1f)

        /**
         * createGradient spans each ring's gradient from center times (1 - a * 0.7) to center
         * times (1 + a * 0.7), where a grows with the ring index.
         */
        private const val GRADIENT_SCALE = 0.7f
        private const val GRADIENT_CENTER_OFFSET = 1f
        private const val CONNECT_STROKE_WIDTH = 3f
        private const val CONNECT_ALPHA = 128

        private const val BOUNDS_TOLERANCE = 0.001f
    }

    private var state = STATE_IDLE
    private var isVip = false
    /**
     * Reference time for getCycleProgress, set when rotation starts.
     */
    private var startTime = 0L
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    /**
     * Scale from design pixels to view pixels, set in updateSize.
     */
    private var density = 1f
    private var touchRadius = 0f

    private lateinit var dotPaint: Paint
    private lateinit var circlePaint: Paint
    private lateinit var strokePaint: Paint
    private lateinit var whitePaint: Paint

    private var dashEffect: DashPathEffect? = null
    /**
     * One gradient per ring; a null entry is rebuilt on the next draw by getGradient.
     */
    private val gradients = arrayOfNulls<LinearGradient>(RING_COUNT)
    private var primaryAnimator: AnimatorSet? = null
    private var secondaryAnimator: AnimatorSet? = null

    private val bitmaps = arrayOfNulls<Bitmap>(6)
    private val bounds = Rect()
    private val matrix = Matrix()
    private data class IconScale(val scale: Float, val targetRadius: Float)

    private val iconScales = arrayOfNulls<IconScale>(ICON_COUNT)
    private val isStatic = true

    init {
        init()
    }

    /**
     * Returns the fraction of the current 2500 ms cycle, in the range 0 to just under 1; 3750 ms
     * after startTime gives 1250 % 2500 = 1250, which is 0.5.
     */
    private fun getCycleProgress(): Float {
        return ((System.currentTimeMillis() - startTime) % ROTATION_DURATION_MS) / ROTATION_DURATION_MS.toFloat()
    }

    private fun distanceBetween(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt((x1 - x2).pow(2) + (y1 - y2).pow(2))
    }

    /**
     * Returns a diagonal gradient from the transparent to the opaque light color, and the ring
     * index picks how wide it spreads around the center. For index 0 with centerX 540, a = 0.23
     * gives a span from 540 * 0.839 = 453.06 to 540 * 1.161 = 626.94. The colors follow isVip at
     * the moment the gradient is created, which is why setVip clears the cache.
     */
    private fun createGradient(index: Int): LinearGradient? {
        val alpha = when (index) {
            1 -> 0.43f
            2 -> 0.63f
            3 -> 0.83f
            else -> 0.23f
        }
        // Before sizing, centerX truncates to zero, so this returns null and getGradient tries
        // again on a later draw.
        return if (centerX.toInt() != 0) {
            LinearGradient(
                centerX * (GRADIENT_CENTER_OFFSET - alpha * GRADIENT_SCALE),
                centerY * (GRADIENT_CENTER_OFFSET - alpha * GRADIENT_SCALE),
                centerX * (GRADIENT_CENTER_OFFSET + alpha * GRADIENT_SCALE),
                centerY * (GRADIENT_CENTER_OFFSET + alpha * GRADIENT_SCALE),
                intArrayOf(currentLightTransparentColor, currentLightColor),
                null,
                Shader.TileMode.CLAMP
            )
        } else null
    }

    /**
     * Draws the bitmap scaled evenly by its cached IconScale and centered on the view. It returns
     * without drawing if the bitmap or its scale is missing, for example after a detach has
     * cleared iconScales.
     */
    private fun drawIcon(
        canvas: Canvas,
        bitmap: Bitmap?,
        index: Int,
        paint: Paint?
    ) {
        val icon = bitmap ?: return
        val scale = iconScales.getOrNull(index) ?: return

        matrix.reset()
        // targetRadius * 2 equals icon.width * scale whenever computeIconScales derived the scale
        // from this same bitmap.
        val scaledWidth = scale.targetRadius * 2
        val scaledHeight = icon.height * scale.scale
        val translateX = centerX - scaledWidth / 2f
        val translateY = centerY - scaledHeight / 2f

        // Scaling comes before translating, so the translation stays in view pixels rather than
        // being scaled.
        matrix.postScale(scale.scale, scale.scale)
        matrix.postTranslate(translateX, translateY)
        canvas.drawBitmap(icon, matrix, paint)
    }

    private fun drawConnectedState(canvas: Canvas) {
        if (!isStatic) {
            with(circlePaint) {
                color = currentLightColor
                alpha = CONNECT_ALPHA
                strokeWidth = density * CONNECT_STROKE_WIDTH
                canvas.drawCircle(
                    centerX,
                    centerY,
                    radius - strokeWidth / 2,
                    this
                )
            }
        }
        // Icon 0 is drawn last, so it sits on top of icon 2.
        drawIcon(canvas, getBitmap(2), 2, null)
        drawIcon(canvas, getBitmap(0), 0, null)
    }

    private fun drawRotatingState(canvas: Canvas) {
        val progress = getCycleProgress()
        repeat(RING_COUNT) { index ->
            canvas.save()
            // Even rings turn clockwise and odd rings counter-clockwise, each by a full turn per
            // cycle; at progress 0.25, ring 1 is at -180 - 90 = -270 degrees.
            canvas.rotate(
                baseAngles[index] + FULL_ROTATION_ANGLE * progress *
                        (if (index % 2 == 0) 1f else -1f), centerX, centerY
            )
            strokePaint.apply {
                color = currentLightColor
                strokeWidth = density * STROKE_WIDTH_SECONDARY
                // When a shader is set it supplies the colors, so the plain color only shows when
                // getGradient returns null.
                shader = getGradient(index)
                canvas.drawCircle(
                    centerX,
                    centerY,
                    radius * ringFactors[index] - strokeWidth / 2,
                    this
                )
            }
            // Restoring the canvas keeps this ring's rotation out of the next ring and out of the
            // icons.
            canvas.restore()
        }
        drawIcon(canvas, getBitmap(1), 1, null)
        drawIcon(canvas, getBitmap(0), 0, null)
        // Each frame schedules the next, so the rings keep spinning only while state stays
        // rotating.
        invalidate() // Continuous animation
    }

    private fun drawIdleState(canvas: Canvas) {
        if (!isStatic) {
            with(circlePaint) {
                color = ThemeColors.lightGray
                strokeWidth = density * STROKE_WIDTH_PRIMARY
                canvas.drawCircle(
                    centerX,
                    centerY,
                    radius - strokeWidth / 2,
                    this
                )
            }
        }
        // The light gray disc is drawn first, and the smaller gray disc covers its middle.
        dotPaint.color = ThemeColors.lightGray
        canvas.drawCircle(centerX, centerY, radius * RADIUS_IDLE_OUTER, dotPaint)
        dotPaint.color = ThemeColors.gray
        canvas.drawCircle(centerX, centerY, radius * RADIUS_IDLE_INNER, dotPaint)

        getBitmap(0)?.let {
            // whitePaint's SRC_IN filter paints the icon's opaque pixels white.
            drawIcon(canvas, it, 0, whitePaint)
        }
    }

    private val currentLightColor: Int
        get() = if (isVip) ThemeColors.orange else ThemeColors.teal

    private val currentLightTransparentColor: Int
        get() = if (isVip) ThemeColors.transparentOrange else ThemeColors.transparentTeal

    // VIP bitmaps are stored after the three regular ones
    private fun getBitmap(index: Int): Bitmap? {
        // An index past the array yields null through getOrNull.
        return if (isVip) bitmaps.getOrNull(index + 3) else bitmaps.getOrNull(index)
    }

    /**
     * A null result from createGradient leaves the slot empty, so the creation is tried again on
     * every call until it succeeds.
     */
    private fun getGradient(index: Int): LinearGradient? {
        if (gradients[index] == null) gradients[index] = createGradient(index)
        return gradients[index]
    }

    private fun onStateComplete() {
    }

    private fun onStateStart(previousState: Int) {
        // Restarts the cycle clock, so the rings begin at their base angles.
        if (previousState != STATE_ROTATING) startTime = System.currentTimeMillis()

    }

    private fun onStateIdle() {
    }

    private fun initPaints() {
        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = ThemeColors.primaryBlue
        }
        // This width holds until updateSize replaces it with a density-scaled value.
        circlePaint.strokeWidth = 5f
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }
        whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = PorterDuffColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun init() {
        initPaints()
        loadBitmaps()
        loadDimensions()
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private fun resetGradients() {
        gradients.fill(null)
    }

    private fun loadBitmaps() {
        val res = resources
        bitmaps[0] = BitmapFactory.decodeResource(res, DrawableIds.first)
        bitmaps[1] = BitmapFactory.decodeResource(res, DrawableIds.second)
        bitmaps[2] = BitmapFactory.decodeResource(res, DrawableIds.third)
        bitmaps[3] = BitmapFactory.decodeResource(res, DrawableIds.fourth)
        bitmaps[4] = BitmapFactory.decodeResource(res, DrawableIds.fifth)
        bitmaps[5] = BitmapFactory.decodeResource(res, DrawableIds.sixth)
    }

    private fun loadDimensions() {
        touchRadius = resources.getDimension(2131166714)
    }

    /**
     * For each icon, scale = 2 * targetRadius / bitmap width. Radius 253.8 with ratio 0.2315 gives
     * targetRadius ≈ 58.75, so a bitmap 100 px wide gets a scale of about 1.175. Missing, recycled
     * or zero-width bitmaps get a scale of 1. The result depends on radius, so it is only correct
     * after updateSize has run.
     */
    private fun computeIconScales() {
        repeat(ICON_COUNT) { index ->
            val targetRadius = radius * ICON_POSITION_RATIOS[index]
            val bitmap = getBitmap(index)
            val scale = if (bitmap != null && bitmap.width > 0 && !bitmap.isRecycled) {
                if (bitmap.width > BOUNDS_TOLERANCE) 2 * targetRadius / bitmap.width else 1f
            } else {
                1f
            }
            iconScales[index] = IconScale(scale, targetRadius)
        }
    }

    private fun updateDashEffect() {
        // Dash lengths scale with density; at density 0.5 the pattern is 10 px on and 5 px off.
        dashEffect = DashPathEffect(floatArrayOf(DASH_ON_LENGTH * density, DASH_OFF_LENGTH * density), 0f)
        strokePaint.pathEffect = dashEffect
    }

    /**
     * For a 1080 × 1650 view, the center is (540, 825), the radius is 540 × 0.47 = 253.8 and the
     * density is 1.0. Non-positive dimensions are logged, and the previous values are kept.
     */
    private fun updateSize(
        width: Int,
        height: Int
    ) {
        if (width > 0 && height > 0) {
            centerX = width / 2f
            centerY = height / 2f
            radius = width.coerceAtMost(height) / 2f * 0.47f
            density = width / DESIGN_WIDTH_PX.toFloat()
            circlePaint.strokeWidth = density * STROKE_WIDTH_TERTIARY
            bounds.set(0, 0, width, height)
        } else {
            LogUtil.instance.logInfo("ConnectRotateView: Invalid dimensions - width: $width, height: $height")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Recomputed here because onDetachedFromWindow clears iconScales.
        computeIconScales()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        primaryAnimator?.cancel()
        secondaryAnimator?.cancel()
        gradients.fill(null)
        iconScales.fill(null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A state outside the three known values draws nothing.
        when (state) {
            STATE_IDLE -> drawIdleState(canvas)
            STATE_ROTATING -> drawRotatingState(canvas)
            STATE_CONNECTED -> drawConnectedState(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both the height spec and the mode are ignored.
        val width = MeasureSpec.getSize(widthMeasureSpec) // Use view width only
        setMeasuredDimension(width, (width * DESIGN_ASPECT_RATIO).toInt())
    }

    override fun onSizeChanged(
        width: Int,
        height: Int,
        oldWidth: Int,
        oldHeight: Int
    ) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // updateSize has to run first, because the dash effect, gradients and icon scales all read
        // the density, center or radius it sets.
        updateSize(width, height)
        updateDashEffect()
        resetGradients()
        computeIconScales()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            // A touch-down inside touchRadius of the center clicks right away and claims the
            // gesture. Outside that radius it returns false, so Android delivers no further events
            // of that gesture to this view.
            MotionEvent.ACTION_DOWN -> {
                val dist = distanceBetween(event.x, event.y, centerX, centerY)
                if (dist <= touchRadius) {
                    performClick()
                    true
                } else {
                    false
                }
            }
            else -> super.onTouchEvent(event)
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
    }

    override fun setState(newState: Int) {
        // Setting the same state again does nothing, so startTime is not reset.
        if (state == newState) return
        primaryAnimator?.cancel()
        secondaryAnimator?.cancel()
        val oldState = state
        state = newState
        when (newState) {
            STATE_ROTATING -> onStateStart(oldState)
            STATE_CONNECTED -> onStateComplete()
            STATE_IDLE -> onStateIdle()
        }
        // Redrawing in the rotating state starts the self-invalidating frame loop.
        invalidate()
    }

    override fun setVip(vip: Boolean) {
        if (isVip != vip) {
            isVip = vip
            // Colors and bitmaps differ for VIP, so the gradients and icon scales are rebuilt.
            resetGradients()
            computeIconScales()
            invalidate()
        }
    }

    override fun setVisible(visible: Boolean) {
        // GONE also removes the view from layout, not just from drawing.
        visibility = if (visible) View.VISIBLE else View.GONE
    }

}
