package com.calsatra.android.consent

/**
 * Names of the stored ad counters and frequency keys (AdGate, AdDataStore). The app-open and
 * app-resume positions have keys of their own; other positions append their name to a prefix.
 */
object AdConfigKeys {

    val keys = Keys

    fun countOneKey(): String = "ad_count_one"

    fun countTwoKey(): String = "ad_count_two"

    object Keys {
        fun appOpenFrequencyKey(): String = "ad_frequency_app_open"
        fun frequencyPrefix(): String = "ad_frequency_"
        fun appOpenShowKey(): String = "ad_show_app_open"
        fun showPrefix(): String = "ad_show_"
        fun appOpenLastShowKey(): String = "ad_last_show_app_open"
        fun appResumeLastShowKey(): String = "ad_last_show_app_resume"
        fun lastShowPrefix(): String = "ad_last_show_"
    }
}
