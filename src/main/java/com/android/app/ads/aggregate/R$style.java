/*
 * Assigns four mbridge_ style names consecutive int constants, 2131952840 to 2131952843, in sorted
 * name order.
 */
package com.android.app.ads.aggregate;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131952840;
    public static final int mbridge_reward_theme = 2131952841;
    public static final int mbridge_transparent_common_activity_style = 2131952842;
    public static final int mbridge_transparent_theme = 2131952843;

    private R$style() {
    }
}
