/*
 * Holds fixed lists of event names plus a set that can grow at runtime, and answers the membership
 * checks that TrackProvider.dispatchEvent uses when an event's remote status is neither 0 nor 1. A
 * true result from isTrackedEvent keeps the event away from Firebase. A true result from
 * isSuppressedEvent keeps it away from EventSender. A name in neither list goes to both.
 */
package com.calsatra.android.analytics3

import java.util.concurrent.ConcurrentHashMap

object EventFilter {

    /**
     * Backed by ConcurrentHashMap, so names can be added at runtime while dispatch jobs read the
     * set. Only isTrackedEvent consults it, so a name added here affects the Firebase path but
     * never the BI path.
     */
    val dynamicEvents: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

    /**
     * Names for which isTrackedEvent returns true, so dispatchEvent skips Firebase for them unless
     * the remote Firebase status is 1. For example, vpn_ad_click with no remote override is not
     * sent to Firebase, but it still reaches EventSender because it is absent from
     * suppressedEvents.
     */
    private val trackedEvents = setOf(
        "vpn_ping_prefer",

        "vpn_gp_rating_api_callback",
        "vpn_click_rating_button",
        "vpn_cancel_server_slow",
        "vpn_click_server_slow_button",
        "vpn_show_server_slow",
        "vpn_show_server_slow_banner",
        "vpn_cancel_server_slow_banner",
        "vpn_click_server_slow_banner",
        "tenjin_nuser_map",
        "uploaded_item_set",
        "vpn_fgs_not_started",
        "vpn_ads_trigger",
        "da_ad_show",
        "vpn_ads_need",
        "vpn_unvip_check",
        "vpn_remain_config",
        "vpn_config_start_show",
        "vpn_config_self_freq",
        "vpn_config_other_freq",
        "vpn_accept_gdpr",
        "vpn_remain_sdk",
        "vpn_start_request",
        "vpn_outtime_success",
        "vpn_outtime_failed",
        "vpn_request_success",
        "vpn_bidding_success",
        "vpn_request_failed",
        "vpn_request_timeout",
        "vpn_show_check",
        "vpn_show_ads",
        "vpn_sdk_show",
        "vpn_show_success",
        "vpn_no_showing_ads",
        "vpn_check_self_cache",
        "vpn_read_self_cache",
        "vpn_check_cache",
        "vpn_check_sdk",
        "vpn_start_borrow",
        "vpn_borrow_success",
        "vpn_start_request_check",
        "vpn_no_loading_ads",
        "vpn_no_show_ads",
        "vpn_cache_request_failed",
        "vpn_cache_request_success",
        "vpn_cache_start_request",
        "vpn_ad_callback",
        "vpn_ad_click",
        "vpn_remove_shortcut",
        "vpn_add_shortcut",
        "vpn_shortcut_page",
        "vpn_click_shortcut",
        "vpn_connected_page",
        "vpn_expect_request",
        "vpn_expect_match",
        "vpn_expect_show",
        "vpn_expect_showed",

        "vpn_ads_timeout",
        "vpn_hot_launch_ads_track",

        "vpn_request",
        "vpn_request_callback",
        "vpn_s2s_error",

        "vpn_detect_failed",
        "vpn_try_borrow",
        "vpn_config_max_request"
    )

    /**
     * Names for which isSuppressedEvent returns true, which keeps them from EventSender unless the
     * remote BI status is 1. A name listed here but not in trackedEvents, such as vpn_ad_paid,
     * still goes to Firebase.
     */
    private val suppressedEvents = setOf(
        "vpn_loading_limit",
        "vpn_start_network_check",

        "vpn_ads_success",

        "vpn_click_unlimited_time",
        "vpn_click_video_not_loaded_ok",
        "vpn_show_video_not_loaded_popup",
        "vpn_show_connect_tutorial",
        "vpn_show_server_list_tutorial",
        "vpn_show_server_login_tutorial",
        "vpn_distribute_free_time",
        "vpn_click_get_free_time",
        "vpn_get_free_time",
        "vpn_click_popup_free_time",
        "vpn_click_free_time_popup_vip",
        "vpn_show_free_time_popup",
        "vpn_click_vip_expired_page_pay",
        "vpn_click_free_trial_expired_page_pay",
        "vpn_login_vip_expired_page",
        "vpn_login_free_trial_expired_page",
        "vpn_click_carousel_start_free_trial",
        "vpn_show_install_carousel_page",
        "vpn_login_speed_test_page",
        "vpn_login_location_test_page",
        "vpn_login_notification_report",
        "vpn_click_navigation_country",
        "vpn_ad_impression",
        "vpn_ad_paid",
        "vpn_get_reward",
        "vpn_exclusive_offer_pop_up",
        "vpn_gift_icon_click",
        "vpn_get_offer_click",
        "vpn_exclusive_vip_purchase",
        "vpn_firstday_free",
        "vpn_connect_restart",
        "vpn_show_click_serverlist_icon",
        "vpn_disappear_click_serverlist_icon",
        "vpn_show_free_trial_media",
        "vpn_show_free_trial_social",
        "vpn_click_free_trial_media",
        "vpn_click_free_trial_social",
        "vpn_expect_match_1",
        "vpn_expect_match_2",
        "vpn_click_vip_dl",
        "vpn_show_oldclick_popup",
        "vpn_click_oldclick_button"
    )

    /**
     * Returns true when eventName is in the fixed list or has been added to dynamicEvents. The
     * decision rests on the name alone, and a name present in both sets gives the same result.
     */
    fun isTrackedEvent(
        eventName: String,
        eventParams: Map<String, Any?>
    ): Boolean {
        return eventName in trackedEvents || dynamicEvents.contains(eventName)
    }

    /**
     * Returns true only for names in suppressedEvents. Unlike isTrackedEvent, it ignores
     * dynamicEvents, so names registered at runtime are never held back from BI by the local
     * rules.
     */
    fun isSuppressedEvent(
        eventName: String,
        eventParams: Map<String, Any?>
    ): Boolean {
        if (eventName in suppressedEvents) {
            return true
        }
        return false
    }
}
