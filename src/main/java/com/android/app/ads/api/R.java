package com.android.app.ads.api;

/**
 * The house-ad splash module's resources under their release names (layout a; ids a, c, g),
 * pointing at the app's resources of that screen.
 */
public final class R {
    public static final class layout {
        public static final int a = com.calsatra.android.R.layout.api_ad_splash;
    }

    public static final class id {
        /** The ad container. */
        public static final int a = com.calsatra.android.R.id.api_ad_container;
        /** The close button. */
        public static final int c = com.calsatra.android.R.id.api_ad_close;
        /** The countdown text. */
        public static final int g = com.calsatra.android.R.id.api_ad_countdown;
    }
}
