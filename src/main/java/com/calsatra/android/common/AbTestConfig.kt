package com.calsatra.android.common

/**
 * A/B switches of the guide and pay pages. No experiment of this version assigns them, so every
 * user is in the control group: the classic pay page and all four guide pages.
 */
object AbTestConfig {
    fun useNewPayPage(): Boolean = false

    fun hideSocialPage(): Boolean = false

    fun hideStreamPage(): Boolean = false

    fun hidePrivacyPage(): Boolean = false

    fun hideGamePage(): Boolean = false

    /** The location page's search bar and tab look (LocationAndVipActivity, its fragment). */
    fun isNewUi(): Boolean = false

    fun isAlternativeUi(): Boolean = false
}
