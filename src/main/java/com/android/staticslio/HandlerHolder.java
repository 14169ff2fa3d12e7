/*
 * Starts one background looper thread when the class is first loaded, and everything posted to
 * handler runs on it in turn.
 */
package com.android.staticslio;

import android.os.Handler;
import android.os.HandlerThread;

/** Timer thread of StatisticsManager's upload ticks. */
class HandlerHolder {
    static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("statistic-timer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
