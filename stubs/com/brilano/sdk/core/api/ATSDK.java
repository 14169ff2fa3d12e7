// Stand-in for the TopOn ad SDK (com.brilano.sdk, not served): no ad network runs on this host. init
// returns at once; an interstitial load answers "no fill" unless a test has called fillNextLoad(); a
// filled ad reports shown and closed when shown, and its ecpm is 0 (no revenue).
package com.brilano.sdk.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ATSDK {
    private static boolean fillNext;

    public static void init(Context context, String appId, String appKey) {}

    /** Test hook: the next load fills. */
    public static void fillNextLoad() { fillNext = true; }

    public static boolean takeFill() { boolean f = fillNext; fillNext = false; return f; }

    public static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
