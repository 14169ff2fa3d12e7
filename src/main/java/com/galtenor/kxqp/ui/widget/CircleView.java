/*
 * Draws a ring progress indicator: a full circle in backgroundColor and, over it, an arc in
 * progressColor that starts at the top and sweeps clockwise by progress percent. Colours and
 * stroke width come from the CircleView styleable in the constructor, and setProgress triggers a
 * redraw.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.gspace.Styleable;

/**
 * 环形进度View
 */
public class CircleView extends View {

    public int progressColor;
    public int backgroundColor;
    public int strokeWidth;
    private int progress = 0;
    private Paint paint = new Paint();

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // Insets by half the stroke so the stroke stays inside the view: a 100 px view with a 10
        // px stroke draws on a rect from 5 to 95.
        rectF.inset(strokeWidth / 2, strokeWidth / 2);
        super.draw(canvas);

        paint.setColor(backgroundColor);//画笔颜色
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(rectF, 0, 360, false, paint);

        paint.setColor(progressColor);
        // Integer arithmetic truncates the sweep: progress 37 gives 360*37/100 = 133 degrees.
        canvas.drawArc(rectF, -90, 360 * progress / 100, false, paint);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);//是否抗锯齿
        paint.setDither(true);//防抖动
        paint.setStyle(Paint.Style.STROKE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CircleView, 0, 0);
        progressColor = typedArray.getColor(1, 0);
        backgroundColor = typedArray.getColor(2, 0);
        strokeWidth = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

}
