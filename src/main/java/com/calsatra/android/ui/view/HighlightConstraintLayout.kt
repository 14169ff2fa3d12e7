/*
 * Dims everything a tagged ConstraintLayout draws with a mask color and cuts a hole in the mask
 * around one highlighted view, blocking touches outside that hole. A parent of this type whose
 * highlight_tag is true picks a direct child of the same type with maskTopVisible set as
 * maskTopView, and inside that child the first child tagged true is the target. dispatchDraw
 * paints the mask in an offscreen layer, erases the hole and records maskTopView's offset.
 * onInterceptTouchEvent uses that offset, so touches are judged against the geometry of the last
 * drawn frame. The parent's padding, corner and color settings shape the hole, not those of
 * maskTopView.
 */
package com.calsatra.android.ui.view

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
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.galtenor.kxqp.util.LogUtil as AppLog
import com.calsatra.android.res.HighlightIds
import com.calsatra.android.res.HighlightStyleable
import com.calsatra.android.util.DimenUtil

class HighlightConstraintLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Marks this layout as the candidate maskTopView when its parent draws; read from XML or set
     * through setMaskTopView.
     */
    private var maskTopVisible = false
    /**
     * When set on the layout chosen as maskTopView, the parent stops intercepting and touches
     * reach children as usual.
     */
    private var passThrough = false
    /**
     * Horizontal corner radius of the hole; a value of 1000 dp or more switches the hole to an
     * oval.
     */
    var maskCornerRadius = 0f
    private var maskCornerRadiusY = 0f
    /**
     * The four paddings grow both the hole and the touchable area beyond the target's bounds, in
     * pixels.
     */
    var maskPaddingLeft = 0f
    var maskPaddingRight = 0f
    var maskPaddingTop = 0f
    var maskPaddingBottom = 0f

    /**
     * Color filled over the whole layer before the hole is erased.
     */
    private var maskColor = 0

    /**
     * Chosen anew on each dispatchDraw from the direct children; while null, no hole is cut and
     * touches get default handling.
     */
    var maskTopView: HighlightConstraintLayout? = null
    // 画笔
    private val clearPaint = Paint()

    /**
     * Fills the hole shape on the bitmap; its alpha decides how much of the mask the DST_OUT draw
     * removes.
     */
    private val maskPaint = Paint()

    /**
     * Position of maskTopView inside this layout at the last draw, used to map touches into its
     * space; both stay 0 until a hole is drawn.
     */
    private var groupLeft: Float = 0f
    private var groupTop: Float = 0f

    init {
        // DST_OUT keeps the destination scaled by one minus the source alpha, so opaque bitmap
        // pixels erase the mask beneath them.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        maskPaint.color = Color.parseColor("#ffffffff")
        // 防止锯齿
        maskPaint.isAntiAlias = true
        maskCornerRadius = 40f
        maskCornerRadiusY = 40f
        maskColor = Color.parseColor("#50000000")
        // Runs last so XML attributes override the defaults set above, which serve as fallbacks.
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                HighlightStyleable.attrs,
            )
        maskCornerRadius =
            typedArray.getDimension(
                HighlightStyleable.maskCornerRadius, maskCornerRadius,
            )
        maskCornerRadiusY =
            typedArray.getDimension(
                HighlightStyleable.maskCornerRadiusY, maskCornerRadiusY,
            )
        maskPaddingLeft =
            typedArray.getDimension(
                HighlightStyleable.maskPaddingLeft, maskPaddingLeft,
            )
        maskPaddingRight =
            typedArray.getDimension(
                HighlightStyleable.maskPaddingRight, maskPaddingRight,
            )
        maskTopVisible =
            typedArray.getBoolean(
                HighlightStyleable.maskTopVisible, maskTopVisible,
            )
        passThrough =
            typedArray.getBoolean(
                HighlightStyleable.passThrough, passThrough,
            )
        maskPaddingTop =
            typedArray.getDimension(
                HighlightStyleable.maskPaddingTop, maskPaddingTop,
            )
        maskPaddingBottom =
            typedArray.getDimension(
                HighlightStyleable.maskPaddingBottom, maskPaddingBottom,
            )
        maskColor = typedArray.getColor(
            HighlightStyleable.maskColor, maskColor,
        )
        // Returns the TypedArray to its pool; it must not be read after this.
        typedArray.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw first, so the mask is composited on top of them.
        super.dispatchDraw(canvas)
        if (isInEditMode) return
        // 如果没有启用Tag，就走原逻辑
        if (getTag(HighlightIds.highlight_tag) != true) return

        // 创建一个新的图层
        val saveCount = canvas.saveLayer(
            0f, 0f, canvas.width.toFloat(),
            canvas.height.toFloat(), null,
        )

        setLayerType(LAYER_TYPE_SOFTWARE, null)

        val viewGroupCount = childCount

        // If several children are maskTopVisible, the last one wins; this loop replaces
        // maskTopView and clears it when that child is no longer maskTopVisible.
        for (i in 0 until viewGroupCount) {
            val viewGroup = getChildAt(i)
            // Only children of this same type take part.
            val view1 = viewGroup as? HighlightConstraintLayout ?: continue

            if (view1.maskTopVisible) {
                maskTopView = view1
            } else if (maskTopView === view1) {
                maskTopView = null
            }
        }

        // The saved layer starts transparent, so after this fill it holds only the mask, and the
        // DST_OUT draw below erases from it without touching the children already drawn beneath.
        canvas.drawColor(maskColor)
        // The first child of maskTopView tagged true is the target; if none is, the bitmap still
        // erases wherever maskTopView itself draws opaque pixels.
        val viewTop: View? = maskTopView?.let { viewTop ->
            for (iChild in 0 until viewTop.childCount) {
                val viewChild = viewTop.getChildAt(iChild)
                if (viewChild.getTag(HighlightIds.highlight_tag) != true) continue
                return@let viewChild
            }
            return@let null
        }
        maskTopView?.run {
            // width and height must be > 0
            if (width > 0 && height > 0) {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val targetCanvas = Canvas(bitmap)

                // maskTopView's own content goes into the bitmap, so its opaque pixels are cut out
                // of the mask along with the shape drawn next.
                this.draw(targetCanvas)

                // the mask settings are those of this layout, not of maskTopView
                viewTop?.apply {
                    //判断是否为圆角矩形
                    if (this@HighlightConstraintLayout.maskCornerRadius <
                        DimenUtil.dpToPx(1000, this@HighlightConstraintLayout.context)
                    ) {
                        // The target's x and y are relative to maskTopView, matching the bitmap's
                        // coordinates; for a target at x 100 with maskPaddingLeft 10 the shape
                        // starts at 90.
                        targetCanvas.drawRoundRect(
                            x - this@HighlightConstraintLayout.maskPaddingLeft,
                            y - this@HighlightConstraintLayout.maskPaddingTop,
                            x + this.width + this@HighlightConstraintLayout.maskPaddingRight,
                            y + this.height + this@HighlightConstraintLayout.maskPaddingBottom,
                            this@HighlightConstraintLayout.maskCornerRadius,
                            this@HighlightConstraintLayout.maskCornerRadiusY,
                            this@HighlightConstraintLayout.maskPaint,
                        )
                    } else {
                        targetCanvas.drawOval(
                            x - this@HighlightConstraintLayout.maskPaddingLeft,
                            y - this@HighlightConstraintLayout.maskPaddingTop,
                            x + this.width + this@HighlightConstraintLayout.maskPaddingRight,
                            y + this.height + this@HighlightConstraintLayout.maskPaddingBottom,
                            this@HighlightConstraintLayout.maskPaint,
                        )
                    }
                }

                // Translating by maskTopView's left and top places the bitmap where maskTopView
                // sits in this layout.
                val matrix = Matrix()
                matrix.postTranslate(this.left.toFloat(), this.top.toFloat())
                this@HighlightConstraintLayout.groupTop = this.top.toFloat()
                this@HighlightConstraintLayout.groupLeft = this.left.toFloat()

                canvas.drawBitmap(bitmap, matrix, this@HighlightConstraintLayout.clearPaint)

            } else if (AppLog.isEnabled()) AppLog.log(
                "HighlightConstraintLayout",
                "V57,2023/10/16,dispatchDraw,width and height must be > 0",
            )
        }

        // Composites the masked layer over the children.
        canvas.restoreToCount(saveCount)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Untagged layouts behave as plain ConstraintLayouts.
        if (getTag(HighlightIds.highlight_tag) != true)
            return super.onInterceptTouchEvent(ev)

        // Maps the touch into maskTopView's coordinates using the offset from the last draw.
        val x = ev.x - groupLeft
        val y = ev.y - groupTop

        return maskTopView?.run {
            // let touch events pass through
            if (passThrough) {
                // passThrough here is read from maskTopView, the run receiver, not from this
                // layout.
                return@run super.onInterceptTouchEvent(ev)
            }

            val viewGroupTemp: ViewGroup = this
            for (i in 0..<viewGroupTemp.childCount) {
                val viewChild = viewGroupTemp.getChildAt(i)
                if (viewChild.getTag(HighlightIds.highlight_tag) != true) continue

                // inside the highlighted child: default handling, so it can be touched
                // outside of it: intercept, so it can't be touched
                return@run if (x <= viewChild.left - this@HighlightConstraintLayout.maskPaddingLeft ||
                    x >= viewChild.right + this@HighlightConstraintLayout.maskPaddingRight ||
                    y <= viewChild.top - this@HighlightConstraintLayout.maskPaddingTop ||
                    y >= viewChild.bottom + this@HighlightConstraintLayout.maskPaddingBottom
                ) {
                    // Returning true routes the gesture to this layout's own onTouchEvent instead
                    // of the children; edges count as outside, so with left 100 and
                    // maskPaddingLeft 10 an x of 90 is intercepted while 91 is not.
                    true
                } else
                    super.onInterceptTouchEvent(ev)
            }
            // With no tagged child, nothing is blocked.
            super.onInterceptTouchEvent(ev)
        } ?: super.onInterceptTouchEvent(ev)
    }

    /**
     * Changes only the flag; the parent picks it up on its next dispatchDraw, and until then its
     * maskTopView keeps its old value.
     */
    fun setMaskTopView(maskTopVisible: Boolean) {
        this.maskTopVisible = maskTopVisible
    }
}
