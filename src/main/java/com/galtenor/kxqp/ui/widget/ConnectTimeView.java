/*
 * Shows a live connection time for a package in place of the view's hint and left drawable.
 * setPackage saves the left drawable, retires any previous CountdownTask and runs a new one at
 * once. The task re-posts itself every frequency ms while a time string comes back. When none
 * comes back, it restores the hint and drawable and stops.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calsatra.android.connect.ConnectTimeUtil;

/**
 * 连接时长View
 */
public class ConnectTimeView extends AppCompatTextView {

    String packageName;
    Drawable leftDrawable;
    private long frequency = 1000L;
    public CountdownTask countdownTask;

    public ConnectTimeView(Context context) {
        this(context, null);
    }

    public ConnectTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.isActive = false;
            removeCallbacks(countdownTask);
        }
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public void setPackage(String pkg) {
        // Packages failing this containsKey lookup leave the view and any running task unchanged.
        if (com.github.shadowsocks.a.a_4.g().containsKey(pkg)) {
            packageName = pkg;
            leftDrawable = getCompoundDrawables()[0];
        } else {
            return;
        }

        if (countdownTask != null) {
            // The old task is only flagged, not removed from the queue, so its pending run falls
            // through both branches and does nothing.
            countdownTask.isActive = false;
        }
        countdownTask = new CountdownTask(pkg);

        countdownTask.run();
    }

    private class CountdownTask implements Runnable {
        public boolean isActive = true;

        public CountdownTask(String pkg) {
        }

        @Override
        public void run() {
            // Reads the view's packageName field rather than the constructor argument, so it
            // follows the latest setPackage call.
            String value = ConnectTimeUtil.getConnectTime(packageName);
            if (isActive && !TextUtils.isEmpty(value)) {
                setCompoundDrawables(null, null, null, null);
                setText(value);
                postDelayed(this, frequency);
            } else if (isActive) {
                isActive = false;
                setText(getHint());
                setCompoundDrawables(leftDrawable, null, null, null);
            }
        }
    }
}
