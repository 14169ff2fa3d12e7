/*
 * Draws a circular connection-status graphic whose look is chosen by setState: 0 shows a filled
 * disc with a center icon, 1 shows three expanding rings under a background disc, and 2 shows two
 * fixed rings with the background and icon. onSizeChanged derives the center, radius and a
 * width-based scale that every drawing step uses. setVip switches the ring color, the bitmaps and
 * the Lottie asset. State 1 animates by timing its rings from startTime and invalidating at the
 * end of each onDraw. A LottieAnimationView attached through setLottieView is shown only in state
 * 1.
 */
package com.landerex.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.calsatra.android.R
import com.calsatra.android.countdown.StateView
import com.landerex.App
import kotlin.math.min

class ConnectBreathView3(context: Context, attrs: AttributeSet) : View(context, attrs), StateView {
    companion object {
    }

    private val bounds: Rect = Rect()
    /**
     * These initializers run before the init block below, so initPaints can read the colors;
     * getMContext supplies the context.
     */
    private val colorPrimary = ContextCompat.getColor(getMContext(), R.color.text_primary)
    private val colorIdle = ContextCompat.getColor(getMContext(), R.color.connect_idle_v1)
    private val colorVip = ContextCompat.getColor(getMContext(), R.color.connect_vip_v1)

    private var fillPaint: Paint? = null
    private var strokePaint: Paint? = null
    private var bitmapPaint: Paint? = null

    /**
     * Ratio of view width to 600, applied to stroke widths; a 300px-wide view gives 0.5, turning a
     * 12f stroke into 6px.
     */
    private var scale = 1.0f

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f

    /** true: vip */
    private var vip = false

    /** 0: idle; 1: ripple; 2: static rings **/
    private var state = 0

    /**
     * Set when state 1 is entered; ripple timing is measured from here.
     */
    private var startTime = 0L

    private var rippleAnimator: AnimatorSet? = null

    private var pulseAnimator: AnimatorSet? = null

    private var centerBitmap: Bitmap? = null
    private lateinit var bgBitmap: Bitmap
    private lateinit var bgBitmapVip: Bitmap
    private var centerBitmapVip: Bitmap? = null

    private var lottieView: LottieAnimationView? = null

    /**
     * Shared by every bitmap helper in onDraw, which resets it before building each transform.
     */
    private lateinit var matrix2: Matrix

    private val pulseProgress: Float
        get() {
            // Elapsed time folded into a 1250ms cycle; 1875ms elapsed leaves 625, giving 0.5.
            return min(((System.currentTimeMillis() - startTime) % 1250L).toFloat() / 1250f, 1f)
        }

    private val rippleProgress: Float
        get() {
            // Same idea with a 3750ms cycle; 5625ms elapsed leaves 1875, giving 0.5.
            return min(((System.currentTimeMillis() - startTime) % 3750L).toFloat() / 3750f, 1f)
        }

    /**
     * Must stay below the color properties, because initPaints reads colorPrimary.
     */
    init {
        initPaints()
    }

    private fun initPaints() {
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = colorPrimary
        }
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = colorPrimary
            strokeWidth = 5f
        }
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        pulseAnimator = AnimatorSet()
        rippleAnimator = AnimatorSet()

        centerBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_connect_state_1)
        bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_connect_state_2_1)
        bgBitmapVip = BitmapFactory.decodeResource(resources, R.drawable.bg_connect_state_2_2)
        centerBitmapVip = BitmapFactory.decodeResource(resources, R.drawable.bg_connect_state_1_vip)

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // Width and height are still 0 during construction, so bounds stays empty until
        // onSizeChanged sets it.
        bounds.set(0, 0, width, height)

        matrix2 = Matrix()
    }

    private fun mapRange(x: Float, origStart: Float, origEnd: Float, resultStart: Float, resultEnd: Float): Float {
        // Linear remap; with 0..1 to 0.43..1, an input of 0.5 gives 0.715.
        return (x - origStart) * ((resultEnd - resultStart) / (origEnd - origStart)) + resultStart
    }

    private fun getColorLight(): Int {
        return if (vip) colorVip else colorIdle
    }

    fun getMContext(): Context {
        return context ?: App.instance
    }

    override fun onDraw(canvas: Canvas) {
        // Center icon, scaled to 0.3 of the radius by its height; the vip icon is used when available
        fun drawCenterBitmap(view: ConnectBreathView3, canvas: Canvas) {
            val bitmap = (if (view.vip) view.centerBitmapVip else null) ?: view.centerBitmap!!
            view.matrix2.reset()
            // Makes the bitmap's half-height equal 0.3 of the radius; with radius 300 and a
            // 200px-tall bitmap, 90/100 gives 0.9. The translate then puts the scaled bitmap's
            // center on the view center.
            val factor = view.radius * 0.3f / (bitmap.height / 2)
            view.matrix2.postScale(factor, factor)
            view.matrix2.postTranslate(view.centerX - bitmap.width / 2 * factor, view.centerY - bitmap.height / 2 * factor)
            canvas.drawBitmap(bitmap, view.matrix2, null)
        }

        fun drawCenterBitmapAlt(view: ConnectBreathView3, canvas: Canvas) {
            val bitmap = (if (view.vip) view.centerBitmapVip else null) ?: view.centerBitmap!!
            view.matrix2.reset()
            val factor = view.radius * 0.3f / (bitmap.height / 2)
            view.matrix2.postScale(factor, factor)
            view.matrix2.postTranslate(view.centerX - bitmap.width / 2 * factor, view.centerY - bitmap.height / 2 * factor)
            canvas.drawBitmap(bitmap, view.matrix2, null)
        }

        // Background disc, scaled to 0.7 of the radius by its width
        fun drawBackgroundBitmap(view: ConnectBreathView3, canvas: Canvas) {
            val bitmap = if (view.vip) view.bgBitmapVip else view.bgBitmap
            view.matrix2.reset()
            // Makes the bitmap's half-width equal 0.7 of the radius; radius 300 and width 400 give
            // 210/200 = 1.05. The vertical offset also uses the width, so the bitmap is vertically
            // centered only when it is square.
            val factor = view.radius * 0.7f / (bitmap.width / 2)
            view.matrix2.postScale(factor, factor)
            view.matrix2.postTranslate(view.centerX - bitmap.width / 2 * factor, view.centerY - bitmap.width / 2 * factor)
            canvas.drawBitmap(bitmap, view.matrix2, null)
        }

        fun drawBackgroundBitmapAlt(view: ConnectBreathView3, canvas: Canvas) {
            val bitmap = if (view.vip) view.bgBitmapVip else view.bgBitmap
            view.matrix2.reset()
            val factor = view.radius * 0.7f / (bitmap.width / 2)
            view.matrix2.postScale(factor, factor)
            view.matrix2.postTranslate(view.centerX - bitmap.width / 2 * factor, view.centerY - bitmap.width / 2 * factor)
            canvas.drawBitmap(bitmap, view.matrix2, null)
        }

        super.onDraw(canvas)
        if (state == 0) {
            strokePaint!!.color = colorPrimary
            strokePaint!!.strokeWidth = 3f * scale
            strokePaint!!.alpha = 0x7f

            strokePaint!!.strokeWidth = 5f * scale
            strokePaint!!.alpha = 0xa5

            strokePaint!!.strokeWidth = 7f * scale
            strokePaint!!.alpha = 0xcc

            // In the idle state, the only shapes drawn are this disc at 0.62 of the radius and the
            // center icon.
            fillPaint!!.color = colorPrimary
            fillPaint!!.alpha = 0xff
            fillPaint!!.shader = null
            canvas.drawCircle(centerX, centerY, radius * 0.62f, fillPaint!!)

            drawCenterBitmap(this, canvas)
        } else if (state == 1) {
            pulseProgress
            var radialRipple = rippleProgress
            strokePaint!!.color = getColorLight()

            // Moves the lead ring from 0.43r out to r over each 3750ms cycle; progress 0.5 puts it
            // at 0.715r.
            radialRipple = mapRange(radialRipple, 0f, 1f, 0.43f, 1f)
            val interim = radius * radialRipple
            // Rings get thinner and fainter toward the edge; at 0.715r the width is 12·scale·0.285
            // and the alpha is 255·(1−0.429), truncated to 145.
            strokePaint!!.strokeWidth = 12f * scale * (1 - (interim / radius))
            strokePaint!!.alpha = (255 * (1f - 0.6f * (interim / radius))).toInt()
            canvas.drawCircle(centerX, centerY, interim, strokePaint!!)

            // Trails the lead ring by 0.19r. When that would fall inside 0.43r, it wraps forward
            // by the 0.57r band width (−0.19 + 0.57 = +0.38). With the lead ring at 0.5r, the ring
            // lands at 0.88r.
            val secondRadius = if (interim - radius * 0.19 < radius * 0.43) {
                (interim + radius * 0.38).toFloat()
            } else {
                (interim - radius * 0.19).toFloat()
            }
            // Before the first onSizeChanged the radius is 0, so this radius is 0 and the ring is
            // skipped.
            if (secondRadius > 0.0f) {
                strokePaint!!.strokeWidth = 12f * scale * (1 - (secondRadius / radius))
                strokePaint!!.alpha = (255 * (1f - 0.6f * (secondRadius / radius))).toInt()
                canvas.drawCircle(centerX, centerY, secondRadius, strokePaint!!)
            }

            // Trails by 0.38r with the same wrap; with the lead ring at 0.5r, the ring lands at
            // 0.69r, so the three rings stay 0.19r apart.
            val thirdRadius = if (interim - radius * 0.38 < radius * 0.43) {
                (interim + radius * 0.19).toFloat()
            } else {
                (interim - radius * 0.38).toFloat()
            }

            if (thirdRadius > 0.0f) {
                strokePaint!!.strokeWidth = 12f * scale * (1 - (thirdRadius / radius))
                strokePaint!!.alpha = (255 * (1f - 0.6f * (thirdRadius / radius))).toInt()
                canvas.drawCircle(centerX, centerY, thirdRadius, strokePaint!!)
            }

            // Drawn after the rings, so the disc covers their inner part.
            drawBackgroundBitmap(this, canvas)

            // Requests another frame from inside onDraw, which keeps the rings moving for as long
            // as the state stays 1.
            invalidate()
        } else if (state == 2) {
            strokePaint!!.color = getColorLight()

            strokePaint!!.strokeWidth = 3f * scale
            strokePaint!!.alpha = 0x7f
            // Insets the outer ring by half its stroke width, because strokes are centered on the
            // path and would otherwise be clipped at the view edge.
            canvas.drawCircle(centerX, centerY, radius - 3f * scale / 2, strokePaint!!)

            strokePaint!!.strokeWidth = 5f * scale
            strokePaint!!.alpha = 0xa5
            canvas.drawCircle(centerX, centerY, radius * 0.81f, strokePaint!!)

            drawBackgroundBitmapAlt(this, canvas)
            drawCenterBitmapAlt(this, canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width keeps the previous geometry.
        if (w == 0) return
        centerX = w / 2.0f
        centerY = h / 2.0f
        radius = min(w, h) / 2.0f
        // The scale depends on width only, even when height is the smaller side.
        scale = w.toFloat() / 600.0f

        strokePaint!!.strokeWidth = 5f * scale
        bounds.set(0, 0, w, h)
    }

    fun setLottieView(lottieView: LottieAnimationView) {
        this.lottieView = lottieView
        if (vip) {
            // Chooses the asset from the current vip flag; setVip swaps it later if the flag
            // changes.
            lottieView.setAnimation("gi_v2.json")
        } else {
            lottieView.setAnimation("gi.json")
        }
    }

    override fun setState(state: Int) {
        // Repeating the current state does nothing, so startTime is not reset and a running ripple
        // is not restarted.
        if (this.state == state) return
        // Cancels the AnimatorSet paired with the state being left: the pulse set for 1 and the
        // ripple set for 2.
        when (this.state) {
            1 -> {
                pulseAnimator!!.cancel()
            }
            2 -> {
                rippleAnimator!!.cancel()
            }
        }
        this.state = state
        when (state) {
            0 -> {
                lottieView?.visibility = View.GONE
                invalidate()
            }
            1 -> {
                lottieView?.visibility = View.VISIBLE
                // Restarting the clock begins the ripple with the lead ring at 0.43r.
                startTime = System.currentTimeMillis()
                invalidate()
            }
            2 -> {
                lottieView?.visibility = View.GONE
                invalidate()
            }
        }

    }

    override fun setVip(vip: Boolean) {
        // Compared before assignment, so Lottie and bitmap updates happen only on a real change.
        val changed = this.vip != vip
        this.vip = vip
        if (changed) {
            if (vip) {
                lottieView?.setAnimation("gi_v2.json")
            } else {
                lottieView?.setAnimation("gi.json")
            }
            if (vip) {
                // Decodes the vip icon again each time vip is turned on.
                centerBitmapVip = BitmapFactory.decodeResource(resources, R.drawable.bg_connect_state_1_vip)
            }
            invalidate()
        }
    }

    override fun setVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view also takes no layout space.
        this.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
