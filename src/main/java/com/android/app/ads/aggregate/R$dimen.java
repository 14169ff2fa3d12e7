/*
 * Gives eleven mbridge_video_common_alertview_ dimension names consecutive int constants,
 * 2131166964 to 2131166974; as compile-time constants their values are copied by javac into every
 * class that reads them.
 */
package com.android.app.ads.aggregate;

public final class R$dimen {
    public static final int mbridge_video_common_alertview_bg_padding = 2131166964;
    public static final int mbridge_video_common_alertview_button_height = 2131166965;
    public static final int mbridge_video_common_alertview_button_margintop = 2131166966;
    public static final int mbridge_video_common_alertview_button_radius = 2131166967;
    public static final int mbridge_video_common_alertview_button_textsize = 2131166968;
    public static final int mbridge_video_common_alertview_button_width = 2131166969;
    public static final int mbridge_video_common_alertview_content_margintop = 2131166970;
    public static final int mbridge_video_common_alertview_content_size = 2131166971;
    /**
     * contentview_maxwidth (2131166972) precedes contentview_minwidth (2131166973) because names
     * sort by character, a before i, not by meaning.
     */
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131166972;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131166973;
    public static final int mbridge_video_common_alertview_title_size = 2131166974;

    private R$dimen() {
    }
}
