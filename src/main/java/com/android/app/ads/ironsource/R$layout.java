/*
 * Maps forty-seven layout resource names to integer constants, consecutive from 2131558651 for
 * mbridge_activity to 2131558697 for mbridge_splash_portrait in listed order. The trailing comment
 * on each line names the layout entry. mbridge_bt_container also appears as a view ID with a
 * different number, so layout and view IDs are not interchangeable even when the names match.
 * Callers read the fields directly, and the private constructor prevents instances.
 */
package com.android.app.ads.ironsource;

public final class R$layout {
    /**
     * Each value is a compile-time constant that is copied into referencing code, so recompiling
     * callers is needed after any renumbering.
     */
    public static final int mbridge_activity = 2131558651; // layout/mbridge_activity
    public static final int mbridge_alertview_layout = 2131558652; // layout/mbridge_alertview_layout
    public static final int mbridge_bt_container = 2131558653; // layout/mbridge_bt_container
    public static final int mbridge_cm_alertview = 2131558654; // layout/mbridge_cm_alertview
    public static final int mbridge_cm_feedback_notice_layout = 2131558655; // layout/mbridge_cm_feedback_notice_layout
    public static final int mbridge_cm_feedbackview = 2131558656; // layout/mbridge_cm_feedbackview
    public static final int mbridge_cm_loading_layout = 2131558657; // layout/mbridge_cm_loading_layout
    public static final int mbridge_interstitial_activity = 2131558658; // layout/mbridge_interstitial_activity
    public static final int mbridge_more_offer_activity = 2131558659; // layout/mbridge_more_offer_activity
    public static final int mbridge_nativex_fullbasescreen = 2131558660; // layout/mbridge_nativex_fullbasescreen
    public static final int mbridge_nativex_fullscreen_top = 2131558661; // layout/mbridge_nativex_fullscreen_top
    public static final int mbridge_nativex_mbmediaview = 2131558662; // layout/mbridge_nativex_mbmediaview
    public static final int mbridge_nativex_playerview = 2131558663; // layout/mbridge_nativex_playerview
    public static final int mbridge_order_layout_item = 2131558664; // layout/mbridge_order_layout_item
    /**
     * The landscape and portrait order lists are adjacent at 2131558665 and 2131558666, so they
     * differ by one. Choosing between them is done by picking the field, not by arithmetic.
     */
    public static final int mbridge_order_layout_list_landscape = 2131558665; // layout/mbridge_order_layout_list_landscape
    public static final int mbridge_order_layout_list_portrait = 2131558666; // layout/mbridge_order_layout_list_portrait
    public static final int mbridge_playercommon_player_view = 2131558667; // layout/mbridge_playercommon_player_view
    public static final int mbridge_reward_activity_video_templete = 2131558668; // layout/mbridge_reward_activity_video_templete
    public static final int mbridge_reward_activity_video_templete_transparent = 2131558669; // layout/mbridge_reward_activity_video_templete_transparent
    public static final int mbridge_reward_clickable_cta = 2131558670; // layout/mbridge_reward_clickable_cta
    /**
     * The four end_card layouts take 2131558671 through 2131558674. Each numeric-suffixed name is
     * a separate layout from its plain counterpart; landscape_1302 is 2131558672, while plain
     * landscape is 2131558671.
     */
    public static final int mbridge_reward_end_card_layout_landscape = 2131558671; // layout/mbridge_reward_end_card_layout_landscape
    public static final int mbridge_reward_end_card_layout_landscape_1302 = 2131558672; // layout/mbridge_reward_end_card_layout_landscape_1302
    public static final int mbridge_reward_end_card_layout_portrait = 2131558673; // layout/mbridge_reward_end_card_layout_portrait
    public static final int mbridge_reward_end_card_layout_portrait_1302 = 2131558674; // layout/mbridge_reward_end_card_layout_portrait_1302
    public static final int mbridge_reward_end_card_more_offer_item = 2131558675; // layout/mbridge_reward_end_card_more_offer_item
    /**
     * The six endcard layouts, h5, the native variants and vast, run from 2131558676 to
     * 2131558681.
     */
    public static final int mbridge_reward_endcard_h5 = 2131558676; // layout/mbridge_reward_endcard_h5
    public static final int mbridge_reward_endcard_native_half_landscape = 2131558677; // layout/mbridge_reward_endcard_native_half_landscape
    public static final int mbridge_reward_endcard_native_half_portrait = 2131558678; // layout/mbridge_reward_endcard_native_half_portrait
    public static final int mbridge_reward_endcard_native_hor = 2131558679; // layout/mbridge_reward_endcard_native_hor
    public static final int mbridge_reward_endcard_native_land = 2131558680; // layout/mbridge_reward_endcard_native_land
    public static final int mbridge_reward_endcard_vast = 2131558681; // layout/mbridge_reward_endcard_vast
    /**
     * The eight layer_floor layouts span 2131558682 to 2131558689. The numeric suffixes are part
     * of each name and only fix where the entry falls in the order.
     */
    public static final int mbridge_reward_layer_floor = 2131558682; // layout/mbridge_reward_layer_floor
    public static final int mbridge_reward_layer_floor_302 = 2131558683; // layout/mbridge_reward_layer_floor_302
    public static final int mbridge_reward_layer_floor_5002010 = 2131558684; // layout/mbridge_reward_layer_floor_5002010
    public static final int mbridge_reward_layer_floor_802 = 2131558685; // layout/mbridge_reward_layer_floor_802
    public static final int mbridge_reward_layer_floor_902 = 2131558686; // layout/mbridge_reward_layer_floor_902
    public static final int mbridge_reward_layer_floor_904 = 2131558687; // layout/mbridge_reward_layer_floor_904
    public static final int mbridge_reward_layer_floor_bottom = 2131558688; // layout/mbridge_reward_layer_floor_bottom
    public static final int mbridge_reward_layer_floor_half_portrait = 2131558689; // layout/mbridge_reward_layer_floor_half_portrait
    public static final int mbridge_reward_more_offer_view = 2131558690; // layout/mbridge_reward_more_offer_view
    public static final int mbridge_reward_videoend_cover = 2131558691; // layout/mbridge_reward_videoend_cover
    public static final int mbridge_reward_videoview_item = 2131558692; // layout/mbridge_reward_videoview_item
    public static final int mbridge_reward_view_tag_item = 2131558693; // layout/mbridge_reward_view_tag_item
    /**
     * The same_choice_one landscape and portrait layouts are adjacent, and so are the two splash
     * layouts that close the table.
     */
    public static final int mbridge_same_choice_one_layout_landscape = 2131558694; // layout/mbridge_same_choice_one_layout_landscape
    public static final int mbridge_same_choice_one_layout_portrait = 2131558695; // layout/mbridge_same_choice_one_layout_portrait
    public static final int mbridge_splash_landscape = 2131558696; // layout/mbridge_splash_landscape
    /**
     * Last ID: 2131558697 minus 2131558651 is 46, which matches forty-seven fields with no gaps.
     */
    public static final int mbridge_splash_portrait = 2131558697; // layout/mbridge_splash_portrait

    private R$layout() {
    }
}
