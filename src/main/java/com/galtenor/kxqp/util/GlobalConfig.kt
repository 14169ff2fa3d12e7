/*
 * Answers feature and country-filter questions from remote config values and from countries stored
 * in DataStore2. getPreferCountryFilters tries the disconnect-time country, then the user's
 * Firebase country, then the system country against a JSON array from getExConfig. It returns the
 * first non-empty filter list together with a bit mask of the sources it looked at. getConfigFlags
 * builds the same kind of mask for all sources without stopping early, and buildConfigSummary
 * packs nonzero remote values into a short label string. As an AppContextHolder it takes its
 * Application from ContextProvider.
 */
package com.galtenor.kxqp.util

import android.app.Application
import android.content.Context
import com.calsatra.android.R
import com.google.gson.reflect.TypeToken
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.ads5.GsonHelper
import com.calsatra.android.bean.EXCountryConfig
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.FirebaseRemoteConfigUtil
import java.util.Locale

object GlobalConfig: AppContextHolder() {
    /**
     * Both modes need the user to pass isNewUser134 and differ only in the "vpna_fc" value, 1 here
     * and 2 below.
     */
    fun isVpnaModeOne(context: Context): Boolean {
        return FirebaseRemoteConfigUtil.getInt("vpna_fc") == 1 && DataStore2.isNewUser134(
            context
        )
    }

    fun isVpnaModeTwo(context: Context): Boolean {
        return FirebaseRemoteConfigUtil.getInt("vpna_fc") == 2 && DataStore2.isNewUser134(
            context
        )
    }

    // 每个可用的配置来源占一个标志位：8 扩展配置，4 断开连接国家，2 用户国家，1 系统国家
    fun getConfigFlags(): Int {
        // Each source adds its own power of two, so the sum is a bit mask. For example, an ex
        // config plus only a system country gives 8 + 1 = 9. Because getExConfig falls back to a
        // resource string, bit 8 is set when either the remote value or that resource is
        // non-empty.
        var result = 0
        val exConfig = getExConfig()
        if (exConfig.isNotEmpty()) {
            result = result + 8
        }
        val disconnectedCountry: String? = DataStore2.getDiscIpCountry()
        if (!disconnectedCountry.isNullOrEmpty()) {
            result = result + 4
        }
        val userFbCountry: String? = DataStore2.userInfoFbCountry.value
        if (!userFbCountry.isNullOrEmpty()) {
            result = result + 2
        }
        val systemCountry: String? = DataStore2.systemCountry
        if (!systemCountry.isNullOrEmpty()) {
            result = result + 1
        }
        return result
    }

    fun buildConfigSummary(context: Context?): String {
        val builder: StringBuffer = StringBuffer()
        val allKeys = FirebaseRemoteConfigUtil.getCountryLabelMap().keys
        // Callers with no context, or users who fail isNewUser134, do not see "vpna_fc" in the
        // summary.
        if (context == null || !DataStore2.isNewUser134(context)) {
            allKeys.remove("vpna_fc")
        }
        // Sorting the keys keeps the output order stable, and zero values are left out.
        for (key in allKeys.sorted()) {
            val value = FirebaseRemoteConfigUtil.getInt(key)
            if (value != 0) {
                val length = builder.length
                val length1 = FirebaseRemoteConfigUtil.getCountryLabelMap()[key]?.length ?: 0
                val length2 = value.toString().length
                val maxLength = 36
                // The first entry whose label and value would push the total past 36 ends the
                // loop, so later shorter entries are not tried. The check does not count the
                // comma. For example, length 30 + label 2 + value "12" 2 = 34 is appended, and the
                // buffer then becomes 35.
                if (length + length1 + length2 > maxLength) {
                    break
                }
                builder.append(FirebaseRemoteConfigUtil.getCountryLabelMap()[key])
                builder.append(value)
                builder.append(",")
            }
        }
        val summary = builder.toString()
        // Drops the separator left after the last appended entry.
        return summary.trimEnd(',')
    }

    private fun getExConfig(): String {
        // The remote value takes priority, and the bundled string resource is used only when it
        // comes back empty.
        var exConfig = FirebaseRemoteConfigUtil.getString("vpna_ex_config")
        if (exConfig.isEmpty()) {
            val application = DataStore2.getApplicationInstance()
            exConfig = application.getString(R.string.vpna_ex_config)
        }
        return exConfig
    }

    private fun findCountryFilters(
        countryCode: String?,
        vpnaExConfig: String
    ): List<String>? {
        if (countryCode.isNullOrEmpty()) {
            return null
        }
        // 检查配置是否为空或无效
        if (!vpnaExConfig.startsWith("[", false) || vpnaExConfig.length <= 2) {
            return null
        }

        // The array check above has already rejected inputs such as "[]" (length 2) or an empty
        // config before any Gson parsing.
        return runCatchingOrNull {
            matchCountryFilters(vpnaExConfig, countryCode)
        }
    }

    private fun matchCountryFilters(vpnaExConfig: String, countryCode: String): List<String>? {
        // A null gson instance makes configs null, and the method then returns null.
        val configs: List<EXCountryConfig>? =
            GsonHelper.gson?.fromJson(vpnaExConfig, object : TypeToken<List<EXCountryConfig>>() {}.type)
        // Both sides are lowercased with Locale.ROOT so the comparison ignores case without
        // locale-specific case rules. If several entries share a code, the first one wins.
        val config = configs?.filter {
            // 精确匹配国家代码
            it.c_code.lowercase(Locale.ROOT) == countryCode.lowercase(Locale.ROOT)
        }?.getOrNull(0)
        // Each filter becomes "country_code,city" in lowercase, e.g. "US" and "Dallas" become
        // "us,dallas". A config without a filter list yields null.
        return config?.filter?.map {
            "${it.country_code},${it.city}".lowercase(Locale.ROOT)
        }
    }

    override fun getApplication(): Application {
        return ContextProvider.getApplication()
    }

    // The same values under the names other callers use.
    @get:JvmName("applicationValue")
    val application: Application get() = getApplication()

    fun getApp(): Application = getApplication()

    /**
     * The JvmName keeps this getter from clashing on the JVM with the getConfigFlags() function,
     * which would otherwise share its Java name. The same reason applies to application above.
     */
    @get:JvmName("configFlagsValue")
    val configFlags: Int get() = getConfigFlags()

    fun getExFilterConfig(): Pair<List<String>?, Int> = getPreferCountryFilters()

    fun isAutoConfigEnabled(): Boolean {
        // A null premium-guide value counts as false, so the method returns true only when it is
        // exactly true and the VIP check has not passed.
        return !DataStore2.isVipCheckPassed() && (DataStore2.getPremiumGuide() == true)
    }

    fun getConfigJson(context: Context, useJsonArray: Boolean = false): String {
        return ExperimentManager.buildConfigJson(useJsonArray)
    }

    /**
     * Unlike getConfigFlags, the mask holds only the sources reached before a match. For example,
     * a disconnect country with no match followed by a matching Firebase country returns the
     * Firebase filters with 8 + 4 + 2 = 14, and bit 1 is never added. An empty ex config still
     * lets the country bits accumulate, because findCountryFilters then returns null for each
     * country.
     */
    fun getPreferCountryFilters(): Pair<List<String>?, Int> {
        val exConfig = getExConfig()
        var result = 0
        if (exConfig.isNotEmpty()) {
            result = result + 8
        }
        val disconnectedCountry: String? = DataStore2.getDiscIpCountry()
        val userFbCountry: String? = DataStore2.userInfoFbCountry.value
        val systemCountry: String? = DataStore2.systemCountry

        // 首先尝试使用断开连接时的国家
        if (!disconnectedCountry.isNullOrEmpty()) {
            result = result + 4
            val disconnectedFilters = findCountryFilters(disconnectedCountry, exConfig)
            if (!disconnectedFilters.isNullOrEmpty()) {
                return Pair(disconnectedFilters, result)
            }
        }

        // 然后尝试使用Firebase用户国家
        if (!userFbCountry.isNullOrEmpty()) {
            result = result + 2
            val userFilters = findCountryFilters(userFbCountry, exConfig)
            if (!userFilters.isNullOrEmpty()) {
                return Pair(userFilters, result)
            }
        }

        // 最后尝试使用系统国家
        if (!systemCountry.isNullOrEmpty()) {
            result = result + 1
            val systemFilters = findCountryFilters(systemCountry, exConfig)
            if (!systemFilters.isNullOrEmpty()) {
                return Pair(systemFilters, result)
            }
        }

        // 所有尝试都失败，返回空
        return  Pair(null, result)
    }
}
