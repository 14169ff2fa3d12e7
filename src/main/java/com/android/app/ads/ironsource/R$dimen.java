/*
 * Holds eleven dimension resource IDs for the video_common_alertview family, numbered one apart
 * from 2131166964 through 2131166974 in listed order. Like the other constant tables here, it
 * offers no methods and cannot be instantiated.
 */
package com.android.app.ads.ironsource;

public final class R$dimen {
    /**
     * The values are compile-time constants and are copied into referencing code, so a renumbering
     * requires recompiling every caller. Last minus first here is 10, matching eleven fields.
     */
    public static final int mbridge_video_common_alertview_bg_padding = 2131166964; // dimen/mbridge_video_common_alertview_bg_padding
    public static final int mbridge_video_common_alertview_button_height = 2131166965; // dimen/mbridge_video_common_alertview_button_height
    public static final int mbridge_video_common_alertview_button_margintop = 2131166966; // dimen/mbridge_video_common_alertview_button_margintop
    public static final int mbridge_video_common_alertview_button_radius = 2131166967; // dimen/mbridge_video_common_alertview_button_radius
    public static final int mbridge_video_common_alertview_button_textsize = 2131166968; // dimen/mbridge_video_common_alertview_button_textsize
    public static final int mbridge_video_common_alertview_button_width = 2131166969; // dimen/mbridge_video_common_alertview_button_width
    public static final int mbridge_video_common_alertview_content_margintop = 2131166970; // dimen/mbridge_video_common_alertview_content_margintop
    public static final int mbridge_video_common_alertview_content_size = 2131166971; // dimen/mbridge_video_common_alertview_content_size
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131166972; // dimen/mbridge_video_common_alertview_contentview_maxwidth
    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131166973; // dimen/mbridge_video_common_alertview_contentview_minwidth
    public static final int mbridge_video_common_alertview_title_size = 2131166974; // dimen/mbridge_video_common_alertview_title_size

    private R$dimen() {
    }
}
