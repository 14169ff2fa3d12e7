/*
 * Maps 155 drawable resource names to integer IDs as public static final ints, numbered
 * consecutively from 2131231729 for mbridge_arrow_down_white to 2131231883 for
 * mbridge_video_common_half_star. Each field is one step above the one before it in the listed
 * order, and the trailing comment names the matching drawable entry. Callers read the fields
 * directly, and the private constructor at the end prevents instances. Because the values are
 * compile-time constants, code compiled against this table carries its own copies of the numbers.
 */
package com.android.app.ads.ironsource;

public final class R$drawable {
    /**
     * First of four arrow entries, 2131231729 to 2131231732, where the down arrows come before the
     * up arrows.
     */
    public static final int mbridge_arrow_down_white = 2131231729; // drawable/mbridge_arrow_down_white
    public static final int mbridge_arrow_down_white_blackbg = 2131231730; // drawable/mbridge_arrow_down_white_blackbg
    public static final int mbridge_arrow_up_black = 2131231731; // drawable/mbridge_arrow_up_black
    public static final int mbridge_arrow_up_white = 2131231732; // drawable/mbridge_arrow_up_white
    public static final int mbridge_banner_close = 2131231733; // drawable/mbridge_banner_close
    public static final int mbridge_bottom_media_control = 2131231734; // drawable/mbridge_bottom_media_control
    /**
     * The seven cm_alertview entries occupy 2131231735 through 2131231741. A base name, a _nor
     * entry and a _pressed entry each get their own ID; for example, confirm_bg is 2131231739,
     * confirm_bg_nor is 2131231740 and confirm_bg_pressed is 2131231741.
     */
    public static final int mbridge_cm_alertview_bg = 2131231735; // drawable/mbridge_cm_alertview_bg
    public static final int mbridge_cm_alertview_cancel_bg = 2131231736; // drawable/mbridge_cm_alertview_cancel_bg
    public static final int mbridge_cm_alertview_cancel_bg_nor = 2131231737; // drawable/mbridge_cm_alertview_cancel_bg_nor
    public static final int mbridge_cm_alertview_cancel_bg_pressed = 2131231738; // drawable/mbridge_cm_alertview_cancel_bg_pressed
    public static final int mbridge_cm_alertview_confirm_bg = 2131231739; // drawable/mbridge_cm_alertview_confirm_bg
    public static final int mbridge_cm_alertview_confirm_bg_nor = 2131231740; // drawable/mbridge_cm_alertview_confirm_bg_nor
    public static final int mbridge_cm_alertview_confirm_bg_pressed = 2131231741; // drawable/mbridge_cm_alertview_confirm_bg_pressed
    /**
     * The cm entries from mbridge_cm_backward through mbridge_cm_tail take 2131231742 to
     * 2131231771, thirty consecutive IDs. The same base-plus-state pattern repeats for backward,
     * exits, forward and refresh.
     */
    public static final int mbridge_cm_backward = 2131231742; // drawable/mbridge_cm_backward
    public static final int mbridge_cm_backward_disabled = 2131231743; // drawable/mbridge_cm_backward_disabled
    public static final int mbridge_cm_backward_nor = 2131231744; // drawable/mbridge_cm_backward_nor
    public static final int mbridge_cm_backward_selected = 2131231745; // drawable/mbridge_cm_backward_selected
    public static final int mbridge_cm_browser = 2131231746; // drawable/mbridge_cm_browser
    public static final int mbridge_cm_btn_shake = 2131231747; // drawable/mbridge_cm_btn_shake
    public static final int mbridge_cm_circle_50black = 2131231748; // drawable/mbridge_cm_circle_50black
    public static final int mbridge_cm_end_animation = 2131231749; // drawable/mbridge_cm_end_animation
    public static final int mbridge_cm_exits = 2131231750; // drawable/mbridge_cm_exits
    public static final int mbridge_cm_exits_nor = 2131231751; // drawable/mbridge_cm_exits_nor
    public static final int mbridge_cm_exits_selected = 2131231752; // drawable/mbridge_cm_exits_selected
    /**
     * The five feedback drawables fill 2131231753 through 2131231757, followed by the dialog
     * button background at 2131231758.
     */
    public static final int mbridge_cm_feedback_btn_bg = 2131231753; // drawable/mbridge_cm_feedback_btn_bg
    public static final int mbridge_cm_feedback_choice_btn_bg = 2131231754; // drawable/mbridge_cm_feedback_choice_btn_bg
    public static final int mbridge_cm_feedback_choice_btn_bg_nor = 2131231755; // drawable/mbridge_cm_feedback_choice_btn_bg_nor
    public static final int mbridge_cm_feedback_choice_btn_bg_pressed = 2131231756; // drawable/mbridge_cm_feedback_choice_btn_bg_pressed
    public static final int mbridge_cm_feedback_dialog_view_bg = 2131231757; // drawable/mbridge_cm_feedback_dialog_view_bg
    public static final int mbridge_cm_feedback_dialog_view_btn_bg = 2131231758; // drawable/mbridge_cm_feedback_dialog_view_btn_bg
    public static final int mbridge_cm_forward = 2131231759; // drawable/mbridge_cm_forward
    public static final int mbridge_cm_forward_disabled = 2131231760; // drawable/mbridge_cm_forward_disabled
    public static final int mbridge_cm_forward_nor = 2131231761; // drawable/mbridge_cm_forward_nor
    public static final int mbridge_cm_forward_selected = 2131231762; // drawable/mbridge_cm_forward_selected
    public static final int mbridge_cm_head = 2131231763; // drawable/mbridge_cm_head
    public static final int mbridge_cm_highlight = 2131231764; // drawable/mbridge_cm_highlight
    public static final int mbridge_cm_progress = 2131231765; // drawable/mbridge_cm_progress
    public static final int mbridge_cm_progress_drawable = 2131231766; // drawable/mbridge_cm_progress_drawable
    public static final int mbridge_cm_progress_icon = 2131231767; // drawable/mbridge_cm_progress_icon
    public static final int mbridge_cm_refresh = 2131231768; // drawable/mbridge_cm_refresh
    public static final int mbridge_cm_refresh_nor = 2131231769; // drawable/mbridge_cm_refresh_nor
    public static final int mbridge_cm_refresh_selected = 2131231770; // drawable/mbridge_cm_refresh_selected
    public static final int mbridge_cm_tail = 2131231771; // drawable/mbridge_cm_tail
    /**
     * Single entries between the cm block and the nativex block each take the next number.
     * mbridge_cta_bg at 2131231772 directly follows mbridge_cm_tail at 2131231771.
     */
    public static final int mbridge_cta_bg = 2131231772; // drawable/mbridge_cta_bg
    /**
     * The two star drawables are adjacent, 2131231773 and 2131231774, so their IDs differ by
     * exactly one.
     */
    public static final int mbridge_demo_star_nor = 2131231773; // drawable/mbridge_demo_star_nor
    public static final int mbridge_demo_star_sel = 2131231774; // drawable/mbridge_demo_star_sel
    public static final int mbridge_finger_media_control = 2131231775; // drawable/mbridge_finger_media_control
    public static final int mbridge_icon_click_circle = 2131231776; // drawable/mbridge_icon_click_circle
    public static final int mbridge_icon_click_hand = 2131231777; // drawable/mbridge_icon_click_hand
    public static final int mbridge_icon_play_bg = 2131231778; // drawable/mbridge_icon_play_bg
    public static final int mbridge_interstitial_close = 2131231779; // drawable/mbridge_interstitial_close
    public static final int mbridge_interstitial_over = 2131231780; // drawable/mbridge_interstitial_over
    /**
     * The native and nativex entries run from 2131231781 to 2131231806. The four cta drawables for
     * land and por, each with nor and pre, sit at 2131231784 through 2131231787.
     */
    public static final int mbridge_native_advanced_close_icon = 2131231781; // drawable/mbridge_native_advanced_close_icon
    public static final int mbridge_native_bg_loading_camera = 2131231782; // drawable/mbridge_native_bg_loading_camera
    public static final int mbridge_nativex_close = 2131231783; // drawable/mbridge_nativex_close
    public static final int mbridge_nativex_cta_land_nor = 2131231784; // drawable/mbridge_nativex_cta_land_nor
    public static final int mbridge_nativex_cta_land_pre = 2131231785; // drawable/mbridge_nativex_cta_land_pre
    public static final int mbridge_nativex_cta_por_nor = 2131231786; // drawable/mbridge_nativex_cta_por_nor
    public static final int mbridge_nativex_cta_por_pre = 2131231787; // drawable/mbridge_nativex_cta_por_pre
    public static final int mbridge_nativex_full_land_close = 2131231788; // drawable/mbridge_nativex_full_land_close
    public static final int mbridge_nativex_full_protial_close = 2131231789; // drawable/mbridge_nativex_full_protial_close
    public static final int mbridge_nativex_fullview_background = 2131231790; // drawable/mbridge_nativex_fullview_background
    public static final int mbridge_nativex_pause = 2131231791; // drawable/mbridge_nativex_pause
    public static final int mbridge_nativex_play = 2131231792; // drawable/mbridge_nativex_play
    public static final int mbridge_nativex_play_bg = 2131231793; // drawable/mbridge_nativex_play_bg
    public static final int mbridge_nativex_play_progress = 2131231794; // drawable/mbridge_nativex_play_progress
    /**
     * The eight numbered sound entries hold consecutive IDs 2131231795 through 2131231802. Any
     * arithmetic across them, such as sound1 plus 3 giving sound4's 2131231798, holds only while
     * no other field sorts between them.
     */
    public static final int mbridge_nativex_sound1 = 2131231795; // drawable/mbridge_nativex_sound1
    public static final int mbridge_nativex_sound2 = 2131231796; // drawable/mbridge_nativex_sound2
    public static final int mbridge_nativex_sound3 = 2131231797; // drawable/mbridge_nativex_sound3
    public static final int mbridge_nativex_sound4 = 2131231798; // drawable/mbridge_nativex_sound4
    public static final int mbridge_nativex_sound5 = 2131231799; // drawable/mbridge_nativex_sound5
    public static final int mbridge_nativex_sound6 = 2131231800; // drawable/mbridge_nativex_sound6
    public static final int mbridge_nativex_sound7 = 2131231801; // drawable/mbridge_nativex_sound7
    public static final int mbridge_nativex_sound8 = 2131231802; // drawable/mbridge_nativex_sound8
    /**
     * These four sound entries, 2131231803 to 2131231806, come after the numbered frames and are
     * separate resources from them.
     */
    public static final int mbridge_nativex_sound_animation = 2131231803; // drawable/mbridge_nativex_sound_animation
    public static final int mbridge_nativex_sound_bg = 2131231804; // drawable/mbridge_nativex_sound_bg
    public static final int mbridge_nativex_sound_close = 2131231805; // drawable/mbridge_nativex_sound_close
    public static final int mbridge_nativex_sound_open = 2131231806; // drawable/mbridge_nativex_sound_open
    public static final int mbridge_order_layout_list_bg = 2131231807; // drawable/mbridge_order_layout_list_bg
    /**
     * The reward drawables span 2131231808 to 2131231855, the largest contiguous family in the
     * table at forty-eight entries.
     */
    public static final int mbridge_reward_activity_ad_end_land_des_rl_hot = 2131231808; // drawable/mbridge_reward_activity_ad_end_land_des_rl_hot
    public static final int mbridge_reward_close = 2131231809; // drawable/mbridge_reward_close
    public static final int mbridge_reward_close_ec = 2131231810; // drawable/mbridge_reward_close_ec
    public static final int mbridge_reward_end_card_shape_bg = 2131231811; // drawable/mbridge_reward_end_card_shape_bg
    public static final int mbridge_reward_end_close_shape_oval = 2131231812; // drawable/mbridge_reward_end_close_shape_oval
    public static final int mbridge_reward_end_land_shape = 2131231813; // drawable/mbridge_reward_end_land_shape
    public static final int mbridge_reward_end_pager_logo = 2131231814; // drawable/mbridge_reward_end_pager_logo
    public static final int mbridge_reward_end_shape_oval = 2131231815; // drawable/mbridge_reward_end_shape_oval
    /**
     * The two flag entries are adjacent: cn at 2131231816 and en at 2131231817.
     */
    public static final int mbridge_reward_flag_cn = 2131231816; // drawable/mbridge_reward_flag_cn
    public static final int mbridge_reward_flag_en = 2131231817; // drawable/mbridge_reward_flag_en
    public static final int mbridge_reward_more_offer_default_bg = 2131231818; // drawable/mbridge_reward_more_offer_default_bg
    public static final int mbridge_reward_notice = 2131231819; // drawable/mbridge_reward_notice
    public static final int mbridge_reward_popview_close = 2131231820; // drawable/mbridge_reward_popview_close
    /**
     * The eleven reward_shape entries fill 2131231821 through 2131231830 plus the choice_rl
     * variant. Each name maps to exactly one ID, so a selector and its normal or pressed parts are
     * referenced separately.
     */
    public static final int mbridge_reward_shape_choice = 2131231821; // drawable/mbridge_reward_shape_choice
    public static final int mbridge_reward_shape_choice_rl = 2131231822; // drawable/mbridge_reward_shape_choice_rl
    public static final int mbridge_reward_shape_end_pager = 2131231823; // drawable/mbridge_reward_shape_end_pager
    public static final int mbridge_reward_shape_mf_selector = 2131231824; // drawable/mbridge_reward_shape_mf_selector
    public static final int mbridge_reward_shape_mof_like_normal = 2131231825; // drawable/mbridge_reward_shape_mof_like_normal
    public static final int mbridge_reward_shape_mof_like_pressed = 2131231826; // drawable/mbridge_reward_shape_mof_like_pressed
    public static final int mbridge_reward_shape_order = 2131231827; // drawable/mbridge_reward_shape_order
    public static final int mbridge_reward_shape_order_history = 2131231828; // drawable/mbridge_reward_shape_order_history
    public static final int mbridge_reward_shape_progress = 2131231829; // drawable/mbridge_reward_shape_progress
    public static final int mbridge_reward_shape_videoend_buttonbg = 2131231830; // drawable/mbridge_reward_shape_videoend_buttonbg
    public static final int mbridge_reward_sound_close = 2131231831; // drawable/mbridge_reward_sound_close
    public static final int mbridge_reward_sound_open = 2131231832; // drawable/mbridge_reward_sound_open
    /**
     * The sixteen two_title entries run from 2131231833 to 2131231848. Each language has a land
     * and a por entry side by side, so every por ID is its land ID plus one; for example, en_land
     * is 2131231835 and en_por is 2131231836.
     */
    public static final int mbridge_reward_two_title_arabia_land = 2131231833; // drawable/mbridge_reward_two_title_arabia_land
    public static final int mbridge_reward_two_title_arabia_por = 2131231834; // drawable/mbridge_reward_two_title_arabia_por
    public static final int mbridge_reward_two_title_en_land = 2131231835; // drawable/mbridge_reward_two_title_en_land
    public static final int mbridge_reward_two_title_en_por = 2131231836; // drawable/mbridge_reward_two_title_en_por
    public static final int mbridge_reward_two_title_france_land = 2131231837; // drawable/mbridge_reward_two_title_france_land
    public static final int mbridge_reward_two_title_france_por = 2131231838; // drawable/mbridge_reward_two_title_france_por
    public static final int mbridge_reward_two_title_germany_land = 2131231839; // drawable/mbridge_reward_two_title_germany_land
    public static final int mbridge_reward_two_title_germany_por = 2131231840; // drawable/mbridge_reward_two_title_germany_por
    public static final int mbridge_reward_two_title_japan_land = 2131231841; // drawable/mbridge_reward_two_title_japan_land
    public static final int mbridge_reward_two_title_japan_por = 2131231842; // drawable/mbridge_reward_two_title_japan_por
    public static final int mbridge_reward_two_title_korea_land = 2131231843; // drawable/mbridge_reward_two_title_korea_land
    public static final int mbridge_reward_two_title_korea_por = 2131231844; // drawable/mbridge_reward_two_title_korea_por
    public static final int mbridge_reward_two_title_russian_land = 2131231845; // drawable/mbridge_reward_two_title_russian_land
    public static final int mbridge_reward_two_title_russian_por = 2131231846; // drawable/mbridge_reward_two_title_russian_por
    /**
     * zh and zh_trad have no land or por pair, so they take the last two IDs of the group,
     * 2131231847 and 2131231848.
     */
    public static final int mbridge_reward_two_title_zh = 2131231847; // drawable/mbridge_reward_two_title_zh
    public static final int mbridge_reward_two_title_zh_trad = 2131231848; // drawable/mbridge_reward_two_title_zh_trad
    public static final int mbridge_reward_user = 2131231849; // drawable/mbridge_reward_user
    /**
     * The vast end entries pair close at 2131231850 with ok at 2131231851.
     */
    public static final int mbridge_reward_vast_end_close = 2131231850; // drawable/mbridge_reward_vast_end_close
    public static final int mbridge_reward_vast_end_ok = 2131231851; // drawable/mbridge_reward_vast_end_ok
    public static final int mbridge_reward_video_icon = 2131231852; // drawable/mbridge_reward_video_icon
    public static final int mbridge_reward_video_progress_bg = 2131231853; // drawable/mbridge_reward_video_progress_bg
    public static final int mbridge_reward_video_progressbar_bg = 2131231854; // drawable/mbridge_reward_video_progressbar_bg
    public static final int mbridge_reward_video_time_count_num_bg = 2131231855; // drawable/mbridge_reward_video_time_count_num_bg
    /**
     * The six shape entries take 2131231856 to 2131231861. The numeric suffixes in their names are
     * part of the names and do not affect the numbering.
     */
    public static final int mbridge_shape_btn = 2131231856; // drawable/mbridge_shape_btn
    public static final int mbridge_shape_corners_bg = 2131231857; // drawable/mbridge_shape_corners_bg
    public static final int mbridge_shape_line = 2131231858; // drawable/mbridge_shape_line
    public static final int mbridge_shape_splash_circle_14 = 2131231859; // drawable/mbridge_shape_splash_circle_14
    public static final int mbridge_shape_splash_corners_14 = 2131231860; // drawable/mbridge_shape_splash_corners_14
    public static final int mbridge_shape_splash_rightbottom_corners_10 = 2131231861; // drawable/mbridge_shape_splash_rightbottom_corners_10
    public static final int mbridge_slide_hand = 2131231862; // drawable/mbridge_slide_hand
    public static final int mbridge_slide_rightarrow = 2131231863; // drawable/mbridge_slide_rightarrow
    /**
     * The corner entries for en and zh are adjacent at 2131231864 and 2131231865.
     */
    public static final int mbridge_splash_ad_right_bottom_corner_en = 2131231864; // drawable/mbridge_splash_ad_right_bottom_corner_en
    public static final int mbridge_splash_ad_right_bottom_corner_zh = 2131231865; // drawable/mbridge_splash_ad_right_bottom_corner_zh
    /**
     * The splash entries continue unbroken from 2131231864 to 2131231880. That covers button
     * parts, backgrounds, pop and popview drawables.
     */
    public static final int mbridge_splash_btn_arrow_right = 2131231866; // drawable/mbridge_splash_btn_arrow_right
    public static final int mbridge_splash_btn_circle = 2131231867; // drawable/mbridge_splash_btn_circle
    public static final int mbridge_splash_btn_finger = 2131231868; // drawable/mbridge_splash_btn_finger
    public static final int mbridge_splash_btn_go = 2131231869; // drawable/mbridge_splash_btn_go
    public static final int mbridge_splash_btn_light = 2131231870; // drawable/mbridge_splash_btn_light
    public static final int mbridge_splash_button_bg_gray = 2131231871; // drawable/mbridge_splash_button_bg_gray
    public static final int mbridge_splash_button_bg_gray_55 = 2131231872; // drawable/mbridge_splash_button_bg_gray_55
    public static final int mbridge_splash_button_bg_green = 2131231873; // drawable/mbridge_splash_button_bg_green
    public static final int mbridge_splash_close_bg = 2131231874; // drawable/mbridge_splash_close_bg
    public static final int mbridge_splash_m_circle = 2131231875; // drawable/mbridge_splash_m_circle
    public static final int mbridge_splash_notice = 2131231876; // drawable/mbridge_splash_notice
    public static final int mbridge_splash_pop_ad = 2131231877; // drawable/mbridge_splash_pop_ad
    public static final int mbridge_splash_pop_ad_en = 2131231878; // drawable/mbridge_splash_pop_ad_en
    public static final int mbridge_splash_popview_close = 2131231879; // drawable/mbridge_splash_popview_close
    public static final int mbridge_splash_popview_default = 2131231880; // drawable/mbridge_splash_popview_default
    /**
     * The three star entries close the table at 2131231881 to 2131231883.
     */
    public static final int mbridge_video_common_full_star = 2131231881; // drawable/mbridge_video_common_full_star
    public static final int mbridge_video_common_full_while_star = 2131231882; // drawable/mbridge_video_common_full_while_star
    /**
     * Last ID: 2131231883 minus 2131231729 is 154, which matches 155 fields with no gaps.
     */
    public static final int mbridge_video_common_half_star = 2131231883; // drawable/mbridge_video_common_half_star

    /**
     * Private constructor so the table of constants is never instantiated.
     */
    private R$drawable() {
    }
}
