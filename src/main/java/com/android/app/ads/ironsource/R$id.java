/*
 * Maps 184 view ID names to integer constants, numbered consecutively from 2131362551 for
 * mbridge_alertview_close_button to 2131362734 for mbridge_windwv_content_rl. Each field is one
 * above the previous in listed order, and the trailing comment names the matching id entry.
 * Callers read these directly as static constants, which compile into referencing code. Some names
 * also appear in other tables, but there they carry different numbers: mbridge_bt_container is
 * 2131362563 here and 2131558653 as a layout. Values must therefore only ever be compared within
 * the same table.
 */
package com.android.app.ads.ironsource;

public final class R$id {
    /**
     * The four alertview IDs, 2131362551 to 2131362554, are separate from the six
     * video_common_alertview IDs further down at 2131362719 to 2131362724. Code must use the group
     * whose IDs the view actually carries.
     */
    public static final int mbridge_alertview_close_button = 2131362551; // id/mbridge_alertview_close_button
    public static final int mbridge_alertview_contentview = 2131362552; // id/mbridge_alertview_contentview
    public static final int mbridge_alertview_continue_button = 2131362553; // id/mbridge_alertview_continue_button
    public static final int mbridge_alertview_titleview = 2131362554; // id/mbridge_alertview_titleview
    public static final int mbridge_animation_click_view = 2131362555; // id/mbridge_animation_click_view
    /**
     * Seven bottom IDs, 2131362556 to 2131362562, mirror seven top IDs at 2131362692 to
     * 2131362698. Each top entry is its bottom counterpart plus 136; for example, bottom_finger_bg
     * 2131362556 corresponds to top_finger_bg 2131362692.
     */
    public static final int mbridge_bottom_finger_bg = 2131362556; // id/mbridge_bottom_finger_bg
    public static final int mbridge_bottom_icon_iv = 2131362557; // id/mbridge_bottom_icon_iv
    public static final int mbridge_bottom_item_rl = 2131362558; // id/mbridge_bottom_item_rl
    public static final int mbridge_bottom_iv = 2131362559; // id/mbridge_bottom_iv
    public static final int mbridge_bottom_play_bg = 2131362560; // id/mbridge_bottom_play_bg
    public static final int mbridge_bottom_ration = 2131362561; // id/mbridge_bottom_ration
    public static final int mbridge_bottom_title_tv = 2131362562; // id/mbridge_bottom_title_tv
    /**
     * mbridge_bt_container and mbridge_bt_container_root are distinct IDs, 2131362563 and
     * 2131362564, despite the shared prefix.
     */
    public static final int mbridge_bt_container = 2131362563; // id/mbridge_bt_container
    public static final int mbridge_bt_container_root = 2131362564; // id/mbridge_bt_container_root
    public static final int mbridge_center_view = 2131362565; // id/mbridge_center_view
    public static final int mbridge_choice_frl = 2131362566; // id/mbridge_choice_frl
    /**
     * Constant values like this one can serve as case labels when dispatching on a view ID in a
     * switch.
     */
    public static final int mbridge_choice_one_countdown_tv = 2131362567; // id/mbridge_choice_one_countdown_tv
    public static final int mbridge_cta_layout = 2131362568; // id/mbridge_cta_layout
    public static final int mbridge_ec_layout_center = 2131362569; // id/mbridge_ec_layout_center
    public static final int mbridge_ec_layout_top = 2131362570; // id/mbridge_ec_layout_top
    /**
     * The thirteen full entries take 2131362571 through 2131362583. The four tv_display entries
     * sit at 2131362578 to 2131362581.
     */
    public static final int mbridge_full_animation_content = 2131362571; // id/mbridge_full_animation_content
    public static final int mbridge_full_animation_player = 2131362572; // id/mbridge_full_animation_player
    public static final int mbridge_full_iv_close = 2131362573; // id/mbridge_full_iv_close
    public static final int mbridge_full_pb_loading = 2131362574; // id/mbridge_full_pb_loading
    public static final int mbridge_full_player_parent = 2131362575; // id/mbridge_full_player_parent
    public static final int mbridge_full_rl_close = 2131362576; // id/mbridge_full_rl_close
    public static final int mbridge_full_rl_playcontainer = 2131362577; // id/mbridge_full_rl_playcontainer
    public static final int mbridge_full_tv_display_content = 2131362578; // id/mbridge_full_tv_display_content
    public static final int mbridge_full_tv_display_description = 2131362579; // id/mbridge_full_tv_display_description
    public static final int mbridge_full_tv_display_icon = 2131362580; // id/mbridge_full_tv_display_icon
    public static final int mbridge_full_tv_display_title = 2131362581; // id/mbridge_full_tv_display_title
    public static final int mbridge_full_tv_feeds_star = 2131362582; // id/mbridge_full_tv_feeds_star
    public static final int mbridge_full_tv_install = 2131362583; // id/mbridge_full_tv_install
    /**
     * The interstitial IDs for close, pb and wv are consecutive, 2131362584 to 2131362586.
     */
    public static final int mbridge_interstitial_iv_close = 2131362584; // id/mbridge_interstitial_iv_close
    public static final int mbridge_interstitial_pb = 2131362585; // id/mbridge_interstitial_pb
    public static final int mbridge_interstitial_wv = 2131362586; // id/mbridge_interstitial_wv
    /**
     * The sixteen iv entries run from 2131362587 to 2131362602. Among them, pause and play are
     * adjacent at 2131362596 and 2131362597, and sound and sound_animation at 2131362599 and
     * 2131362600.
     */
    public static final int mbridge_iv_adbanner = 2131362587; // id/mbridge_iv_adbanner
    public static final int mbridge_iv_adbanner_bg = 2131362588; // id/mbridge_iv_adbanner_bg
    public static final int mbridge_iv_appicon = 2131362589; // id/mbridge_iv_appicon
    public static final int mbridge_iv_close = 2131362590; // id/mbridge_iv_close
    public static final int mbridge_iv_flag = 2131362591; // id/mbridge_iv_flag
    public static final int mbridge_iv_icon = 2131362592; // id/mbridge_iv_icon
    public static final int mbridge_iv_iconbg = 2131362593; // id/mbridge_iv_iconbg
    public static final int mbridge_iv_link = 2131362594; // id/mbridge_iv_link
    public static final int mbridge_iv_logo = 2131362595; // id/mbridge_iv_logo
    public static final int mbridge_iv_pause = 2131362596; // id/mbridge_iv_pause
    public static final int mbridge_iv_play = 2131362597; // id/mbridge_iv_play
    public static final int mbridge_iv_playend_pic = 2131362598; // id/mbridge_iv_playend_pic
    public static final int mbridge_iv_sound = 2131362599; // id/mbridge_iv_sound
    public static final int mbridge_iv_sound_animation = 2131362600; // id/mbridge_iv_sound_animation
    public static final int mbridge_iv_vastclose = 2131362601; // id/mbridge_iv_vastclose
    public static final int mbridge_iv_vastok = 2131362602; // id/mbridge_iv_vastok
    public static final int mbridge_layout_bottomLayout = 2131362603; // id/mbridge_layout_bottomLayout
    public static final int mbridge_ll_loading = 2131362604; // id/mbridge_ll_loading
    public static final int mbridge_ll_playerview_container = 2131362605; // id/mbridge_ll_playerview_container
    /**
     * The ten lv entries cover 2131362606 through 2131362615, and the four lv_iv variants are
     * separate IDs at 2131362609 to 2131362612.
     */
    public static final int mbridge_lv_desc_tv = 2131362606; // id/mbridge_lv_desc_tv
    public static final int mbridge_lv_icon_iv = 2131362607; // id/mbridge_lv_icon_iv
    public static final int mbridge_lv_item_rl = 2131362608; // id/mbridge_lv_item_rl
    public static final int mbridge_lv_iv = 2131362609; // id/mbridge_lv_iv
    public static final int mbridge_lv_iv_bg = 2131362610; // id/mbridge_lv_iv_bg
    public static final int mbridge_lv_iv_burl = 2131362611; // id/mbridge_lv_iv_burl
    public static final int mbridge_lv_iv_cover = 2131362612; // id/mbridge_lv_iv_cover
    public static final int mbridge_lv_sv_starlevel = 2131362613; // id/mbridge_lv_sv_starlevel
    public static final int mbridge_lv_title_tv = 2131362614; // id/mbridge_lv_title_tv
    public static final int mbridge_lv_tv_install = 2131362615; // id/mbridge_lv_tv_install
    public static final int mbridge_more_offer_ll_item = 2131362616; // id/mbridge_more_offer_ll_item
    public static final int mbridge_moreoffer_hls = 2131362617; // id/mbridge_moreoffer_hls
    public static final int mbridge_my_big_img = 2131362618; // id/mbridge_my_big_img
    /**
     * The native and nativex IDs run from 2131362619 to 2131362629. The two webview_layout names
     * differ only by the _webview suffix and hold 2131362628 and 2131362629.
     */
    public static final int mbridge_native_ec_controller = 2131362619; // id/mbridge_native_ec_controller
    public static final int mbridge_native_ec_layer_layout = 2131362620; // id/mbridge_native_ec_layer_layout
    public static final int mbridge_native_ec_layout = 2131362621; // id/mbridge_native_ec_layout
    public static final int mbridge_native_ec_rl = 2131362622; // id/mbridge_native_ec_rl
    public static final int mbridge_native_endcard_feed_btn = 2131362623; // id/mbridge_native_endcard_feed_btn
    public static final int mbridge_native_order_camp_controller = 2131362624; // id/mbridge_native_order_camp_controller
    public static final int mbridge_native_order_camp_feed_btn = 2131362625; // id/mbridge_native_order_camp_feed_btn
    public static final int mbridge_native_pb = 2131362626; // id/mbridge_native_pb
    public static final int mbridge_native_rl_root = 2131362627; // id/mbridge_native_rl_root
    public static final int mbridge_nativex_webview_layout = 2131362628; // id/mbridge_nativex_webview_layout
    public static final int mbridge_nativex_webview_layout_webview = 2131362629; // id/mbridge_nativex_webview_layout_webview
    /**
     * The four order_view IDs occupy 2131362630 to 2131362633.
     */
    public static final int mbridge_order_view_h_lv = 2131362630; // id/mbridge_order_view_h_lv
    public static final int mbridge_order_view_iv_close = 2131362631; // id/mbridge_order_view_iv_close
    public static final int mbridge_order_view_lv = 2131362632; // id/mbridge_order_view_lv
    public static final int mbridge_order_viewed_tv = 2131362633; // id/mbridge_order_viewed_tv
    public static final int mbridge_playercommon_ll_loading = 2131362634; // id/mbridge_playercommon_ll_loading
    public static final int mbridge_playercommon_ll_sur_container = 2131362635; // id/mbridge_playercommon_ll_sur_container
    public static final int mbridge_playercommon_rl_root = 2131362636; // id/mbridge_playercommon_rl_root
    /**
     * Three progress names map to three different IDs, 2131362637, 2131362638 and 2131362639. A
     * lookup with the wrong one of these finds a different view or none.
     */
    public static final int mbridge_progress = 2131362637; // id/mbridge_progress
    public static final int mbridge_progressBar = 2131362638; // id/mbridge_progressBar
    public static final int mbridge_progressBar1 = 2131362639; // id/mbridge_progressBar1
    /**
     * The twenty reward IDs span 2131362640 to 2131362659. The five end_card entries are
     * consecutive at 2131362646 to 2131362650.
     */
    public static final int mbridge_reward_bottom_layout = 2131362640; // id/mbridge_reward_bottom_layout
    public static final int mbridge_reward_bottom_widget = 2131362641; // id/mbridge_reward_bottom_widget
    public static final int mbridge_reward_choice_one_like_iv = 2131362642; // id/mbridge_reward_choice_one_like_iv
    public static final int mbridge_reward_click_tv = 2131362643; // id/mbridge_reward_click_tv
    public static final int mbridge_reward_cta_layout = 2131362644; // id/mbridge_reward_cta_layout
    public static final int mbridge_reward_desc_tv = 2131362645; // id/mbridge_reward_desc_tv
    public static final int mbridge_reward_end_card_item_iv = 2131362646; // id/mbridge_reward_end_card_item_iv
    public static final int mbridge_reward_end_card_item_title_tv = 2131362647; // id/mbridge_reward_end_card_item_title_tv
    public static final int mbridge_reward_end_card_like_tv = 2131362648; // id/mbridge_reward_end_card_like_tv
    public static final int mbridge_reward_end_card_more_offer_rl = 2131362649; // id/mbridge_reward_end_card_more_offer_rl
    public static final int mbridge_reward_end_card_offer_title_rl = 2131362650; // id/mbridge_reward_end_card_offer_title_rl
    public static final int mbridge_reward_header_layout = 2131362651; // id/mbridge_reward_header_layout
    public static final int mbridge_reward_icon_riv = 2131362652; // id/mbridge_reward_icon_riv
    public static final int mbridge_reward_logo_iv = 2131362653; // id/mbridge_reward_logo_iv
    public static final int mbridge_reward_popview = 2131362654; // id/mbridge_reward_popview
    public static final int mbridge_reward_root_container = 2131362655; // id/mbridge_reward_root_container
    public static final int mbridge_reward_scale_webview_layout = 2131362656; // id/mbridge_reward_scale_webview_layout
    public static final int mbridge_reward_segment_progressbar = 2131362657; // id/mbridge_reward_segment_progressbar
    public static final int mbridge_reward_stars_mllv = 2131362658; // id/mbridge_reward_stars_mllv
    public static final int mbridge_reward_title_tv = 2131362659; // id/mbridge_reward_title_tv
    /**
     * A group of small entries between the reward and splash blocks. Each of them simply takes the
     * next number in order.
     */
    public static final int mbridge_rl_content = 2131362660; // id/mbridge_rl_content
    public static final int mbridge_rl_mediaview_root = 2131362661; // id/mbridge_rl_mediaview_root
    public static final int mbridge_rl_playing_close = 2131362662; // id/mbridge_rl_playing_close
    public static final int mbridge_sound_switch = 2131362663; // id/mbridge_sound_switch
    /**
     * The nineteen splash IDs fill 2131362664 to 2131362682. The nine splash_tv entries,
     * 2131362674 to 2131362682, end the group.
     */
    public static final int mbridge_splash_feedback = 2131362664; // id/mbridge_splash_feedback
    public static final int mbridge_splash_iv_foregroundimage = 2131362665; // id/mbridge_splash_iv_foregroundimage
    public static final int mbridge_splash_iv_icon = 2131362666; // id/mbridge_splash_iv_icon
    public static final int mbridge_splash_iv_image = 2131362667; // id/mbridge_splash_iv_image
    public static final int mbridge_splash_iv_image_bg = 2131362668; // id/mbridge_splash_iv_image_bg
    public static final int mbridge_splash_iv_link = 2131362669; // id/mbridge_splash_iv_link
    public static final int mbridge_splash_landscape_foreground = 2131362670; // id/mbridge_splash_landscape_foreground
    public static final int mbridge_splash_layout_appinfo = 2131362671; // id/mbridge_splash_layout_appinfo
    public static final int mbridge_splash_layout_foreground = 2131362672; // id/mbridge_splash_layout_foreground
    public static final int mbridge_splash_topcontroller = 2131362673; // id/mbridge_splash_topcontroller
    public static final int mbridge_splash_tv_adcircle = 2131362674; // id/mbridge_splash_tv_adcircle
    public static final int mbridge_splash_tv_adrect = 2131362675; // id/mbridge_splash_tv_adrect
    public static final int mbridge_splash_tv_app_desc = 2131362676; // id/mbridge_splash_tv_app_desc
    public static final int mbridge_splash_tv_appinfo = 2131362677; // id/mbridge_splash_tv_appinfo
    public static final int mbridge_splash_tv_click = 2131362678; // id/mbridge_splash_tv_click
    public static final int mbridge_splash_tv_permission = 2131362679; // id/mbridge_splash_tv_permission
    public static final int mbridge_splash_tv_privacy = 2131362680; // id/mbridge_splash_tv_privacy
    public static final int mbridge_splash_tv_skip = 2131362681; // id/mbridge_splash_tv_skip
    public static final int mbridge_splash_tv_title = 2131362682; // id/mbridge_splash_tv_title
    public static final int mbridge_sv_starlevel = 2131362683; // id/mbridge_sv_starlevel
    /**
     * mbridge_textView at 2131362687 precedes mbridge_text_layout at 2131362688. The capital V
     * sorts before the underscore in character order, and the listing follows that order.
     */
    public static final int mbridge_tag_icon = 2131362684; // id/mbridge_tag_icon
    public static final int mbridge_tag_title = 2131362685; // id/mbridge_tag_title
    public static final int mbridge_temp_container = 2131362686; // id/mbridge_temp_container
    public static final int mbridge_textView = 2131362687; // id/mbridge_textView
    public static final int mbridge_text_layout = 2131362688; // id/mbridge_text_layout
    public static final int mbridge_textureview = 2131362689; // id/mbridge_textureview
    public static final int mbridge_title_layout = 2131362690; // id/mbridge_title_layout
    public static final int mbridge_top_control = 2131362691; // id/mbridge_top_control
    public static final int mbridge_top_finger_bg = 2131362692; // id/mbridge_top_finger_bg
    public static final int mbridge_top_icon_iv = 2131362693; // id/mbridge_top_icon_iv
    public static final int mbridge_top_item_rl = 2131362694; // id/mbridge_top_item_rl
    public static final int mbridge_top_iv = 2131362695; // id/mbridge_top_iv
    public static final int mbridge_top_play_bg = 2131362696; // id/mbridge_top_play_bg
    public static final int mbridge_top_ration = 2131362697; // id/mbridge_top_ration
    public static final int mbridge_top_title_tv = 2131362698; // id/mbridge_top_title_tv
    /**
     * The thirteen tv entries run from 2131362699 to 2131362711. tv_number and tv_number_layout
     * are distinct IDs, 2131362706 and 2131362707.
     */
    public static final int mbridge_tv_appdesc = 2131362699; // id/mbridge_tv_appdesc
    public static final int mbridge_tv_apptitle = 2131362700; // id/mbridge_tv_apptitle
    public static final int mbridge_tv_count = 2131362701; // id/mbridge_tv_count
    public static final int mbridge_tv_cta = 2131362702; // id/mbridge_tv_cta
    public static final int mbridge_tv_desc = 2131362703; // id/mbridge_tv_desc
    public static final int mbridge_tv_flag = 2131362704; // id/mbridge_tv_flag
    public static final int mbridge_tv_install = 2131362705; // id/mbridge_tv_install
    public static final int mbridge_tv_number = 2131362706; // id/mbridge_tv_number
    public static final int mbridge_tv_number_layout = 2131362707; // id/mbridge_tv_number_layout
    public static final int mbridge_tv_reward_status = 2131362708; // id/mbridge_tv_reward_status
    public static final int mbridge_tv_title = 2131362709; // id/mbridge_tv_title
    public static final int mbridge_tv_vasttag = 2131362710; // id/mbridge_tv_vasttag
    public static final int mbridge_tv_vasttitle = 2131362711; // id/mbridge_tv_vasttitle
    /**
     * The five vec IDs, 2131362712 to 2131362716, are followed by the two vfpv entries at
     * 2131362717 and 2131362718.
     */
    public static final int mbridge_vec_btn = 2131362712; // id/mbridge_vec_btn
    public static final int mbridge_vec_iv_close = 2131362713; // id/mbridge_vec_iv_close
    public static final int mbridge_vec_iv_icon = 2131362714; // id/mbridge_vec_iv_icon
    public static final int mbridge_vec_tv_desc = 2131362715; // id/mbridge_vec_tv_desc
    public static final int mbridge_vec_tv_title = 2131362716; // id/mbridge_vec_tv_title
    public static final int mbridge_vfpv = 2131362717; // id/mbridge_vfpv
    public static final int mbridge_vfpv_fl = 2131362718; // id/mbridge_vfpv_fl
    /**
     * The video_common_alertview group sits at 2131362719 to 2131362724. Its contentview and
     * contentview_scrollview are separate IDs one apart.
     */
    public static final int mbridge_video_common_alertview_cancel_button = 2131362719; // id/mbridge_video_common_alertview_cancel_button
    public static final int mbridge_video_common_alertview_confirm_button = 2131362720; // id/mbridge_video_common_alertview_confirm_button
    public static final int mbridge_video_common_alertview_contentview = 2131362721; // id/mbridge_video_common_alertview_contentview
    public static final int mbridge_video_common_alertview_contentview_scrollview = 2131362722; // id/mbridge_video_common_alertview_contentview_scrollview
    public static final int mbridge_video_common_alertview_private_action_button = 2131362723; // id/mbridge_video_common_alertview_private_action_button
    public static final int mbridge_video_common_alertview_titleview = 2131362724; // id/mbridge_video_common_alertview_titleview
    /**
     * The templete entries take 2131362726 to 2131362729, right after the progress bar ID at
     * 2131362725.
     */
    public static final int mbridge_video_progress_bar = 2131362725; // id/mbridge_video_progress_bar
    public static final int mbridge_video_templete_container = 2131362726; // id/mbridge_video_templete_container
    public static final int mbridge_video_templete_progressbar = 2131362727; // id/mbridge_video_templete_progressbar
    public static final int mbridge_video_templete_videoview = 2131362728; // id/mbridge_video_templete_videoview
    public static final int mbridge_video_templete_webview_parent = 2131362729; // id/mbridge_video_templete_webview_parent
    public static final int mbridge_videoview_bg = 2131362730; // id/mbridge_videoview_bg
    public static final int mbridge_view_cover = 2131362731; // id/mbridge_view_cover
    public static final int mbridge_viewgroup_ctaroot = 2131362732; // id/mbridge_viewgroup_ctaroot
    public static final int mbridge_windwv_close = 2131362733; // id/mbridge_windwv_close
    /**
     * Last ID: 2131362734 minus 2131362551 is 183, which matches 184 fields with no gaps.
     */
    public static final int mbridge_windwv_content_rl = 2131362734; // id/mbridge_windwv_content_rl

    /**
     * Private constructor so the ID table is never instantiated.
     */
    private R$id() {
    }
}
