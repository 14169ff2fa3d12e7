/*
 * Rewrites request URLs from the primary host to the fallback host when a persisted main-domain
 * error flag is set or DomainInterceptor.isFromRussia is true. The flag lives in KeyValueStore and
 * is cached in memory after the first read, and setDomainError updates both.
 */
package com.calsatra.android.utils2

import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.dns.DomainInterceptor
import com.calsatra.android.extension.orFalse
import com.calsatra.android.store.DataStore2

object CdnUrlRewriter {

    private const val KEY_DOMAIN_ERROR = "b_main_domain_error"

    @Volatile
    private var domainError: Boolean? = null

    /**
     * 域名替换：主域名 → 备用域名
     * 只有主域名请求出错，或者 [DomainInterceptor] 判定需要时，才替换域名
     */
    fun rewriteDomain(url: String): String {
        val errorState = getDomainError().orFalse()
        // 主域名未出错且无需替换时保留原地址
        if (!errorState && !DomainInterceptor.isFromRussia) {
            return url
        }
        // Replaces every occurrence of the substring anywhere in the URL, not only in the host
        // part.
        return url.replace("primary.example", "fallback.example")
    }

    fun getDomainError(): Boolean? {
        if (domainError != null) {
            return domainError
        }
        val keyValueStore = KeyValueStore.getInstance(
            DataStore2.getApplicationInstance(),
            PreferenceFile.PACKAGE.fileName
        )
        domainError = keyValueStore.getBoolean(KEY_DOMAIN_ERROR, false)
        return domainError
    }

    fun setDomainError(value: Boolean?) {
        domainError = value
        val keyValueStore = KeyValueStore.getInstance(
            DataStore2.getApplicationInstance(),
            PreferenceFile.PACKAGE.fileName
        )
        keyValueStore.putBoolean(KEY_DOMAIN_ERROR, value ?: false)
    }
}
