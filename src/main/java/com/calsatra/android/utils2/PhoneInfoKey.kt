package com.calsatra.android.utils2

/** Keys of the phone-info preference file (PreferenceFile.SP_PHONE_INFO). */
object PhoneInfoKey {
    /** The Facebook anonymous id, the same entry as fbAnonIdKey. */
    fun getKey(): String = fbAnonIdKey()
    fun gaidKey(): String = "gaid"
    fun limitAdKey(): String = "limit_ad_tracking"
    fun androidIdKey(): String = "android_id"
    fun userAgentKey(): String = "user_agent"
    fun fbAnonIdKey(): String = "fb_anon_id"
}
