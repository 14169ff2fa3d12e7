/*
 * Central preference key strings, some exposed under several names. The VIP key can be reached as
 * vipPurchased, encodedKeyM, PRO_VT_KEY, getEncodedKeyM() and getVipStatusKey(), and cleanAuto as
 * encodedKeyP and PREF_PREMIUM.
 */
package com.calsatra.android.utils2

object PrefKeys {
    private val hasConnectResult = "b_has_connect_result"
    val cleanAuto = "b_clean_auto"
    private val gpOneDayVip = "b_is_gp_one_day_vip"
    private val vip = "b_is_vip"
    val autoRenewing = "b_is_auto_renewing"

    val currentProductId = "s_current_product_id"
    val firebaseAppId = "s_firebase_app_id"
    val serverCountry = "s_server_country"
    val searchEngine = "s_search_engine"
    val biSsid = "s_bi_ssid"
    val biDid = "s_bi_did"

    val encodedValueKey = "sestasv"
    val encodedFlagKey = "bestasgunutagonv"
    val encodedSwitchKey = "blstakonektikunaltarapido"

    val autoRenewingKey = "isAutoRenewing"

    /** The stored VIP purchase; DataStore2 tells its listeners this key when it changes. */
    val vipPurchased = vip
    @JvmField val encodedKeyM = vipPurchased
    @JvmField val PRO_VT_KEY = vipPurchased
    /** The ad flag, the other purchase key that DataStore2 tells its listeners. */
    @JvmField val encodedKeyP = cleanAuto
    @JvmField val PREF_PREMIUM = encodedKeyP
    @JvmField val APP_AUTORENEWING_KEY = autoRenewingKey
    fun getEncodedKeyM(): String = encodedKeyM
    fun getVipStatusKey(): String = vipPurchased

    val savedSwitch = "b_saved_switch"
    val labelText = "s_label_text"
    val tagText = "s_tag_text"
    val markText = "s_mark_text"
    val noteText = "s_note_text"
    /**
     * Holds the same string as searchEngine, so writing under either name overwrites the other.
     */
    val installSource = searchEngine
}
