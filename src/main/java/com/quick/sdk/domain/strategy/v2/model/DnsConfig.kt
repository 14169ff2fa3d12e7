/*
 * Maps hosts to IP strings through a default table plus optional per-country tables. Lookups check
 * the given country's table first and then fall back to the default table.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class DnsConfig(
    @SerializedName("version") val version: Int = 1,
    @SerializedName("default") val default: Map<String, String> = emptyMap(),
    @SerializedName("countries") val countries: Map<String, Map<String, String>>? = null
) {
    /**
     * 获取 DNS 配置中涉及的所有域名集合
     */
    fun getAllHosts(): Set<String> {
        val allHosts = mutableSetOf<String>()
        allHosts.addAll(default.keys)
        // Country tables may list hosts that are absent from default, and the set merges any
        // duplicates.
        countries?.values?.forEach { allHosts.addAll(it.keys) }
        return allHosts
    }

    /**
     * 根据国家和域名获取对应的 IP，国家未配置该域名时使用默认配置
     */
    fun getIpForHost(host: String, country: String?): String? {
        val countryDns = if (country != null) countries?.get(country) else null
        // The containsKey check lets a country entry win even when default also lists the host.
        if (countryDns != null && countryDns.containsKey(host)) {
            return countryDns[host]
        }
        // Example: default {a: 1} and country X {a: 2}. X gives 2, a null or unlisted country
        // gives 1, and an unlisted host gives null.
        return default[host]
    }
}
