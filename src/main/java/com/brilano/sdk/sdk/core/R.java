package com.brilano.sdk.sdk.core;

public final class R {

    public static final class drawable {
        public static final int brilano_browser_close_icon = 2131232294;

        public static final int brilano_browser_left_icon = 2131232295;

        public static final int brilano_core_blue_corner_button_bg = 2131232296;

        public static final int brilano_core_icon_close = 2131232297;

        public static final int brilano_core_loading = 2131232298;

        public static final int brilano_core_warn_icon = 2131232299;

        public static final int brilano_interstitial_loading_default = 2131232300;

        public static final int brilano_myoffer_ad_logo_default = 2131232301;

        public static final int brilano_myoffer_arrow_down_v2 = 2131232302;

        public static final int brilano_myoffer_base_close_icon = 2131232303;

        public static final int brilano_myoffer_bg_banner = 2131232304;

        public static final int brilano_myoffer_bg_banner_native = 2131232305;

        public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 2131232306;

        public static final int brilano_myoffer_bg_circle_white = 2131232307;

        public static final int brilano_myoffer_bg_feedback_button = 2131232308;

        public static final int brilano_myoffer_bg_shake_thumb_hint = 2131232309;

        public static final int brilano_myoffer_close_icon = 2131232310;

        public static final int brilano_myoffer_feedback_icon = 2131232311;

        public static final int brilano_myoffer_finger_white_v1 = 2131232312;

        public static final int brilano_myoffer_half_screen_bg_feedback_normal = 2131232313;

        public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 2131232314;

        public static final int brilano_myoffer_invalid_button_shape = 2131232315;

        public static final int brilano_myoffer_left_white_arrow = 2131232316;

        public static final int brilano_myoffer_native_bg_desc = 2131232317;

        public static final int brilano_myoffer_panel_textview_banner = 2131232318;

        public static final int brilano_myoffer_shake_icon = 2131232319;

        public static final int brilano_myoffer_splash_ad_label_bg = 2131232320;

        public static final int brilano_myoffer_splash_bg_info = 2131232321;

        public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131232322;

        public static final int brilano_myoffer_splash_bg_skip = 2131232323;

        public static final int brilano_myoffer_video_mute_icon = 2131232324;

        public static final int brilano_myoffer_video_mute_v2 = 2131232325;

        public static final int brilano_myoffer_video_no_mute_v2 = 2131232326;

        public static final int brilano_player_view_placeholder_icon = 2131232327;

        private drawable() {}
    }

    public static final class color {
        public static final int brilano_color_40000000 = 2131100578;

        public static final int brilano_color_73000000 = 2131100579;

        public static final int brilano_color_99000000 = 2131100580;

        public static final int brilano_color_999999 = 2131100581;

        public static final int brilano_color__confirm_dialog_continue = 2131100582;

        public static final int brilano_color_cccccc = 2131100583;

        public static final int brilano_color_confirm_dialog_line = 2131100584;

        public static final int brilano_color_cta_text = 2131100585;

        public static final int brilano_color_d9ffffff = 2131100586;

        public static final int brilano_color_ff000000 = 2131100587;

        public static final int brilano_color_red_packet_glod = 2131100588;

        public static final int brilano_color_red_packet_glod2 = 2131100589;

        public static final int brilano_color_reload_button = 2131100590;

        public static final int brilano_color_spread = 2131100591;

        public static final int brilano_dailog_background_color = 2131100592;

        public static final int brilano_splash_background_color = 2131100593;

        public static final int brilano_splash_cta_color_single = 2131100594;

        private color() {}
    }

    public static final class dimen {
        public static final int brilano_myoffer_ad_choice_margin_bottom = 2131167372;

        public static final int brilano_myoffer_ad_choice_margin_right = 2131167373;

        public static final int brilano_myoffer_ad_choice_margin_right_media_view = 2131167374;

        public static final int brilano_myoffer_banner_ad_logo_height = 2131167375;

        public static final int brilano_myoffer_banner_ad_logo_height_l = 2131167376;

        public static final int brilano_myoffer_banner_ad_logo_height_s = 2131167377;

        public static final int brilano_myoffer_banner_ad_logo_height_xs = 2131167378;

        public static final int brilano_myoffer_banner_ad_logo_width = 2131167379;

        public static final int brilano_myoffer_banner_ad_logo_width_l = 2131167380;

        public static final int brilano_myoffer_banner_ad_logo_width_s = 2131167381;

        public static final int brilano_myoffer_banner_ad_logo_width_xs = 2131167382;

        public static final int brilano_myoffer_half_screen_button_size = 2131167383;

        public static final int brilano_myoffer_half_screen_desc_size_landscape = 2131167384;

        public static final int brilano_myoffer_half_screen_desc_size_portrait = 2131167385;

        public static final int brilano_myoffer_half_screen_feedback_button_padding_left_right = 2131167386;

        public static final int brilano_myoffer_half_screen_feedback_button_padding_top_bottom = 2131167387;

        public static final int brilano_myoffer_half_screen_icon_size = 2131167388;

        public static final int brilano_myoffer_half_screen_title_size_landscape = 2131167389;

        public static final int brilano_myoffer_half_screen_title_size_portrait = 2131167390;

        public static final int brilano_myoffer_landscape_banner_cta_max_width = 2131167391;

        public static final int brilano_myoffer_landscape_banner_cta_padding_horizontal = 2131167392;

        public static final int brilano_myoffer_normal_ad_logo_height = 2131167393;

        public static final int brilano_myoffer_normal_ad_logo_width = 2131167394;

        public static final int brilano_myoffer_panel_text_size_large = 2131167395;

        public static final int brilano_myoffer_panel_text_size_middle = 2131167396;

        public static final int brilano_myoffer_panel_text_size_small = 2131167397;

        public static final int brilano_myoffer_splash_cta_height = 2131167398;

        public static final int brilano_myoffer_splash_cta_padding_horizontal = 2131167399;

        public static final int brilano_myoffer_splash_cta_padding_horizontal_v2 = 2131167400;

        public static final int brilano_myoffer_splash_cta_text_size = 2131167401;

        public static final int brilano_myoffer_spread_max_distance_large = 2131167402;

        public static final int brilano_myoffer_spread_max_distance_normal = 2131167403;

        public static final int brilano_myoffer_template_margin_bottom = 2131167404;

        public static final int brilano_myoffer_template_margin_white = 2131167405;

        private dimen() {}
    }

    public static final class string {
        public static final int brilano_adx_sdk_check_tips_confirm = 2131887494;

        public static final int brilano_adx_sdk_check_tips_miss_adapter = 2131887495;

        public static final int brilano_adx_sdk_check_tips_miss_sdk = 2131887496;

        public static final int brilano_adx_sdk_check_tips_title = 2131887497;

        public static final int brilano_basead_ad_text = 2131887498;

        public static final int brilano_basead_click_empty = 2131887499;

        public static final int brilano_click_to_get_reward = 2131887500;

        public static final int brilano_interstitial_text_loading_default = 2131887501;

        public static final int brilano_interstitial_text_next_play = 2131887502;

        public static final int brilano_location_allow = 2131887503;

        public static final int brilano_location_ask_title = 2131887504;

        public static final int brilano_location_deny = 2131887505;

        public static final int brilano_myoffer_cta_install_now = 2131887506;

        public static final int brilano_myoffer_cta_learn_more = 2131887507;

        public static final int brilano_myoffer_intercept_web_file_download = 2131887508;

        public static final int brilano_myoffer_panel_funtion = 2131887509;

        public static final int brilano_myoffer_panel_permission = 2131887510;

        public static final int brilano_myoffer_panel_privacy = 2131887511;

        public static final int brilano_myoffer_panel_version = 2131887512;

        public static final int brilano_myoffer_shake_full_title = 2131887513;

        public static final int brilano_myoffer_shake_full_title_download_type = 2131887514;

        public static final int brilano_myoffer_splash_skip_text = 2131887515;

        public static final int brilano_reward_in_close = 2131887516;

        public static final int brilano_reward_none_for_click = 2131887517;

        public static final int brilano_splash_ad_container_error = 2131887518;

        public static final int brilano_splash_mix_inter_will_close = 2131887519;

        public static final int brilano_web_download_file_cancel = 2131887520;

        public static final int brilano_web_download_file_confirm = 2131887521;

        public static final int brilano_web_download_file_confirm_title = 2131887522;

        public static final int brilano_web_land_page_dialog_stay = 2131887523;

        public static final int brilano_web_land_page_dialog_title = 2131887524;

        public static final int brilano_web_land_page_dialog_yes = 2131887525;

        public static final int brilano_web_load_fail_hint = 2131887526;

        public static final int brilano_web_load_fail_refresh = 2131887527;

        private string() {}
    }

    public static final class id {
        public static final int brilano_base_media_ad_close = 2131363426;

        public static final int brilano_base_media_view_content = 2131363427;

        public static final int brilano_gdpr_btn_area = 2131363428;

        public static final int brilano_interstitial_iv_loading = 2131363429;

        public static final int brilano_interstitial_tv_loading = 2131363430;

        public static final int brilano_ll_title_desc = 2131363431;

        public static final int brilano_myoffer_ad_lable = 2131363432;

        public static final int brilano_myoffer_ad_local_logo = 2131363433;

        public static final int brilano_myoffer_ad_logo = 2131363434;

        public static final int brilano_myoffer_ad_logo_container = 2131363435;

        public static final int brilano_myoffer_banner_ad_desc = 2131363436;

        public static final int brilano_myoffer_banner_ad_from = 2131363437;

        public static final int brilano_myoffer_banner_ad_install_btn = 2131363438;

        public static final int brilano_myoffer_banner_ad_logo_container = 2131363439;

        public static final int brilano_myoffer_banner_ad_title = 2131363440;

        public static final int brilano_myoffer_banner_center_line = 2131363441;

        public static final int brilano_myoffer_banner_center_line2 = 2131363442;

        public static final int brilano_myoffer_banner_close = 2131363443;

        public static final int brilano_myoffer_banner_desc = 2131363444;

        public static final int brilano_myoffer_banner_icon = 2131363445;

        public static final int brilano_myoffer_banner_icon_container = 2131363446;

        public static final int brilano_myoffer_banner_root = 2131363447;

        public static final int brilano_myoffer_banner_self_ad_logo = 2131363448;

        public static final int brilano_myoffer_banner_self_ad_logo_label = 2131363449;

        public static final int brilano_myoffer_banner_template_view = 2131363450;

        public static final int brilano_myoffer_banner_view_id = 2131363451;

        public static final int brilano_myoffer_btn_close_id = 2131363452;

        public static final int brilano_myoffer_btn_close_shade_id = 2131363453;

        public static final int brilano_myoffer_btn_mute_id = 2131363454;

        public static final int brilano_myoffer_button_group = 2131363455;

        public static final int brilano_myoffer_center_line1 = 2131363456;

        public static final int brilano_myoffer_center_line2 = 2131363457;

        public static final int brilano_myoffer_count_down_view_id = 2131363458;

        public static final int brilano_myoffer_feedback_ll_id = 2131363459;

        public static final int brilano_myoffer_fl_invalid_btn = 2131363460;

        public static final int brilano_myoffer_four_element_container = 2131363461;

        public static final int brilano_myoffer_four_element_container_subinfo = 2131363462;

        public static final int brilano_myoffer_function_manage = 2131363463;

        public static final int brilano_myoffer_guide2click_container = 2131363464;

        public static final int brilano_myoffer_guide2click_mask = 2131363465;

        public static final int brilano_myoffer_guide_to_click_finger = 2131363466;

        public static final int brilano_myoffer_include_4_element = 2131363467;

        public static final int brilano_myoffer_invalid_btn = 2131363468;

        public static final int brilano_myoffer_iv_banner_icon = 2131363469;

        public static final int brilano_myoffer_ll_ad_mute = 2131363470;

        public static final int brilano_myoffer_ll_title_desc_container = 2131363471;

        public static final int brilano_myoffer_ll_top_content = 2131363472;

        public static final int brilano_myoffer_main_resouce_container = 2131363473;

        public static final int brilano_myoffer_media_ad_bg_blur = 2131363474;

        public static final int brilano_myoffer_media_ad_container = 2131363475;

        public static final int brilano_myoffer_media_ad_cta = 2131363476;

        public static final int brilano_myoffer_media_ad_cta_container = 2131363477;

        public static final int brilano_myoffer_media_ad_icon = 2131363478;

        public static final int brilano_myoffer_media_ad_main_image = 2131363479;

        public static final int brilano_myoffer_media_ad_main_image_container = 2131363480;

        public static final int brilano_myoffer_panel_cta_layout = 2131363481;

        public static final int brilano_myoffer_panel_view_blank = 2131363482;

        public static final int brilano_myoffer_permission_manage = 2131363483;

        public static final int brilano_myoffer_player_view_cover_icon_id = 2131363484;

        public static final int brilano_myoffer_player_view_cover_img_id = 2131363485;

        public static final int brilano_myoffer_player_view_id = 2131363486;

        public static final int brilano_myoffer_player_view_progress_bar_id = 2131363487;

        public static final int brilano_myoffer_privacy_agreement = 2131363488;

        public static final int brilano_myoffer_publisher_name = 2131363489;

        public static final int brilano_myoffer_rl = 2131363490;

        public static final int brilano_myoffer_rl_root = 2131363491;

        public static final int brilano_myoffer_rl_title = 2131363492;

        public static final int brilano_myoffer_splash_ad_bottom_container = 2131363493;

        public static final int brilano_myoffer_splash_ad_content_image_area = 2131363494;

        public static final int brilano_myoffer_splash_ad_cta_layout = 2131363495;

        public static final int brilano_myoffer_splash_ad_lable = 2131363496;

        public static final int brilano_myoffer_splash_ad_lable_area = 2131363497;

        public static final int brilano_myoffer_splash_ad_title = 2131363498;

        public static final int brilano_myoffer_splash_bg = 2131363499;

        public static final int brilano_myoffer_splash_desc = 2131363500;

        public static final int brilano_myoffer_splash_icon = 2131363501;

        public static final int brilano_myoffer_splash_skip = 2131363502;

        public static final int brilano_myoffer_splash_skip_area = 2131363503;

        public static final int brilano_myoffer_splash_skip_shade_area = 2131363504;

        public static final int brilano_myoffer_template_bg_desc = 2131363505;

        public static final int brilano_myoffer_title_desc = 2131363506;

        public static final int brilano_myoffer_tv_banner_desc = 2131363507;

        public static final int brilano_myoffer_tv_banner_title = 2131363508;

        public static final int brilano_myoffer_tv_reward_tip = 2131363509;

        public static final int brilano_myoffer_version_name = 2131363510;

        public static final int brilano_myoffer_wave_anim_image = 2131363511;

        public static final int brilano_myoffer_wave_anim_image2 = 2131363512;

        public static final int brilano_policy_agree_view = 2131363513;

        public static final int brilano_policy_content_view = 2131363514;

        public static final int brilano_policy_loading_view = 2131363515;

        public static final int brilano_policy_reject_view = 2131363516;

        public static final int brilano_policy_webview_area = 2131363517;

        public static final int brilano_tips = 2131363518;

        public static final int brilano_tips_area = 2131363519;

        public static final int brilano_web_load_fail_refresh = 2131363520;

        private id() {}
    }

    public static final class layout {
        public static final int brilano_base_myoffer_media_ad_view = 2131558947;

        public static final int brilano_interstitial_loading_layout = 2131558948;

        public static final int brilano_myoffer_banner_ad_layout_template = 2131558949;

        public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 2131558950;

        public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 2131558951;

        public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 2131558952;

        public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 2131558953;

        public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131558954;

        public static final int brilano_myoffer_feedback_button = 2131558955;

        public static final int brilano_myoffer_half_screen_empty_info = 2131558956;

        public static final int brilano_myoffer_half_screen_horizontal = 2131558957;

        public static final int brilano_myoffer_half_screen_vertical = 2131558958;

        public static final int brilano_myoffer_include_4_element = 2131558959;

        public static final int brilano_myoffer_include_4_element_banner = 2131558960;

        public static final int brilano_myoffer_include_4_element_with_feedback = 2131558961;

        public static final int brilano_myoffer_include_guide2click_container = 2131558962;

        public static final int brilano_myoffer_include_guide2click_mask = 2131558963;

        public static final int brilano_myoffer_include_invalid_button = 2131558964;

        public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 2131558965;

        public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 2131558966;

        public static final int brilano_myoffer_media_ad_view = 2131558967;

        public static final int brilano_myoffer_panel_view_bottom_banner = 2131558968;

        public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 2131558969;

        public static final int brilano_myoffer_panel_view_empty_info = 2131558970;

        public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 2131558971;

        public static final int brilano_myoffer_panel_view_endcard_landscape = 2131558972;

        public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 2131558973;

        public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 2131558974;

        public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 2131558975;

        public static final int brilano_myoffer_panel_view_full_screen_empty_info = 2131558976;

        public static final int brilano_myoffer_panel_view_horizontal = 2131558977;

        public static final int brilano_myoffer_panel_view_horizontal_without_icon = 2131558978;

        public static final int brilano_myoffer_panel_view_letter = 2131558979;

        public static final int brilano_myoffer_panel_view_vertical = 2131558980;

        public static final int brilano_myoffer_panel_view_vertical_without_icon = 2131558981;

        public static final int brilano_myoffer_simple_guide_to_click_cta = 2131558982;

        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 2131558983;

        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 2131558984;

        public static final int brilano_myoffer_template_left_image = 2131558985;

        public static final int brilano_myoffer_template_left_text = 2131558986;

        public static final int brilano_myoffer_template_text_float = 2131558987;

        public static final int brilano_myoffer_template_top_image = 2131558988;

        public static final int brilano_myoffer_template_top_text = 2131558989;

        public static final int brilano_myoffer_thirdparty_full_screen = 2131558990;

        public static final int brilano_privace_policy_layout = 2131558991;

        public static final int brilano_web_load_fail_refresh = 2131558992;

        private layout() {}
    }

    public static final class style {
        public static final int brilano_myoffer_banner_privacy_text_style = 2131952863;

        public static final int brilano_myoffer_half_screen = 2131952864;

        public static final int brilano_myoffer_half_screen_fit_by_o = 2131952865;

        public static final int brilano_myoffer_single_line = 2131952866;

        public static final int brilano_myoffer_single_line_nofontpadding = 2131952867;

        public static final int brilano_style_full_screen_translucent_dialog = 2131952868;

        public static final int brilano_system_dialog = 2131952869;

        private style() {}
    }

    private R() {
    }
}
