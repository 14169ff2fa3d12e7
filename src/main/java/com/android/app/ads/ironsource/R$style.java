/*
 * Holds four style resource IDs, one apart from 2131952840 to 2131952843, as constants read
 * without an instance. The transparent variants are separate IDs from the plain activity style and
 * theme.
 */
package com.android.app.ads.ironsource;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131952840; // style/mbridge_common_activity_style
    public static final int mbridge_reward_theme = 2131952841; // style/mbridge_reward_theme
    public static final int mbridge_transparent_common_activity_style = 2131952842; // style/mbridge_transparent_common_activity_style
    public static final int mbridge_transparent_theme = 2131952843; // style/mbridge_transparent_theme

    private R$style() {
    }
}
