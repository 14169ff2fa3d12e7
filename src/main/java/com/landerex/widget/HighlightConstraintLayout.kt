package com.landerex.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.calsatra.android.R
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.extension.dpToPx
import com.calsatra.android.store.DataStore2

class HighlightConstraintLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * The paddings grow the hole beyond the guide view's bounds, in pixels.
     */
    var maskPaddingLeft: Float = 0f
    var maskPaddingRight: Float = 0f
    var maskPaddingTop: Float = 0f
    var maskPaddingBottom: Float = 0f
    private var bitmapLeft: Float = 0f
    private var bitmapTop: Float = 0f
    /**
     * Defaults are in pixels; layout attributes override them.
     */
    var maskCornerRadius: Float = 40f
    private var maskCornerRadiusY: Float = 40f
    private var maskColor = Color.parseColor("#50000000")

    private val maskPaint = Paint().apply {
        // Initialize the PorterDuff Xfermode to create the highlight hole effect
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    private val highlightPaint = Paint().apply {
        color = Color.parseColor("#ffffffff") // Initialize with white color
        isAntiAlias = true
    }

    private var passThroughTouches = false
    private var maskTopEnabled = false
    var maskTopView: HighlightConstraintLayout? = null

    init {
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HighlightConstraintLayout)
        maskCornerRadius = typedArray.getDimension(R.styleable.HighlightConstraintLayout_maskCornerRadius, maskCornerRadius)
        maskCornerRadiusY = typedArray.getDimension(R.styleable.HighlightConstraintLayout_maskCornerRadiusY, maskCornerRadiusY)
        maskPaddingLeft = typedArray.getDimension(R.styleable.HighlightConstraintLayout_maskPaddingLeft, maskPaddingLeft)
        maskPaddingRight = typedArray.getDimension(R.styleable.HighlightConstraintLayout_maskPaddingRight, maskPaddingRight)
        maskTopEnabled = typedArray.getBoolean(R.styleable.HighlightConstraintLayout_maskTopVisible, maskTopEnabled)
        passThroughTouches = typedArray.getBoolean(R.styleable.HighlightConstraintLayout_passThrough, passThroughTouches)
        maskPaddingTop = typedArray.getDimension(R.styleable.HighlightConstraintLayout_maskPaddingTop, maskPaddingTop)
        maskPaddingBottom = typedArray.getDimension(R.styleable.HighlightConstraintLayout_maskPaddingBottom, maskPaddingBottom)
        maskColor = typedArray.getColor(R.styleable.HighlightConstraintLayout_maskColor, maskColor)
        typedArray.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (isInEditMode) {
            return
        }

        // Apply the guide/mask effect only if the layout is enabled
        if (getTag(R.id.highlight_tag) == true) {
            // The offscreen layer is needed so DST_OUT erases only the overlay drawn below, not
            // pixels already in the window; restoreToCount at the end composites it back.
            val saveCount = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)

            setLayerType(LAYER_TYPE_SOFTWARE, null) // Use software layer type for custom drawing

            // Find the child layout that acts as the mask top view
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // The loop does not break, so if several children have maskTopEnabled set, the
                // last one wins. A child that no longer has it set is cleared from the field.
                if (child is HighlightConstraintLayout && child.maskTopEnabled) {
                    maskTopView = child
                } else if (maskTopView === child) {
                    maskTopView = null
                }
            }

            // Draw the background (dark overlay)
            canvas.drawColor(maskColor)

            // Find the specific child view to be highlighted
            var layoutGuide: View? = null
            maskTopView?.let {
                for (i in 0 until it.childCount) {
                    val child = it.getChildAt(i)
                    // Only the first child of maskTopView tagged true is highlighted. Any others
                    // are ignored here and in touch handling.
                    if (child.getTag(R.id.highlight_tag) == true) {
                        layoutGuide = child
                        break
                    }
                }
            }

            // Create a bitmap of the mask top view and draw it onto the canvas
            maskTopView?.let { maskTopView ->
                if (maskTopView.width > 0 && maskTopView.height > 0) {
                    // Bitmap.createBitmap throws on a zero size, so this runs only after
                    // maskTopView has been laid out.
                    val bitmap = Bitmap.createBitmap(maskTopView.width, maskTopView.height, Bitmap.Config.ARGB_8888)
                    val maskCanvas = Canvas(bitmap)
                    maskTopView.draw(maskCanvas)

                    layoutGuide?.let {
                        // A radius of 1000dp or more draws an oval around the padded guide bounds
                        // instead of a rounded rect.
                        if (maskCornerRadius < dpToPx(1000, DataStore2.getApplicationInstance())) {
                            // Draw the round rect highlight hole on the mask
                            maskCanvas.drawRoundRect(
                                it.x - maskPaddingLeft,
                                it.y - maskPaddingTop,
                                it.x + it.width + maskPaddingRight,
                                it.y + it.height + maskPaddingBottom,
                                maskCornerRadius,
                                maskCornerRadiusY,
                                highlightPaint
                            )
                        } else {
                            // Draw the oval highlight hole on the mask
                            maskCanvas.drawOval(
                                it.x - maskPaddingLeft,
                                it.y - maskPaddingTop,
                                it.x + it.width + maskPaddingRight,
                                it.y + it.height + maskPaddingBottom,
                                highlightPaint
                            )
                        }
                    }

                    // Position and apply the bitmap (with highlight hole) onto the canvas
                    val matrix = Matrix()
                    matrix.postTranslate(maskTopView.left.toFloat(), maskTopView.top.toFloat())
                    // Kept so onInterceptTouchEvent can map touches into maskTopView coordinates.
                    // Until the first masked draw, both stay 0.
                    bitmapTop = maskTopView.top.toFloat()
                    bitmapLeft = maskTopView.left.toFloat()

                    // With DST_OUT, every opaque pixel of the bitmap clears the overlay. That
                    // means maskTopView's own content and the white hole both show the children
                    // unmasked.
                    canvas.drawBitmap(bitmap, matrix, maskPaint)
                } else {
                    if (LogUtil.isLoggingEnabled){
                        LogUtil.logDebug("HighlightConstraintLayout", "V57,2023/10/16,dispatchDraw,width and height must be > 0")
                    }
                }
            }

            canvas.restoreToCount(saveCount)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The tag must be the Boolean true; null or any other value keeps default interception.
        if (getTag(R.id.highlight_tag) == true) { // Check if the layout is in the highlighted state
            val evLeft = ev.x - bitmapLeft
            val evTop = ev.y - bitmapTop

            maskTopView?.let { maskTopView ->
                if (maskTopView.passThroughTouches) {
                    return super.onInterceptTouchEvent(ev) // Pass through the touch event
                } else {
                    for (i in 0 until maskTopView.childCount) {
                        val child = maskTopView.getChildAt(i)
                        if (child.getTag(R.id.highlight_tag) == true) {
                            // Bounds are strict and widened by the mask padding, like the drawn
                            // hole. Touches on the edge are therefore intercepted and consumed.
                            if (evLeft <= child.left - maskPaddingLeft || evLeft >= child.right + maskPaddingRight || evTop <= child.top - maskPaddingTop || evTop >= child.bottom + maskPaddingBottom) {
                                return true // Intercept the touch event if it's outside the highlighted area
                            } else {
                                return super.onInterceptTouchEvent(ev)
                            }
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * This only sets the flag. A parent picks the view up on its next masked dispatchDraw.
     */
    fun setMaskTopView(have: Boolean) {
        maskTopEnabled = have
    }

    companion object
}
