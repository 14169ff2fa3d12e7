/*
 * Text view that shrinks its font until the current text, measured as one line, fits the view's
 * width minus padding. Construction copies the view's paint and records the starting size. Size
 * and text changes both rerun autoResize, which measures with that copy and restarts from the
 * recorded size on every call, so text can grow back once it fits again.
 */
package com.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {
    private float originalTextSize;
    private Paint paint;

    public AutoResizeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // A separate Paint lets trial sizes be measured without altering the paint the view draws
        // with.
        paint.set(getPaint());
        originalTextSize = getTextSize();
    }

    // Shrinks the text size one pixel at a time until the text fits the width minus padding.
    public void autoResize(String panelStr, int width) {
        float textSize;
        // A width of 0 or less, as before the first layout, leaves the size unchanged.
        if (width > 0) {
            int panelWidth = (width - getPaddingLeft()) - getPaddingRight();
            float curSize = this.originalTextSize;
            paint.setTextSize(curSize);
            float textWidth = paint.measureText(panelStr);
            while (true) {
                textSize = curSize;
                // Stops at a fit or at the 1 px floor; e.g. from 40 px, text 300 px wide in a 250
                // px panel steps to 39, 38 and so on until it measures at most 250.
                if (textWidth <= panelWidth || textSize <= 1.0f) {
                    break;
                }
                curSize = textSize - 1.0f;
                paint.setTextSize(curSize);
                textWidth = paint.measureText(panelStr);
            }
            // Unit 0 is pixels, the same unit getTextSize returned for originalTextSize.
            setTextSize(0, textSize);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        autoResize(getText().toString(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        autoResize(text.toString(), getWidth());
    }
}
