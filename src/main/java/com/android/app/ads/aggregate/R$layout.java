/*
 * Gives 47 mbridge_ layout names consecutive int constants from 2131558651 to 2131558697, so each
 * value is 2131558651 plus the name's sorted position. The values are compile-time constants
 * inlined into reading classes by javac, so a renumbered entry needs those classes recompiled.
 */
package com.android.app.ads.aggregate;

public final class R$layout {
    public static final int mbridge_activity = 2131558651;
    public static final int mbridge_alertview_layout = 2131558652;
    /**
     * mbridge_bt_container here (2131558653) shares its name with an id constant valued
     * 2131362563; the two values differ and are not interchangeable.
     */
    public static final int mbridge_bt_container = 2131558653;
    public static final int mbridge_cm_alertview = 2131558654;
    public static final int mbridge_cm_feedback_notice_layout = 2131558655;
    public static final int mbridge_cm_feedbackview = 2131558656;
    public static final int mbridge_cm_loading_layout = 2131558657;
    public static final int mbridge_interstitial_activity = 2131558658;
    public static final int mbridge_more_offer_activity = 2131558659;
    public static final int mbridge_nativex_fullbasescreen = 2131558660;
    public static final int mbridge_nativex_fullscreen_top = 2131558661;
    public static final int mbridge_nativex_mbmediaview = 2131558662;
    public static final int mbridge_nativex_playerview = 2131558663;
    public static final int mbridge_order_layout_item = 2131558664;
    public static final int mbridge_order_layout_list_landscape = 2131558665;
    public static final int mbridge_order_layout_list_portrait = 2131558666;
    public static final int mbridge_playercommon_player_view = 2131558667;
    /**
     * The 26 mbridge_reward_ layouts fill 2131558668 to 2131558693, the largest run;
     * mbridge_reward_activity_video_templete precedes its _transparent form because a name sorts
     * ahead of any longer name it prefixes.
     */
    public static final int mbridge_reward_activity_video_templete = 2131558668;
    public static final int mbridge_reward_activity_video_templete_transparent = 2131558669;
    public static final int mbridge_reward_clickable_cta = 2131558670;
    /**
     * The end_card layouts list landscape before portrait, each bare name before its _1302 form:
     * landscape 671, landscape_1302 672, portrait 673, portrait_1302 674.
     */
    public static final int mbridge_reward_end_card_layout_landscape = 2131558671;
    public static final int mbridge_reward_end_card_layout_landscape_1302 = 2131558672;
    public static final int mbridge_reward_end_card_layout_portrait = 2131558673;
    public static final int mbridge_reward_end_card_layout_portrait_1302 = 2131558674;
    public static final int mbridge_reward_end_card_more_offer_item = 2131558675;
    /**
     * mbridge_reward_end_card_more_offer_item (675) precedes mbridge_reward_endcard_h5 (676)
     * because the underscore in end_card sorts before the c in endcard.
     */
    public static final int mbridge_reward_endcard_h5 = 2131558676;
    public static final int mbridge_reward_endcard_native_half_landscape = 2131558677;
    public static final int mbridge_reward_endcard_native_half_portrait = 2131558678;
    public static final int mbridge_reward_endcard_native_hor = 2131558679;
    public static final int mbridge_reward_endcard_native_land = 2131558680;
    public static final int mbridge_reward_endcard_vast = 2131558681;
    /**
     * The layer_floor names sort as strings, not numbers: the bare name (682), then _302 (683),
     * _5002010 (684), _802 (685), _902, _904, then _bottom and _half_portrait, since digits sort
     * before letters.
     */
    public static final int mbridge_reward_layer_floor = 2131558682;
    public static final int mbridge_reward_layer_floor_302 = 2131558683;
    public static final int mbridge_reward_layer_floor_5002010 = 2131558684;
    public static final int mbridge_reward_layer_floor_802 = 2131558685;
    public static final int mbridge_reward_layer_floor_902 = 2131558686;
    public static final int mbridge_reward_layer_floor_904 = 2131558687;
    public static final int mbridge_reward_layer_floor_bottom = 2131558688;
    public static final int mbridge_reward_layer_floor_half_portrait = 2131558689;
    public static final int mbridge_reward_more_offer_view = 2131558690;
    public static final int mbridge_reward_videoend_cover = 2131558691;
    public static final int mbridge_reward_videoview_item = 2131558692;
    public static final int mbridge_reward_view_tag_item = 2131558693;
    public static final int mbridge_same_choice_one_layout_landscape = 2131558694;
    public static final int mbridge_same_choice_one_layout_portrait = 2131558695;
    public static final int mbridge_splash_landscape = 2131558696;
    public static final int mbridge_splash_portrait = 2131558697;

    private R$layout() {
    }
}
