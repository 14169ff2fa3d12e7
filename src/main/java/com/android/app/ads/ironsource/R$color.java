/*
 * Maps sixty color resource names to integer IDs held as public static final ints, which other
 * code reads directly without an instance. The values run consecutively from 2131100360 for
 * mbridge_black up to 2131100419 for mbridge_white, one step per field in the listed order. The
 * trailing comment on each line names the resource type and entry the value belongs to. There are
 * no methods, and the private constructor at the end keeps the class from being instantiated.
 */
package com.android.app.ads.ironsource;

public final class R$color {
    /**
     * First ID of the run. The fields are numbered in the listed order, so inserting a field in
     * the middle would move every later value up by one. For example, mbridge_black_66 would go
     * from 2131100361 to 2131100362.
     */
    public static final int mbridge_black = 2131100360; // color/mbridge_black
    public static final int mbridge_black_66 = 2131100361; // color/mbridge_black_66
    public static final int mbridge_black_alpha_50 = 2131100362; // color/mbridge_black_alpha_50
    public static final int mbridge_cm_feedback_dialog_chice_bg_pressed = 2131100363; // color/mbridge_cm_feedback_dialog_chice_bg_pressed
    public static final int mbridge_cm_feedback_rb_text_color_color_list = 2131100364; // color/mbridge_cm_feedback_rb_text_color_color_list
    /**
     * These fields are compile-time constants, so javac copies their values into every class that
     * references them. A changed number only reaches those classes after they are recompiled.
     */
    public static final int mbridge_color_999999 = 2131100365; // color/mbridge_color_999999
    public static final int mbridge_color_cc000000 = 2131100366; // color/mbridge_color_cc000000
    /**
     * Two separate resources whose names differ only by the trailing digit. They keep distinct
     * IDs, 2131100366 and 2131100367, so mixing up the names silently selects the other color.
     */
    public static final int mbridge_color_cc0000001 = 2131100367; // color/mbridge_color_cc0000001
    public static final int mbridge_common_white = 2131100368; // color/mbridge_common_white
    /**
     * The eight cpb entries occupy 2131100369 through 2131100376 in one unbroken block.
     */
    public static final int mbridge_cpb_blue = 2131100369; // color/mbridge_cpb_blue
    public static final int mbridge_cpb_blue_dark = 2131100370; // color/mbridge_cpb_blue_dark
    public static final int mbridge_cpb_green = 2131100371; // color/mbridge_cpb_green
    public static final int mbridge_cpb_green_dark = 2131100372; // color/mbridge_cpb_green_dark
    public static final int mbridge_cpb_grey = 2131100373; // color/mbridge_cpb_grey
    public static final int mbridge_cpb_red = 2131100374; // color/mbridge_cpb_red
    public static final int mbridge_cpb_red_dark = 2131100375; // color/mbridge_cpb_red_dark
    public static final int mbridge_cpb_white = 2131100376; // color/mbridge_cpb_white
    public static final int mbridge_dd_grey = 2131100377; // color/mbridge_dd_grey
    public static final int mbridge_ee_grey = 2131100378; // color/mbridge_ee_grey
    /**
     * Being constant expressions, any of these values can serve as a case label in a switch over a
     * color ID.
     */
    public static final int mbridge_interstitial_black = 2131100379; // color/mbridge_interstitial_black
    public static final int mbridge_interstitial_white = 2131100380; // color/mbridge_interstitial_white
    public static final int mbridge_more_offer_list_bg = 2131100381; // color/mbridge_more_offer_list_bg
    public static final int mbridge_nativex_cta_txt_nor = 2131100382; // color/mbridge_nativex_cta_txt_nor
    public static final int mbridge_nativex_cta_txt_pre = 2131100383; // color/mbridge_nativex_cta_txt_pre
    public static final int mbridge_nativex_land_cta_bg_nor = 2131100384; // color/mbridge_nativex_land_cta_bg_nor
    public static final int mbridge_nativex_por_cta_bg_nor = 2131100385; // color/mbridge_nativex_por_cta_bg_nor
    public static final int mbridge_nativex_por_cta_bg_pre = 2131100386; // color/mbridge_nativex_por_cta_bg_pre
    public static final int mbridge_nativex_sound_bg = 2131100387; // color/mbridge_nativex_sound_bg
    /**
     * The purple and teal entries sit apart in the numbering, purple at 2131100388 to 2131100390
     * and teal at 2131100407 and 2131100408, because the listed order, not the colour family, sets
     * each value.
     */
    public static final int mbridge_purple_200 = 2131100388; // color/mbridge_purple_200
    public static final int mbridge_purple_500 = 2131100389; // color/mbridge_purple_500
    public static final int mbridge_purple_700 = 2131100390; // color/mbridge_purple_700
    /**
     * The reward entries take twenty-two consecutive IDs, 2131100391 through 2131100404. That
     * block is counted from mbridge_reward_black through mbridge_reward_title_textcolor.
     */
    public static final int mbridge_reward_black = 2131100391; // color/mbridge_reward_black
    public static final int mbridge_reward_cta_bg = 2131100392; // color/mbridge_reward_cta_bg
    public static final int mbridge_reward_desc_textcolor = 2131100393; // color/mbridge_reward_desc_textcolor
    public static final int mbridge_reward_endcard_hor_bg = 2131100394; // color/mbridge_reward_endcard_hor_bg
    public static final int mbridge_reward_endcard_land_bg = 2131100395; // color/mbridge_reward_endcard_land_bg
    public static final int mbridge_reward_endcard_line_bg = 2131100396; // color/mbridge_reward_endcard_line_bg
    public static final int mbridge_reward_endcard_vast_bg = 2131100397; // color/mbridge_reward_endcard_vast_bg
    public static final int mbridge_reward_kiloo_background = 2131100398; // color/mbridge_reward_kiloo_background
    public static final int mbridge_reward_layer_text_bg = 2131100399; // color/mbridge_reward_layer_text_bg
    public static final int mbridge_reward_minicard_bg = 2131100400; // color/mbridge_reward_minicard_bg
    /**
     * Three variants with the same base name and consecutive IDs 2131100401 to 2131100403; each is
     * a separate resource and must be referenced by its own field.
     */
    public static final int mbridge_reward_six_black_transparent = 2131100401; // color/mbridge_reward_six_black_transparent
    public static final int mbridge_reward_six_black_transparent1 = 2131100402; // color/mbridge_reward_six_black_transparent1
    public static final int mbridge_reward_six_black_transparent2 = 2131100403; // color/mbridge_reward_six_black_transparent2
    public static final int mbridge_reward_title_textcolor = 2131100404; // color/mbridge_reward_title_textcolor
    public static final int mbridge_reward_white = 2131100405; // color/mbridge_reward_white
    public static final int mbridge_splash_count_time_skip_text_color = 2131100406; // color/mbridge_splash_count_time_skip_text_color
    public static final int mbridge_teal_200 = 2131100407; // color/mbridge_teal_200
    public static final int mbridge_teal_700 = 2131100408; // color/mbridge_teal_700
    /**
     * The ten video_common_alertview colors run from 2131100409 to 2131100418, one apart each.
     */
    public static final int mbridge_video_common_alertview_bg = 2131100409; // color/mbridge_video_common_alertview_bg
    public static final int mbridge_video_common_alertview_cancel_button_bg_default = 2131100410; // color/mbridge_video_common_alertview_cancel_button_bg_default
    public static final int mbridge_video_common_alertview_cancel_button_bg_pressed = 2131100411; // color/mbridge_video_common_alertview_cancel_button_bg_pressed
    public static final int mbridge_video_common_alertview_cancel_button_textcolor = 2131100412; // color/mbridge_video_common_alertview_cancel_button_textcolor
    public static final int mbridge_video_common_alertview_confirm_button_bg_default = 2131100413; // color/mbridge_video_common_alertview_confirm_button_bg_default
    public static final int mbridge_video_common_alertview_confirm_button_bg_pressed = 2131100414; // color/mbridge_video_common_alertview_confirm_button_bg_pressed
    public static final int mbridge_video_common_alertview_confirm_button_textcolor = 2131100415; // color/mbridge_video_common_alertview_confirm_button_textcolor
    public static final int mbridge_video_common_alertview_content_textcolor = 2131100416; // color/mbridge_video_common_alertview_content_textcolor
    public static final int mbridge_video_common_alertview_feedback_rb_bg = 2131100417; // color/mbridge_video_common_alertview_feedback_rb_bg
    public static final int mbridge_video_common_alertview_title_textcolor = 2131100418; // color/mbridge_video_common_alertview_title_textcolor
    /**
     * Last ID: 2131100419 minus 2131100360 is 59, which matches sixty fields with no gaps.
     */
    public static final int mbridge_white = 2131100419; // color/mbridge_white

    /**
     * Private constructor: only the static constants are used, so nothing needs an object.
     */
    private R$color() {
    }
}
