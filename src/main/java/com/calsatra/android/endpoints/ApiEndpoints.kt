/*
 * Gathers the backend request addresses in one companion object. Each private getter passes a
 * fixed address through ServerAddress.url on every read, and nothing is stored here. The public
 * properties and functions only forward to those getters. The second group returns the same
 * addresses under other names, so tokenUrl and register, for example, resolve to one address.
 */
package com.calsatra.android.endpoints

/**
 * 接口地址集中定义。
 */
interface ApiEndpoints {
    companion object Urls {
        /**
         * Each getter below calls ServerAddress.url anew on every access, so each read goes
         * through it again.
         */
        private val configUrl get() = ServerAddress.url("https://api.app-backend.example/v2/config")
        private val specialIpsUrl get() = ServerAddress.url("https://api.app-backend.example/deloydload/specialips")
        private val switchesUrl get() = ServerAddress.url("https://api.app-backend.example/switchs")
        private val versionUpdateUrl get() = ServerAddress.url("https://api.app-backend.example/version/update")
        private val adFreqUrl get() = ServerAddress.url("https://api.app-backend.example/ad/freq")
        private val inAppPurchaseUrl get() = ServerAddress.url("https://api.app-backend.example/gp/purchase/inapp")
        private val checkOrderUrl get() = ServerAddress.url("https://api.app-backend.example/gp/checkorder")
        private val accountExtraUrl get() = ServerAddress.url("https://api.app-backend.example/accnode/extra")
        private val registerUrl get() = ServerAddress.url("https://api.app-backend.example/register")

        val config: String get() = configUrl
        val specialIps: String get() = specialIpsUrl
        val switches: String get() = switchesUrl
        val versionUpdate: String get() = versionUpdateUrl
        val adFreq: String get() = adFreqUrl
        val inAppPurchase: String get() = inAppPurchaseUrl
        val checkOrder: String get() = checkOrderUrl
        val accountExtra: String get() = accountExtraUrl
        val register: String get() = registerUrl

        // The same addresses under the names their callers use.
        fun getUpdateCheckUrl(): String = versionUpdate
        fun adRulesUrl(): String = adFreq
        /**
         * rewardConfigUrl shares one address with config, and statisticRuleUrl shares one with
         * switches, so changing a private getter changes both names.
         */
        fun rewardConfigUrl(): String = config
        fun statisticRuleUrl(): String = switches
        fun getPurchaseVerifyUrl(): String = inAppPurchase
        fun getSubscriptionVerifyUrl(): String = checkOrder
        val bypassUrl: String get() = specialIps
        val nodeExtraUrl: String get() = accountExtra
        val tokenUrl: String get() = register
    }
}
