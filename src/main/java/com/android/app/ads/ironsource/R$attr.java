/*
 * Holds nine attribute resource IDs as constants, one apart from 2130969474 through 2130969482 in
 * listed order.
 */
package com.android.app.ads.ironsource;

public final class R$attr {
    /**
     * Constant int fields like these are copied into referencing code, so a changed value reaches
     * callers only after recompiling them.
     */
    public static final int mbridge_click = 2130969474; // attr/mbridge_click
    public static final int mbridge_data = 2130969475; // attr/mbridge_data
    public static final int mbridge_effect = 2130969476; // attr/mbridge_effect
    public static final int mbridge_effect_strategy = 2130969477; // attr/mbridge_effect_strategy
    public static final int mbridge_imageEffect = 2130969478; // attr/mbridge_imageEffect
    public static final int mbridge_radius = 2130969479; // attr/mbridge_radius
    public static final int mbridge_report = 2130969480; // attr/mbridge_report
    public static final int mbridge_strategy = 2130969481; // attr/mbridge_strategy
    public static final int mbridge_visible = 2130969482; // attr/mbridge_visible

    private R$attr() {
    }
}
