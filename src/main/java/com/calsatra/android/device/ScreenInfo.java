/*
 * Copies the system display metrics into static fields once, at class initialization; the fields
 * keep those values until something reassigns them.
 */
package com.calsatra.android.device;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The display's density and size in pixels. */
public class ScreenInfo {
    public static float density;
    public static int width;
    public static int height;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        density = metrics.density;
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
