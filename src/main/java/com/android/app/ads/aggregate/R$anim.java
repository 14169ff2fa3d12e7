/*
 * Maps two mbridge_ animation names to consecutive int constants, 2130772006 and 2130772007.
 */
package com.android.app.ads.aggregate;

public final class R$anim {
    public static final int mbridge_reward_activity_open = 2130772006;
    public static final int mbridge_reward_activity_stay = 2130772007;

    private R$anim() {
    }
}
