/*
 * Gathers the app's event names, parameter builders and reporting entry points. Every logging
 * method here ends in logEvent, which copies the caller's map into an EventParams taken from
 * acquire() and passes it to report(). Names come either as const values or as functions returning
 * a fixed literal. A few names exist in both forms, or in both Analytics and EventNames, with
 * identical text. The object also keeps two process-wide values: the time of the last ad shown and
 * a count of paid events.
 */
package com.calsatra.android.analytics3

import android.content.Context
import android.content.Intent
import android.util.Log
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.model.SurveyData
import com.calsatra.android.store.DataStore2

/**
 * The app's analytics events: their names, parameter helpers and logging. Every event goes through
 * report(), which filters it and hands it to Firebase and the BI sender.
 */
object Analytics {
    private const val TAG = "Analytics"

    /**
     * Returns the object itself, for callers that reach it as Analytics.instance.
     */
    val instance: Analytics
        get() = this

    /** Reports an event with its parameters; entries with a null key are dropped. */
    fun logEvent(context: Context?, eventName: String, params: Map<out String?, Any?>? = null) {
        // The parameters come from acquire() rather than a constructor. The context argument is
        // not read here or in any alias below.
        val eventParams = EventParams.acquire()
        // With a null map nothing is copied, so the event goes out with the acquired parameters
        // alone. For example {"a":1, null:2} passes only a=1.
        params?.forEach { (key, value) -> if (key != null) eventParams.put(key, value) }
        report(eventName, eventParams)
    }

    /**
     * trackEvent, track, logKeyEvent and reportEvent are other names for logEvent, with the same
     * arguments and behaviour.
     */
    fun trackEvent(context: Context?, eventName: String, params: Map<out String?, Any?>? = null) =
        logEvent(context, eventName, params)

    fun track(context: Context?, eventName: String, params: Map<out String?, Any?>? = null) =
        logEvent(context, eventName, params)

    fun logKeyEvent(context: Context?, eventName: String, params: Map<out String?, Any?>? = null) =
        logEvent(context, eventName, params)

    fun reportEvent(context: Context?, eventName: String, params: Map<out String?, Any?>? = null) =
        logEvent(context, eventName, params)

    /** Logs the event under the flow label, then reports it. */
    fun logFlowEvent(context: Context?, eventName: String, params: Map<out String?, Any?>?, flow: String) {
        // The flow label is put in front of the name with no separator. For example, flow
        // "connect_" and event "click" log "connect_click" under the Analytics tag.
        Log.d(TAG, flow + eventName)
        logEvent(context, eventName, params)
    }

    fun logEventWithTag(context: Context?, eventName: String, params: Map<out String?, Any?>?, tag: String) {
        // Like logFlowEvent, except the bare event name is logged under the caller's own tag.
        Log.d(tag, eventName)
        logEvent(context, eventName, params)
    }

    /**
     * The attribute is passed straight to TrackProvider, and nothing is kept here.
     */
    fun setPublicAttr(key: String, value: Any?) = TrackProvider.setPublicAttr(key, value)

    /**
     * getPositionKey and getPlaceIdKey both return this "ad_position" key, so the two are
     * interchangeable.
     */
    const val positionKey = "ad_position"
    const val platformKey = "ad_platform"
    const val mediationKey = "mediation"
    const val launchKey = "refer"

    fun getPositionKey(): String = positionKey
    fun getPlaceIdKey(): String = positionKey
    fun getPlatformKey(): String = platformKey
    fun getSubPlatformKey(): String = "ad_sub_platform"
    /**
     * getReferKey returns "notification" while launchKey is "refer", so the two keys do not match.
     */
    fun getReferKey(): String = "notification"
    fun rewardCountKey(): String = "reward_count"
    fun getSystemCountry(): String = "system_country"
    fun rewardValue(): String = "reward"
    fun onceRewardValue(): String = "once_reward"

    /** The "type" parameter of an ad event: the position number as text. */
    /** The ad format of a placement, from its key's prefix ("i" interstitial, "r" rewarded). */
    fun typeOf(pos: Int): String = AdPosition.entries.getOrNull(pos)?.key?.substringBefore('_').orEmpty()
    /**
     * typeOf takes the ordinal, finds that AdPosition and keeps its key up to the first
     * underscore. For example, 3 is AD_I_CONNECTED with key "i_connected", giving "i", and 11
     * gives "r". 0 (UNKNOWN, key "") and any out-of-range number such as -1 or 12 give an empty
     * string. typeValue, adTypeName and getAdType return the same.
     */
    fun typeValue(pos: Int): String = typeOf(pos)
    fun adTypeName(pos: Int): String = typeOf(pos)
    fun getAdType(pos: Int): String = typeOf(pos)

    /** Parameters of the launch event: the launch source under the given key. */
    fun launchParams(key: String): HashMap<String, Any> = hashMapOf(key to DataStore2.launchSource)

    /**
     * The vip flag is read from DataStore2 on each call, so every map reflects the state at that
     * moment.
     */
    fun getBaseParams(): Map<String, Any> = mapOf("vip" to DataStore2.isVipCheckPassed())

    /**
     * Returns a new HashMap copy, so entries added to the result leave base unchanged.
     */
    fun buildParams(base: Map<String, Any>): MutableMap<String, Any> = HashMap(base)

    /**
     * buildPushParams and notificationParams differ only in their argument names, and both fill
     * the same five push keys.
     */
    fun buildPushParams(title: String?, body: String?, type: String?, id: Any?, enterPage: Any?): MutableMap<String, Any> =
        pushParams(title, body, type, id, enterPage)

    fun notificationParams(title: String?, content: String?, channel: String?, id: Any?, enterPage: Any?): MutableMap<String, Any> =
        pushParams(title, content, channel, id, enterPage)

    /**
     * Null text becomes an empty string, and id and enterPage go through toString, so every value
     * is a non-null String. For example, id 42 with a null title gives "id"="42" and "title"="".
     */
    private fun pushParams(title: String?, body: String?, type: String?, id: Any?, enterPage: Any?): MutableMap<String, Any> =
        hashMapOf(
            "title" to title.orEmpty(),
            "body" to body.orEmpty(),
            "type" to type.orEmpty(),
            "id" to (id?.toString() ?: ""),
            "enter_page" to (enterPage?.toString() ?: "")
        )

    /**
     * A null survey gives an empty map. Otherwise qid keeps its own type and a null link becomes
     * empty. surveyEventParams and buildSurveyEvent return this same map.
     */
    fun surveyParams(survey: SurveyData?): Map<String, Any> =
        if (survey == null) emptyMap() else mapOf("qid" to survey.qid, "link" to survey.link.orEmpty())

    fun surveyEventParams(survey: SurveyData?): Map<String, Any> = surveyParams(survey)

    fun buildSurveyEvent(survey: SurveyData?): Map<String, Any> = surveyParams(survey)

    fun reportNodeFail(toggleType: String?, error: Any?) {
        // Both arguments may be null. A null error is sent as an empty string and any other error
        // as its toString.
        logEvent(
            DataStore2.applicationInstance, "node_fail",
            mapOf("toggle_type" to toggleType.orEmpty(), "error" to error?.toString().orEmpty())
        )
    }

    fun reportColdStart() {
        // Reported with no parameters, using the application instance from DataStore2 as the
        // context.
        logEvent(DataStore2.applicationInstance, "cold_start")
    }

    /**
     * Wall-clock milliseconds of the last markAdShown call; it stays 0 until the first one.
     */
    @Volatile
    var lastAdShownAt = 0L
        private set

    /**
     * Counts onPaidEventLogged calls in this process. It starts at 0, is kept only in memory, and
     * counting does not itself report the paid event.
     */
    @Volatile
    var paidEventCount = 0
        private set

    fun markAdShown() {
        lastAdShownAt = System.currentTimeMillis()
    }

    fun onPaidEventLogged() {
        paidEventCount++
    }

    /**
     * From here on each event name is either a const, usable where a constant is required such as
     * annotations, or a function returning the literal. A caller must use the form in which a name
     * is declared.
     */
    fun adLoadEventName(): String = "ad_load"
    fun adResultEvent(): String = "ad_result"

    fun payResultEvent(): String = "pay_result"
    fun adShowEventName(): String = "ad_show"
    const val adValueEvent = "ad_value"
    const val appLaunchEvent = "app_launch"
    const val autoSelectNodeEvent = "auto_select_node"
    const val availableEvent = "available"
    fun backClick(): String = "back_click"
    const val borrowedEvent = "borrowed"
    const val cacheCheckEvent = "cache_check"
    const val cacheFillEvent = "cache_fill"
    const val cacheHitEvent = "cache_hit"
    const val cacheRequestEvent = "cache_request"
    fun changeServerClick(): String = "change_server_click"
    fun clickEventName(): String = "click"
    const val click_event = "click_event"
    fun connectErrorSo(): String = "connect_error_so"
    fun connectFailedShow(): String = "connect_failed_show"
    fun crownClick(): String = "crown_click"
    const val deniedEvent = "denied"
    const val dismiss_event = "dismiss_event"
    fun drawerClick(): String = "drawer_click"
    const val eventBillResult = "event_bill_result"
    const val eventColdLaunchDirectPurchase = "event_cold_launch_direct_purchase"
    const val eventColdLaunchPurchase = "event_cold_launch_purchase"
    fun eventConnectStart(): String = "event_connect_start"
    fun eventConnectStartFailed(): String = "event_connect_start_failed"
    const val eventDirectPurchase = "event_direct_purchase"
    const val eventMonthDayRenewal = "event_month_day_renewal"
    const val eventMonthlyRenewal = "event_monthly_renewal"
    const val eventPromoYearDay3Purchase = "event_promo_year_day3_purchase"
    const val eventPromoYearDay3Renewal = "event_promo_year_day3_renewal"
    const val eventPurchase = "event_purchase"
    const val eventQuarterDayRenewal = "event_quarter_day_renewal"
    const val eventQuarterlyRenewal = "event_quarterly_renewal"
    const val eventRenewal = "event_renewal"
    const val eventRenewalOrder = "event_renewal_order"
    fun eventSurveyResult(): String = "event_survey_result"
    const val eventVipConnection = "event_vip_connection"
    fun eventVpnPermissionDenied(): String = "event_vpn_permission_denied"
    fun eventVpnPermissionDialogClick(): String = "event_vpn_permission_dialog_click"
    fun eventVpnPermissionDialogShow(): String = "event_vpn_permission_dialog_show"
    fun eventVpnPermissionGranted(): String = "event_vpn_permission_granted"
    fun eventVpnPermissionRequest(): String = "event_vpn_permission_request"
    const val eventWeekDayRenewal = "event_week_day_renewal"
    const val eventWeeklyRenewal = "event_weekly_renewal"
    const val eventYearDayRenewal = "event_year_day_renewal"
    const val eventYearSkuBillResult = "event_year_sku_bill_result"
    const val eventYearlyRenewal = "event_yearly_renewal"
    fun extrasEventName(): String = "extras"
    const val forcePageClick = "force_page_click"
    const val forcePageContinueClick = "force_page_continue_click"
    const val forcePageShow = "force_page_show"
    const val freeTrialClick = "free_trial_click"
    const val freeTrialClose = "free_trial_close"
    const val freeTrialExpiredClick = "free_trial_expired_click"
    const val freeTrialExpiredClose = "free_trial_expired_close"
    const val freeTrialExpiredShow = "free_trial_expired_show"
    const val freeTrialMediaClick = "free_trial_media_click"
    const val freeTrialMediaShow = "free_trial_media_show"
    const val freeTrialShow = "free_trial_show"
    const val freeTrialSocialClick = "free_trial_social_click"
    const val freeTrialSocialShow = "free_trial_social_show"
    fun getAccountCopyIdEvent(): String = "account_copy_id"
    fun getAccountRenewEvent(): String = "account_renew"
    fun getAccountUpgradeEvent(): String = "account_upgrade"
    fun getAdCallbackEventName(): String = "ad_callback"
    fun getAdEventName(): String = "ad"
    fun getAdImpressionEventName(): String = "ad_impression"
    fun getAddShortcutShowEvent(): String = "add_shortcut_show"
    fun getAppGroupClickEvent(): String = "app_group_click"
    fun getConnectionStatus(): String = "connection_status"
    fun getDefaultSource(): String = "default_source"
    fun getFreeLabEvent(): String = "free_lab"
    fun getFreeLabTab1Event(): String = "free_lab_tab1"
    fun getFreeLabTab2Event(): String = "free_lab_tab2"
    fun getGameTabEvent(): String = "game_tab"
    fun getLocationTabEvent(): String = "location_tab"
    fun getMainPageEvent(): String = "main_page"
    fun getPingTestEvent(): String = "ping_test"
    fun getPromotionFailedEvent(): String = "promotion_failed"
    fun getPurchaseVerifyEvent(): String = "purchase_verify"
    fun getSelectNodeEvent(): String = "select_node"
    fun getSelectSpecialNodeEvent(): String = "select_special_node"
    fun getSpeedTestEvent(): String = "speed_test"
    fun getStreamGroupClickEvent(): String = "stream_group_click"
    fun getStreamTabEvent(): String = "stream_tab"
    fun getSwitchEvent(): String = "switch"
    fun guideTouch(): String = "guide_touch"
    /**
     * impressionEvent ("impression") and getAdImpressionEventName ("ad_impression") are separate
     * events.
     */
    const val impressionEvent = "impression"
    fun inAppReviewEventName(): String = "in_app_review"
    fun lateLoadFailEvent(): String = "late_load_fail"
    fun lateLoadSuccessEvent(): String = "late_load_success"
    /**
     * launchEvent is "launch", while referEvent here and launchKey above share the text "refer" as
     * an event name and as a parameter key.
     */
    const val launchEvent = "launch"
    const val loadEndEvent = "load_end"
    const val loadErrorEvent = "load_error"
    const val loadStartEvent = "load_start"
    const val loadSuccessEvent = "load_success"
    fun nodeSelected(): String = "node_selected"
    fun openNodesListClick(): String = "open_nodes_list_click"
    fun openWifiSettingsClick(): String = "open_wifi_settings_click"
    fun paidEventName(): String = "paid"
    const val placeConfiguredEvent = "place_configured"
    fun platformSelectedEvent(): String = "platform_selected"
    /**
     * The same text exists as a function and as a JvmField. Java reads the field directly as
     * Analytics.platformSelectedEvent.
     */
    @JvmField val platformSelectedEvent = "platform_selected"
    const val preloadedEvent = "preloaded"
    fun privateBrowserClick(): String = "private_browser_click"
    fun privateBrowserOpen(): String = "private_browser_open"
    fun promotionBannerClickEvent(): String = "promotion_banner_click"
    fun promotionClickEvent(): String = "promotion_click"
    fun promotionCloseEvent(): String = "promotion_close"
    /**
     * promotionFailedEvent, getPromotionFailedEvent above and the two in EventNames all return
     * "promotion_failed", so any of them names the same event.
     */
    fun promotionFailedEvent(): String = "promotion_failed"
    fun promotionPayClickEvent(): String = "promotion_pay_click"
    fun promotionShowEvent(): String = "promotion_show"
    fun promotionStartEvent(): String = "promotion_start"
    fun pushClickEvent(): String = "push_click"
    fun pushReceivedEventName(): String = "push_received"
    fun rateEvent(): String = "rate"
    const val readyEvent = "ready"
    const val referEvent = "refer"
    const val requestEvent = "request"
    fun rewardEvent(): String = "reward"
    fun serverBottomClick(): String = "server_bottom_click"
    fun serverListPageEvent(): String = "server_list_page"
    fun selectCountryEvent(): String = "select_country"
    fun selectLocationShowEvent(): String = "select_location_show"
    fun serverTopClick(): String = "server_top_click"
    const val showCheckEvent = "show_check"
    const val showEndEvent = "show_end"
    const val showStartEvent = "show_start"
    const val show_event = "show_event"
    const val skipEvent = "skip"
    const val strategyApplyEvent = "strategy_apply"
    const val surveyRewardEvent = "survey_reward"
    const val nodePingEvent = "node_ping"
    const val tokenExpired = "token_expired"
    const val timedLoadEvent = "timed_load"
    const val timeoutEvent = "timeout"
    fun vipRenewEvent(): String = "vip_renew"
    fun vipUpgradeEvent(): String = "vip_upgrade"

    /**
     * Nested object reached as Analytics.EventNames. Its functions call back into Analytics for
     * typing and logging.
     */
    object EventNames {
        /**
         * Same result as Analytics.typeOf: the key prefix of the position with that ordinal, or
         * empty.
         */
        fun getPositionType(pos: Int): String = Analytics.typeOf(pos)

        /** Reports the launch of a page with the refer extra of its intent. */
        fun trackLaunchIntent(intent: Intent?) {
            // A null intent, or an intent without a refer extra, reports refer as an empty string.
            Analytics.logEvent(DataStore2.applicationInstance, "launch_intent", mapOf("refer" to intent?.getStringExtra("refer").orEmpty()))
        }

        fun agreementDialogCancelEvent(): String = "agreement_dialog_cancel"
        fun agreementDialogConfirmEvent(): String = "agreement_dialog_confirm"
        fun agreementDialogShowEvent(): String = "agreement_dialog_show"
        fun coldLaunchVipShow(): String = "cold_launch_vip_show"
        fun connectAdEvent(): String = "connect_ad"
        fun connectFailed(): String = "connect_failed"
        /**
         * connectFailed exists as a function and as a JvmField with the same text, like
         * platformSelectedEvent in Analytics.
         */
        @JvmField val connectFailed = "connect_failed"
        const val connectResult = "connect_result"
        const val connectSuccess = "connect_success"
        fun connected(): String = "connected"
        fun connecting(): String = "connecting"
        fun disconnect(): String = "disconnect"
        fun exitDialogCancelEvent(): String = "exit_dialog_cancel"
        fun exitDialogConfirmEvent(): String = "exit_dialog_confirm"
        fun exitDialogShowEvent(): String = "exit_dialog_show"
        fun featureDialogCancel(): String = "feature_dialog_cancel"
        fun featureDialogCancelGameServers(): String = "feature_dialog_cancel_game_servers"
        fun featureDialogCancelStreamServers(): String = "feature_dialog_cancel_stream_servers"
        fun featurePayGameServers(): String = "feature_pay_game_servers"
        fun featurePayNoAds(): String = "feature_pay_no_ads"
        fun featurePayPrivateBrowser(): String = "feature_pay_private_browser"
        fun featurePayStreamServers(): String = "feature_pay_stream_servers"
        fun featurePayUnlimitedSpeed(): String = "feature_pay_unlimited_speed"
        fun featurePayWorldwideLocations(): String = "feature_pay_worldwide_locations"
        fun featureShowGameServers(): String = "feature_show_game_servers"
        fun featureShowNoAds(): String = "feature_show_no_ads"
        fun featureShowPrivateBrowser(): String = "feature_show_private_browser"
        fun featureShowStreamServers(): String = "feature_show_stream_servers"
        fun featureShowUnlimitedSpeed(): String = "feature_show_unlimited_speed"
        fun featureShowWorldwideLocations(): String = "feature_show_worldwide_locations"
        fun feedbackContactClick(): String = "feedback_contact_click"
        fun feedbackSubmit(): String = "feedback_submit"
        fun filterClickEvent(): String = "filter_click"
        fun filterPage(): String = "filter_page"
        /**
         * The function here and the const in Analytics both give "force_page_continue_click".
         */
        fun forcePageContinueClick(): String = "force_page_continue_click"
        fun forcePagePayClick(): String = "force_page_pay_click"
        fun getFingerShowEvent(): String = "finger_show"
        fun getGuideShownEvent(): String = "guide_shown"
        /**
         * The function name and the text it returns differ: it returns
         * "vpn_click_install_carousel".
         */
        fun installCarouselClick(): String = "vpn_click_install_carousel"

        /** Numeric codes of the guide's carousel events (base plus page position), by event name. */
        val eventCodes: MutableMap<String, Int> = HashMap()
        fun getPromotionFailedEvent(): String = "promotion_failed"
        fun getRefererUnknownEvent(): String = "referer_unknown"
        fun itemAddedEvent(): String = "item_added"
        fun itemRemovedEvent(): String = "item_removed"
        fun launcherItemClick(): String = "launcher_item_click"
        fun menuAccountInfoClick(): String = "menu_account_info_click"
        fun menuFeedbackClick(): String = "menu_feedback_click"
        fun menuFilterClick(): String = "menu_filter_click"
        fun menuFreeCoinClick(): String = "menu_free_coin_click"
        fun menuGetVipClick(): String = "menu_get_vip_click"
        fun menuPrivacyPolicyClick(): String = "menu_privacy_policy_click"
        fun menuRenewClick(): String = "menu_renew_click"
        fun menuSettingsClick(): String = "menu_settings_click"
        fun pageStartedEvent(): String = "page_started"
        fun pageVisibleEvent(): String = "page_visible"
        fun primarySwitchEvent(): String = "primary_switch"
        fun promotionFailed(): String = "promotion_failed"
        fun removeAdsClickEvent(): String = "remove_ads_click"
        fun reportPageShowEvent(): String = "report_page_show"
        fun searchEvent(): String = "search"
        fun serverSlowCloseClick(): String = "server_slow_close_click"
        fun serverSlowDialogShow(): String = "server_slow_dialog_show"
        fun serverSlowPayClick(): String = "server_slow_pay_click"
        fun serviceRunning(): String = "service_running"
        fun settingsAbout(): String = "settings_about"
        fun settingsAutoConnectSwitch(): String = "settings_auto_connect_switch"
        fun settingsCollectLogs(): String = "settings_collect_logs"
        fun settingsManageSubscriptions(): String = "settings_manage_subscriptions"
        fun settingsRemoveAds(): String = "settings_remove_ads"
        fun settingsVipSwitch(): String = "settings_vip_switch"
        fun shortcutClickEvent(): String = "shortcut_click"
        fun slowBannerClick(): String = "slow_banner_click"
        fun slowBannerClose(): String = "slow_banner_close"
        fun slowBannerShow(): String = "slow_banner_show"
        fun thirdSwitchEvent(): String = "third_switch"
        fun unlockSpeedBannerClick(): String = "unlock_speed_banner_click"
        fun vipExpiredClose(): String = "vip_expired_close"
        fun vipExpiredPay(): String = "vip_expired_pay"
        fun vipExpiredShow(): String = "vip_expired_show"
        fun vipFeatureClose(): String = "vip_feature_close"
        fun vipFeaturePayClick(): String = "vip_feature_pay_click"
        fun vipFeatureShow(): String = "vip_feature_show"
        /**
         * vipForcePageShow ("vip_force_page_show") and forcePageShow in Analytics
         * ("force_page_show") are different events.
         */
        fun vipForcePageShow(): String = "vip_force_page_show"
        fun vipPageClose(): String = "vip_page_close"
        fun vipPageShow(): String = "vip_page_show"
        fun vipPayClick(): String = "vip_pay_click"
        /**
         * Every function in this object returns a fixed literal and holds no state, so changing
         * one renames that event wherever it is reported.
         */
        fun vpnStart(): String = "vpn_start"
    }
}
