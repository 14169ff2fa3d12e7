/*
 * Draws a browser-style address bar inside a Toolbar: a rounded box, an ellipsized centered title
 * taken from the URL, a trailing action icon and a progress strip along the bottom, with an
 * EditText shown over the box while editing. setUrl cleans the URL, picks the title and builds a
 * StaticLayout. onDraw sizes the box from padding and the cancel button's slide, then paints the
 * box, icon, title and progress, rebuilding the layout when the free width changes. Focus changes
 * on the input run a ValueAnimator whose update listener slides the cancel button and fades the
 * status view, and AppBarLayout offsets feed scrollFraction, which fades and shrinks the drawn
 * parts as the bar collapses. onFinishInflate must run before drawing, touch handling or setUrl,
 * because those read the views and animator it assigns.
 */
package com.calsatra.android.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.calsatra.android.browser.ActionListener
import java.net.URLDecoder
import kotlin.math.abs

/**
 * The context is passed on with !!, so a null context throws during construction; the offset
 * listener interface lets this view be registered on an AppBarLayout.
 */
class CustomToolbar(context: Context?, attrs: AttributeSet?) : Toolbar(context!!, attrs), AppBarLayout.OnOffsetChangedListener {
    private lateinit var clearIcon: Drawable
    private lateinit var clipRect: RectF
    /**
     * Reassigned in each onDraw that has input text: reloadIcon while focused or loading,
     * clearIcon otherwise. onIconClick compares against it, so it reflects the last drawn frame.
     */
    private var currentIcon: Drawable? = null
    private var cornerRadius: Float = 0f
    private lateinit var displayTitle: String
    private var edgePadding: Float = 0f
    private lateinit var etUrlInput: EditText
    /**
     * Mirrors the input's focus as last reported by its focus listener; it drives icon choice and
     * is passed to updateUrlInputState from setUrl and onIconClick.
     */
    private var hasFocus: Boolean = false
    private lateinit var iconBounds: Rect
    private var iconPadding: Float = 0f

    private var url: String
    private var horizontalPadding: Float = 0f
    /**
     * True whenever setLoadProgress received a value other than 100; the stop path in onIconClick
     * also clears it.
     */
    private var loading: Boolean = false
    private lateinit var reloadIcon: Drawable
    /**
     * When non-empty and a valid URL starts or ends with it, the title shows this key instead of
     * the host.
     */
    private var searchKey: String
    private var siteName: String
    private lateinit var textPaint: TextPaint
    private var textSize: Float = 0f
    private var urlEmpty: Boolean = false

    private lateinit var valueAnimator: ValueAnimator

    private var fadingView: View? = null
    private lateinit var btnConnectStatus: View
    private lateinit var btnCancel: View
    /**
     * 0 with the app bar fully expanded, 1 fully collapsed; alpha, text size and offsets are all
     * scaled by it.
     */
    private var scrollFraction: Float = 0f
    /**
     * Holds the input text captured when focus was gained, or the last URL set by setUrl;
     * restoreUrl writes it back into the input.
     */
    private lateinit var savedUrl: String
    /**
     * Null until setUrl or onDraw builds it; onDraw rebuilds it whenever its width no longer
     * matches the space available.
     */
    private var textLayout: StaticLayout? = null
    private var actionListener: ActionListener? = null
    private lateinit var backgroundPaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var path1: Path
    private lateinit var backgroundRectF: RectF
    private lateinit var progressRectF: RectF
    /**
     * True while the EditText is visible, so the drawn title does not appear underneath the typed
     * text.
     */
    var skipStaticLayoutDraw = false
    /**
     * Cached in onOffsetChanged only, so it stays 0 until the first offset callback and onDraw
     * does not inset the box before then.
     */
    private var cancelWidth = 0f

    // End value of the slide animation; the update listener divides by it to get a 0..1 fraction.
    private val slideDistance = 150

    /**
     * Strings start empty so drawing and setUrl have values before any URL arrives; child views
     * are looked up later, in onFinishInflate.
     */
    init {
        this.savedUrl = ""
        this.displayTitle = ""
        this.siteName = ""
        this.url = ""
        this.searchKey = ""
        this.urlEmpty = true
        initPaints()
    }

    private fun initPaints() {
        // Toolbar is a ViewGroup, which skips onDraw by default; this makes the custom drawing
        // run.
        setWillNotDraw(false)

        backgroundPaint = Paint()
        backgroundPaint.setColor(Color.parseColor("#FFF2F2F2"))

        progressPaint = Paint()
        progressPaint.setAntiAlias(true)
        progressPaint.setColor(context.resources.getColor(2131099731))
        path1 = Path()

        backgroundRectF = RectF()
        progressRectF = RectF()
        clipRect = RectF()

        edgePadding = context.resources.getDimension(2131165913)
        horizontalPadding = context.resources.getDimension(2131166357)
        cornerRadius = context.resources.getDimension(2131166133)
        iconPadding = context.resources.getDimension(2131166724)
        textSize = context.resources.getDimension(2131165469)

        clearIcon = getResources().getDrawable(2131231383)
        reloadIcon = getResources().getDrawable(2131231384)
        iconBounds = Rect()

        textPaint = TextPaint()
        textPaint.setColor(context.resources.getColor(2131100626))
        textPaint.setTextSize(textSize)
        textPaint.setAntiAlias(true)
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE)
    }

    /**
     * Clearing focus triggers the input's focus listener, which starts the slide animation and
     * reports the "focus" action with code 0.
     */
    private fun hideKeyboard(editText: TextView) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)
        editText.clearFocus()
    }

    // While the input has focus the icon clears the text; while loading it stops the page; otherwise it reloads.
    private fun onIconClick() {
        // reloadIcon is drawn while focused or loading, so this branch handles the clear and stop
        // cases; when clearIcon was drawn, the reload action is sent instead.
        if (this.currentIcon == this.reloadIcon) {
            if (this.etUrlInput.hasFocus()) {
                // Clearing the text fires the TextWatcher, which invalidates the view.
                this.etUrlInput.setText("")
            } else {
                // With loading false, the next frame omits the progress strip.
                this.loading = false
                this.actionListener?.onToolbarAction(3, "stop")
                postInvalidateOnAnimation()
            }
            // Re-evaluates gravity and visibility with the stored focus; for example, after
            // clearing while focused, the input stays visible.
            updateUrlInputState(this.hasFocus)
            return
        }
        this.actionListener?.onToolbarAction(1, "reload")
    }

    /**
     * Builds a strip cornerRadius/2 tall along the bottom of the box, with a width proportional to
     * progress, anchored left in LTR and right in RTL. For example, a box at left 20 with width
     * 400 and progress 0.25 gives 20..120 in LTR. It uses the box from the last onDraw, so before
     * the first draw the strip is zero-sized.
     */
    private fun setWebProgress(progress: Float) {
        progressRectF.set(
            (
                if (getLayoutDirection() == 1) {
                    backgroundRectF.right - (backgroundRectF.width() * progress)
                } else {
                    backgroundRectF.left
                }).toFloat(),
            backgroundRectF.bottom - cornerRadius / 2,
            (
                if (layoutDirection == 1) {
                    backgroundRectF.right
                } else {
                    backgroundRectF.left + (backgroundRectF.width() * progress)
                }).toFloat(),
            backgroundRectF.bottom
        )
    }

    /**
     * verticalOffset is 0 when expanded and grows negative while collapsing. For example, a range
     * of 120 and an offset of -60 give a fraction of 0.5, so the fading view's alpha is 0.5, the
     * text is 12sp and the input is shifted down 18px. fadingView!! requires onFinishInflate to
     * have run.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val totalScrollRange = appBarLayout.totalScrollRange
        scrollFraction = (Math.abs(verticalOffset.toDouble()) / totalScrollRange.toFloat()).toFloat()
        fadingView!!.setAlpha(1.0f - scrollFraction)
        // The status view is hidden only while the cancel button is visible and fully slid in
        // (translation 0); otherwise it fades with the bar.
        if (btnCancel.getVisibility() != View.VISIBLE || btnCancel.getTranslationX() != 0.0f) {
            btnConnectStatus.setAlpha(1.0f - scrollFraction)
        } else {
            btnConnectStatus.setAlpha(0.0f)
        }
        // At full collapse the input moves down 36px, and its text size goes from 14sp to 10sp.
        etUrlInput.setTranslationY(scrollFraction * 3 * 12)
        etUrlInput.setTextSize(2, 14.0f - (4.0f * scrollFraction))
        // Measured width cached here for the inset calculation in onDraw.
        cancelWidth = btnCancel.measuredWidth.toFloat()
    }

    /**
     * On ACTION_DOWN, a touch inside the box whose x lies within the icon bounds, widened by
     * cornerRadius on each side, runs onIconClick and is consumed. This applies only when the
     * input has text, and iconBounds come from the last onDraw. A touch elsewhere in the box while
     * the input is INVISIBLE shows and focuses it, which runs the focus listener. Everything else
     * reaches the children normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN &&
            etUrlInput.getText().toString().length > 0 &&
            backgroundRectF.contains(ev.getX(), ev.getY()) &&
            ev.getX() >= iconBounds.left - cornerRadius &&
            ev.getX() <= iconBounds.right + cornerRadius
        ) {
            onIconClick()
            return true
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (backgroundRectF.contains(ev.getX(), ev.getY()) &&
                etUrlInput.getVisibility() == View.INVISIBLE
            ) {
                etUrlInput.setVisibility(View.VISIBLE)
                etUrlInput.requestFocus()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns "about:blank" if read before inflation has assigned the input.
     */
    val inputUrl: String
        get() = if (!this::etUrlInput.isInitialized) "about:blank" else etUrlInput.text.toString()

    fun getUrl(): String = url

    /**
     * The guard makes this a no-op before inflation; performClick runs the cancel listener, which
     * hides the keyboard and reports code 2.
     */
    fun clickCancel() {
        if (::btnCancel.isInitialized) {
            btnCancel.performClick()
        }
    }

    fun hasInputFocus(): Boolean {
        if (!::etUrlInput.isInitialized) return false
        return etUrlInput.hasFocus()
    }

    fun restoreUrl() {
        if (!::etUrlInput.isInitialized) return
        etUrlInput.setText(savedUrl)
    }

    /**
     * Decides whether the EditText or the drawn title is shown. Unfocused with text: the input is
     * centered and INVISIBLE, so the drawn title shows. Unfocused and empty: the input stays
     * visible and start-aligned. Focused: the input is always visible and the title is not drawn.
     */
    fun updateUrlInputState(hasFocus: Boolean) {
        if (!hasFocus) {
            if (etUrlInput.getText().toString().length > 0) {
                etUrlInput.setGravity(Gravity.CENTER)
            } else {
                etUrlInput.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
            }
            if (etUrlInput.getText().toString().length > 0) {
                skipStaticLayoutDraw = false
                etUrlInput.setVisibility(View.INVISIBLE)
            } else {
                skipStaticLayoutDraw = true
                etUrlInput.setVisibility(View.VISIBLE)
            }
        } else {
            etUrlInput.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
            etUrlInput.setVisibility(View.VISIBLE)
            skipStaticLayoutDraw = true
        }
    }

    /**
     * Paint order is box, icon, title, progress. Each later layer uses positions computed earlier
     * in the same frame, and touch handling uses them afterwards.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        backgroundRectF.left = horizontalPadding
        // The box is inset vertically by a third of edgePadding at top and bottom.
        backgroundRectF.top = edgePadding / 3f
        backgroundRectF.bottom = getHeight().toFloat() - (edgePadding / 3f)

        // Shrink the background while the cancel button slides in.
        var left = horizontalPadding
        val translationXAbs = abs(btnCancel.getTranslationX())
        val cancelW = cancelWidth
        // The end edge is pulled in by the visible part of the cancel button, but only when that
        // exceeds horizontalPadding. For example, a width of 80 with |translationX| 30 gives an
        // inset of 50, replacing a padding of 16.
        if (left < cancelW - translationXAbs) {
            if (translationXAbs < 0f) {
                left = cancelW - (cancelW - left)
            } else {
                left = cancelW - translationXAbs
            }
        }

        val isRtl = this.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val direction = this.layoutDirection
        // In LTR the box starts at horizontalPadding and ends `left` short of the right edge; in
        // RTL the roles are mirrored.
        if (direction == View.LAYOUT_DIRECTION_LTR) {
            backgroundRectF.left = horizontalPadding
            backgroundRectF.right = getWidth().toFloat() - left
        } else {
            backgroundRectF.right = getWidth().toFloat() - horizontalPadding
            backgroundRectF.left = left
        }

        // Alpha goes from 255 when expanded to 0 when collapsed; the icon and progress strip copy
        // this fade.
        backgroundPaint.setAlpha(((1.0f - scrollFraction) * 255f).toInt())
        val c = cornerRadius
        canvas.drawRoundRect(backgroundRectF, c, c, backgroundPaint)

        if (etUrlInput.getText().toString().length > 0) {
            val hasLoadingOrFocus = hasFocus || loading
            currentIcon = if (hasLoadingOrFocus) reloadIcon else clearIcon

            // The icon is a square of side height minus 2*iconPadding at the end of the box. For
            // example, a height of 40, iconPadding 8, cornerRadius 6 and right 380 give x 352..376
            // in LTR.
            val startBound = if (isRtl) {
                (backgroundRectF.left + iconPadding).toInt()
            } else {
                (backgroundRectF.right - backgroundRectF.height() + 2 * cornerRadius).toInt()
            }
            val topBound = (backgroundRectF.top.toInt() + iconPadding).toInt()
            val endBound = (startBound + backgroundRectF.height() - 2 * iconPadding).toInt()
            val bottomBound = (backgroundRectF.bottom.toInt() - iconPadding).toInt()
            iconBounds.set(startBound, topBound, endBound, bottomBound)

            val icon = currentIcon!!
            icon.setBounds(iconBounds)
            icon.setAlpha(backgroundPaint.getAlpha())
            icon.draw(canvas)
        }

        // The title is measured again whenever the space left for it changes.
        val titleWidth = (backgroundRectF.width() - (backgroundRectF.height() * 2.0f)).toInt().coerceAtLeast(0)
        if (titleWidth != textLayout?.width) {
            rebuildTextLayout(titleWidth)
        }

        // textPaint is the paint the layout was built with, so changing its size here rescales the
        // drawn title from textSize+cornerRadius (expanded) to textSize (collapsed) without
        // re-measuring.
        textPaint.setTextSize(textSize + ((1.0f - scrollFraction) * cornerRadius))
        val layout = textLayout
        if (layout != null) {
            canvas.save()

            backgroundRectF.centerX()
            layout.getEllipsizedWidth()
            val startX = backgroundRectF.left + backgroundRectF.height()
            val textLeftOffset = startX
            // The first line is centered on the box's middle, then pushed down by up to 27.5px as
            // scrollFraction reaches 1.
            val textTopOffset = backgroundRectF.centerY() -
                    ((layout.getLineDescent(0) - layout.getLineAscent(0)) / 2f) +
                    ((scrollFraction * 2.75f) * 10f)
            canvas.translate(textLeftOffset, textTopOffset)

            // The title stays fully opaque at any scroll position.
            textPaint.setAlpha(255)
            // A drawing exception is printed rather than thrown, so the progress strip below still
            // gets drawn.
            try {
                if (!skipStaticLayoutDraw) {
                    layout.draw(canvas)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            canvas.restore()
        }

        // Loading progress drawn as a strip along the bottom edge with rounded ends.
        if (loading) {
            progressPaint.setAlpha(((1.0f - scrollFraction) * 255f).toInt())
            path1.reset()

            if (direction == View.LAYOUT_DIRECTION_RTL) {
                path1.moveTo(progressRectF.right, progressRectF.top)
                path1.quadTo(
                    progressRectF.right,
                    progressRectF.bottom,
                    progressRectF.right - cornerRadius,
                    progressRectF.bottom
                )
                path1.lineTo(
                    progressRectF.left + (edgePadding / 10f),
                    progressRectF.bottom
                )
                path1.quadTo(
                    progressRectF.left,
                    progressRectF.top + (edgePadding / 20),
                    progressRectF.left + (edgePadding / 10f),
                    progressRectF.top
                )
            } else {
                path1.moveTo(progressRectF.left, progressRectF.top)
                path1.quadTo(
                    progressRectF.left,
                    progressRectF.bottom,
                    progressRectF.left + cornerRadius,
                    progressRectF.bottom
                )
                path1.lineTo(
                    progressRectF.right - (edgePadding / 10f),
                    progressRectF.bottom
                )
                path1.quadTo(
                    progressRectF.right,
                    progressRectF.top + (edgePadding / 20),
                    progressRectF.right - (edgePadding / 10f),
                    progressRectF.top
                )
            }
            path1.close()

            canvas.drawPath(path1, progressPaint)
        }
    }

    /**
     * Divides the animated value (0..slideDistance) into a 0..1 fraction. For example, a value of
     * 75 gives 0.5, which shifts an 80px cancel button by 40px (-40 in RTL) and sets the status
     * alpha to 0.5. Invalidating lets onDraw recompute the box inset from the new translation.
     */
    class FadeUpdateListener(
        private val animator: ValueAnimator,
        private val toolbar: CustomToolbar
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animator.getAnimatedValue() as Float
            val fraction = animatedValue / toolbar.slideDistance.toFloat()

            val cancelBtn = toolbar.btnCancel
            val direction = cancelBtn.layoutDirection
            val sign = if (direction == View.LAYOUT_DIRECTION_RTL) -1f else 1f
            val translationMagnitude = sign * (cancelBtn.width.toFloat() * fraction)
            cancelBtn.setTranslationX(translationMagnitude)

            val connectStatus = toolbar.btnConnectStatus
            connectStatus.setAlpha(fraction)

            toolbar.invalidate()
        }
    }

    /**
     * Animation events need no handling; only the update listener acts.
     */
    class EmptyAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * Every lateinit child view is assigned here, so drawing, touch handling and setUrl depend on
     * this having completed.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        fadingView = findViewById(2131363681)
        etUrlInput = findViewById(2131362192)
        btnConnectStatus = findViewById(2131361999)
        btnCancel = findViewById(2131361997)

        // Hiding the keyboard clears focus first, so the focus listener runs before the cancel
        // action (code 2) is reported.
        btnCancel.setOnClickListener { view ->
            hideKeyboard(etUrlInput)
            actionListener?.onToolbarAction(2, "cancel")
        }

        etUrlInput.setOnFocusChangeListener { view, hasFocus ->
            this.hasFocus = hasFocus
            invalidate()

            // Losing focus runs the animation forward, sliding the cancel button away by its width
            // and fading the status view in. Gaining focus makes the button visible and reverses
            // the animation, bringing it back to translation 0.
            if (!hasFocus) {
                valueAnimator.setFloatValues(0.0f, slideDistance.toFloat())
                valueAnimator.start()
            } else {
                btnCancel.setVisibility(View.VISIBLE)
                valueAnimator.setFloatValues(0.0f, slideDistance.toFloat())
                valueAnimator.reverse()

                // Captured on gaining focus so restoreUrl can undo edits made during this session.
                savedUrl = etUrlInput.getText().toString()
            }

            updateUrlInputState(hasFocus)
            // The reported code is 1 when focus is gained and 0 when it is lost.
            actionListener?.onToolbarAction(if (hasFocus) 1 else 0, "focus")
        }

        etUrlInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                invalidate()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Configured as a linear 200ms animation; the focus listener reassigns its float values
        // before each run.
        val animator = ValueAnimator.ofFloat()
        valueAnimator = animator
        animator.setDuration(200L)
        animator.setInterpolator(LinearInterpolator())
        animator.addListener(EmptyAnimatorListener())
        animator.addUpdateListener(FadeUpdateListener(animator, this))
    }

    /**
     * Maps 0..100 to 0..1; for example, 40 draws the strip across 40% of the box width. Only
     * exactly 100 turns loading off.
     */
    fun setLoadProgress(progress: Int) {
        setWebProgress(progress / 100.0f)
        loading = progress != 100
        postInvalidateOnAnimation()
    }

    /**
     * Ellipsizes the title at its end to fit the width, using the expanded text size, and builds a
     * single centered layout; onDraw scales the size afterwards.
     */
    private fun rebuildTextLayout(layoutWidth: Int) {
        textPaint.setTextSize(textSize + cornerRadius)
        val ellipsized = TextUtils.ellipsize(
            displayTitle,
            textPaint,
            layoutWidth.toFloat(),
            TextUtils.TruncateAt.END
        )
        textLayout = StaticLayout(
            ellipsized,
            0,
            ellipsized.length,
            textPaint,
            layoutWidth,
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0.0f,
            false
        )
    }

    fun setActionListener(actionListener: ActionListener) {
        this.actionListener = actionListener
    }

    fun setSearchKey(s: String) {
        searchKey = s
    }

    fun setUrl(rawUrl: String?) {
        var cleanedUrl = rawUrl
        if (cleanedUrl == null) {
            cleanedUrl = ""
        } else {
            // Removes newline, carriage return and tab characters before any URL checks.
            cleanedUrl = Regex("\n").replace(cleanedUrl, "")
            cleanedUrl = Regex("\r").replace(cleanedUrl, "")
            cleanedUrl = Regex("\t").replace(cleanedUrl, "")
        }

        urlEmpty = TextUtils.isEmpty(cleanedUrl)
        url = cleanedUrl

        // about: URLs are treated as empty, leaving no title and an empty input.
        if (URLUtil.isAboutUrl(url)) {
            url = ""
            siteName = ""
            urlEmpty = true
        }

        // Only valid URLs are decoded and reduced to a title; any other string is shown as given.
        // A decode failure is printed and leaves the URL undecoded.
        if (URLUtil.isValidUrl(url)) {
            try {
                url = URLDecoder.decode(url)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The non-empty check is required because every string starts and ends with an empty
            // key.
            val matchesSearch = (url.startsWith(searchKey) ||
                    url.endsWith(searchKey)) &&
                    searchKey.length != 0

            if (matchesSearch) {
                displayTitle = searchKey
            } else {
                val parsedUri = Uri.parse(url)
                // A URI without a host yields an empty title.
                displayTitle = parsedUri.host ?: ""
            }
        } else {
            displayTitle = url
        }

        // Clearing focus first runs the focus listener, so the new text and savedUrl below are not
        // overwritten by the focus-gain snapshot.
        etUrlInput.clearFocus()
        etUrlInput.setText(url)
        savedUrl = url

        textPaint.setTextSize(textSize + cornerRadius)

        val text = displayTitle
        // The width comes from the box as of the last onDraw; if it has since changed, onDraw
        // rebuilds the layout on its next pass.
        val availableWidth = backgroundRectF.width() - (backgroundRectF.height() * 2.0f)
        val ellipsized = TextUtils.ellipsize(
            text,
            textPaint,
            availableWidth.toInt().toFloat(),
            TextUtils.TruncateAt.END
        )

        val startIndex = 0
        val endIndex = ellipsized.length
        val layoutWidth = (backgroundRectF.width() - (backgroundRectF.height() * 2.0f)).toInt()
        val layout = StaticLayout(
            ellipsized,
            startIndex,
            endIndex,
            textPaint,
            layoutWidth,
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0.0f,
            false
        )
        textLayout = layout
        layout.getEllipsizedWidth()

        // Re-chooses whether the input or the drawn title shows for the new text, then schedules a
        // redraw.
        updateUrlInputState(hasFocus)
        postInvalidateOnAnimation()
    }

    companion object
}
