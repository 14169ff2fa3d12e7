/*
 * Holds two consecutive animation resource IDs as constants that other code reads without an
 * instance.
 */
package com.android.app.ads.ironsource;

public final class R$anim {
    public static final int mbridge_reward_activity_open = 2130772006; // anim/mbridge_reward_activity_open
    public static final int mbridge_reward_activity_stay = 2130772007; // anim/mbridge_reward_activity_stay

    private R$anim() {
    }
}
