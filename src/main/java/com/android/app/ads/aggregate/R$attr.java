/*
 * Assigns nine mbridge_ attribute names consecutive int constants from 2130969474 to 2130969482,
 * in sorted order, so mbridge_effect precedes mbridge_effect_strategy because a shorter prefix
 * sorts first.
 */
package com.android.app.ads.aggregate;

public final class R$attr {
    public static final int mbridge_click = 2130969474;
    public static final int mbridge_data = 2130969475;
    public static final int mbridge_effect = 2130969476;
    public static final int mbridge_effect_strategy = 2130969477;
    public static final int mbridge_imageEffect = 2130969478;
    public static final int mbridge_radius = 2130969479;
    public static final int mbridge_report = 2130969480;
    public static final int mbridge_strategy = 2130969481;
    public static final int mbridge_visible = 2130969482;

    private R$attr() {
    }
}
