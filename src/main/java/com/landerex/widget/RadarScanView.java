/*
 * A custom view that draws a connection indicator in one of three states: off (0), connecting (1)
 * and on (2). setState stores the state and sets the text and dot colours, and onDraw branches on
 * that state. Off and on draw a full-view background bitmap, the scaled button and a centred label
 * with a small dot. Connecting draws a pulsing background, an expanding ring and a rotating front
 * bitmap, and keeps requesting redraws. onSizeChanged supplies the centre, radius, scale and draw
 * bounds that onDraw relies on, and setVip switches bitmaps and accent colours.
 */
package com.landerex.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.calsatra.android.R;

public class RadarScanView extends View {
    /**
     * 0 is off, 1 is connecting and 2 is on; any other value passes setState's switch unchanged
     * and onDraw draws nothing for it.
     */
    private int state = 0;
    private Paint textPaint;
    private Paint dotPaint;
    private Paint ringPaint;
    private Paint glowPaint;
    private float centerX, centerY;
    private float maxRadius;
    private long animationStartTime;
    private AnimatorSet connectingAnimator, connectedAnimator;
    private final Rect textBounds = new Rect();
    private final Rect drawBounds = new Rect();

    private final int colorOff = Color.parseColor("#AAAAAA");
    private final int colorDisconnected = Color.parseColor("#F44747");
    private final int colorConnected = Color.parseColor("#2DBBFF");
    private final int colorVip = Color.parseColor("#FADAB3");
    private final int colorConnecting = Color.parseColor("#2DBAFE");
    private final int colorConnectedDot = Color.parseColor("#46FFF4");

    private Bitmap offBackground, connectingBackground, connectingBackgroundVip;
    private Bitmap connectingFront, connectingFrontVip;
    private Bitmap connectedBackground, connectedBackgroundVip;
    private Bitmap buttonBitmap; // Button background bitmap
    private Bitmap scaledButtonBitmap; // Scaled button bitmap

    private float scale = 1f; // Scaling factor

    boolean vip = false;

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns the phase within a repeating 2000 ms cycle, from 0 up to just under 1; for example,
     * 4500 ms after the start gives 4500 % 2000 = 500, so 0.25.
     */
    private float getScanProgress() {
        long currentTime = System.currentTimeMillis();
        long elapsed = (currentTime - animationStartTime) % 2000;
        return Math.min((float) elapsed / 2000f, 1f);
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(colorOff);
        textPaint.setTextSize(48f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(colorDisconnected);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(colorConnected);
        ringPaint.setStrokeWidth(5f);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        connectingAnimator = new AnimatorSet();
        connectedAnimator = new AnimatorSet();

        offBackground = BitmapFactory.decodeResource(getResources(), R.drawable.img_unconnect_bg);
        connectingBackground = BitmapFactory.decodeResource(getResources(), R.drawable.img_connecting_bg);
        connectingBackgroundVip = BitmapFactory.decodeResource(getResources(), R.drawable.img_connecting_bg_vip);
        connectingFront = BitmapFactory.decodeResource(getResources(), R.drawable.img_connecting_front);
        connectingFrontVip = BitmapFactory.decodeResource(getResources(), R.drawable.img_connecting_front_vip);
        connectedBackground = BitmapFactory.decodeResource(getResources(), R.drawable.img_connected_bg);
        connectedBackgroundVip = BitmapFactory.decodeResource(getResources(), R.drawable.img_connected_bg_vip);
        buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_button_bg); // Load the button
        scaledButtonBitmap = buttonBitmap; // Initialize scaled button

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The view has no size yet while the constructor runs, so this rect is empty until
        // onSizeChanged sets it to the real width and height.
        drawBounds.set(0, 0, getWidth(), getHeight());
    }

    /**
     * Only the connected state reports "on"; connecting counts as "off".
     */
    public String getStatus() {
        String status = "";
        if (state == 2) {
            status = "on";
        } else {
            status = "off";
        }
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (state == 0) {
            canvas.drawBitmap(offBackground, null, drawBounds, null);
            // Draw scaled button
            canvas.drawBitmap(scaledButtonBitmap, centerX - scaledButtonBitmap.getWidth() / 2.0f,
                    centerY - scaledButtonBitmap.getHeight() / 2.0f, null);
            // Text bounds are measured from the baseline origin, so subtracting their exact centre
            // puts the middle of the glyphs on the view centre.
            textPaint.getTextBounds("OFF", 0, 3, textBounds);
            canvas.drawText("OFF", centerX - textBounds.exactCenterX(), centerY - textBounds.exactCenterY(), textPaint);
            // The dot sits 42 px below centre at the 600 px reference width and moves in
            // proportion at other widths.
            canvas.drawCircle(centerX, centerY + 42f * scale, 7f * scale, dotPaint);
        } else if (state == 1) {
            float progress = getScanProgress();
            // The background pulses once per cycle: progress 0 gives alpha 0.5 (127), and progress
            // 0.5 gives 1.0 (255).
            double alpha = 0.5 + 0.5 * Math.sin(progress * Math.PI);
            glowPaint.setAlpha((int) (alpha * 255));
            canvas.drawBitmap(vip ? connectingBackgroundVip : connectingBackground, null, drawBounds, glowPaint);

            // The ring grows from the centre to maxRadius while fading out; with maxRadius 300 and
            // progress 0.25, the radius is 75 and the alpha is 191.
            float radius = maxRadius * progress;
            ringPaint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(centerX, centerY, radius, ringPaint);

            // save and restore keep the rotation to the front bitmap alone, which turns once per 2
            // s cycle.
            canvas.save();
            canvas.rotate(progress * 360f, centerX, centerY);
            canvas.drawBitmap(vip ? connectingFrontVip : connectingFront, null, drawBounds, null);
            canvas.restore();

            // This overwrites the dot colour on every connecting frame, which is why setState sets
            // it again when entering states 0 and 2.
            dotPaint.setColor(vip ? colorVip : colorConnecting);
            canvas.drawCircle(centerX, centerY, 28f * scale, dotPaint);

            // Requesting a redraw from inside onDraw keeps the animation running for as long as
            // the state stays 1.
            invalidate();
        } else if (state == 2) {
            canvas.drawBitmap(vip ? connectedBackgroundVip : connectedBackground, null, drawBounds, null);
            // Draw scaled button
            canvas.drawBitmap(scaledButtonBitmap, centerX - scaledButtonBitmap.getWidth() / 2.0f,
                    centerY - scaledButtonBitmap.getHeight() / 2.0f, null);
            // Only the text colour follows the VIP flag here; the dot keeps the colour that
            // setState chose.
            textPaint.setColor(vip ? colorVip : colorConnected);
            textPaint.getTextBounds("ON", 0, 2, textBounds);
            canvas.drawText("ON", centerX - textBounds.exactCenterX(), centerY - textBounds.exactCenterY(), textPaint);
            canvas.drawCircle(centerX, centerY + 42f * scale, 7f * scale, dotPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Half the shorter side keeps the largest ring inside the view.
        maxRadius = Math.min(w, h) / 2f;
        // For example, w = 1080 gives a scale of 1.8, a text size of 86.4 and a stroke width of 9.
        scale = w / 600f; // Scale relative to a 600px reference width
        textPaint.setTextSize(48f * scale);
        ringPaint.setStrokeWidth(5f * scale);
        drawBounds.set(0, 0, w, h);

        // Scale button bitmap
        int scaledWidth = (int) (buttonBitmap.getWidth() * scale);
        int scaledHeight = (int) (buttonBitmap.getHeight() * scale);
        // Only the previously scaled copy is recycled; the original decoded bitmap must stay
        // usable because every resize scales from it.
        if (scaledButtonBitmap != buttonBitmap) {
            scaledButtonBitmap.recycle(); // Clean up old bitmap
        }
        // The scaled sizes are truncated to ints, and Bitmap.createScaledBitmap throws
        // IllegalArgumentException when either one is 0.
        scaledButtonBitmap = Bitmap.createScaledBitmap(buttonBitmap, scaledWidth, scaledHeight, true);
    }

    public void setState(int newState) {
        // Repeating the current state returns here, so a second call with 1 does not restart the
        // scan cycle.
        if (state == newState) return;

        if (state == 1) {
            connectingAnimator.cancel();
        } else if (state == 2) {
            connectedAnimator.cancel();
        }

        state = newState;

        switch (state) {
            case 0: // Disconnected
                textPaint.setColor(colorOff);
                dotPaint.setColor(colorDisconnected);
                invalidate();
                break;
            case 1: // Connecting
                // Resetting the start time makes each connecting phase begin with a zero-radius
                // ring.
                animationStartTime = System.currentTimeMillis();
                dotPaint.setColor(colorConnecting);
                invalidate();
                break;
            case 2: // Connected
                textPaint.setColor(colorConnected);
                dotPaint.setColor(colorConnectedDot);
                invalidate();
                break;
        }
    }

    /**
     * No redraw is requested here, so the change shows on the next draw; in the connecting state
     * that comes at once, because that state redraws every frame.
     */
    public void setVip(boolean isVip) {
        vip = isVip;
        ringPaint.setColor(vip ? colorVip : colorConnected);
    }
}
