/*
 * Fetches ad rules, either from a remote endpoint or from a built-in preset, and stores one rule
 * per AdPosition. getAdRules builds the request, parses the JSON "data" array into AdRulesBean
 * items, and sends each to a save routine chosen by its position. The app-open and resume
 * positions get extra side effects: a stored stop time, copied cache-pool rules, or a delayed
 * resume-ad cache. Failed loads record an error on every position and retry through the shared
 * failureCount field.
 */
package com.mibelor.naos.ui.model

import android.content.Context
import android.util.Pair
import com.galtenor.kxqp.ads.bean.AdRulesBean
import com.galtenor.kxqp.util.NetUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.ads3.saveAdError
import com.calsatra.android.ads3.saveAdRules
import com.calsatra.android.ads5.Base64Util
import com.calsatra.android.log.Logger
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivityRepository {

    /**
     * Returns the position it is given, so the when in getAdRules switches on the position looked
     * up from rules.position.
     */
    private fun resolveAdType(it: AdPosition, context: Context?, bean: AdRulesBean?): AdPosition {
        return it
    }

    private fun saveAppOpenRule(bean: AdRulesBean) {
        // The rule's stoptime goes into DataStore2.adStopTime before the app-open rule itself is
        // saved.
        DataStore2.adStopTime.updateValue(bean.stoptime)
        saveAdRules(AdPosition.AD_I_APP_OPEN, bean)
    }

    private fun saveResumeAdRule(bean: AdRulesBean) {
        val adSdk = AdSdkFactory.adSdk
        // Reads the stored resume rule before the save at the end of this method replaces it, so
        // the check compares the previous platform with the incoming one.
        val oldBean = findAdRules(AdPosition.AD_I_APP_RESUME)
        val oldAdPlatId = oldBean?.adplatid
        val oldEnabled = adSdk.isPlatformEnabled(oldAdPlatId)
        // The resume ad is cached only when the platform goes from disabled to enabled, for
        // example old adplatid disabled and new adplatid 9 enabled; it runs on Main after a 200 ms
        // delay, without blocking this save.
        if (!oldEnabled && AdSdkFactory.adSdk.isPlatformEnabled(bean.adplatid)) {
            CoroutineScope(Dispatchers.Main).launch {
                delay(200L)
                AdSdkFactory.adSdk.adApp?.cacheResumeAdWithInterval()
            }
        }
        saveAdRules(AdPosition.AD_I_APP_RESUME, bean)
    }

    /**
     * Called only for the app-open rule. It writes a copy of that rule to each of the four
     * cache-pool positions, each copy carrying that position's ordinal as its position. The first
     * copy is keyed by the SDK's sourceName and the other three by their own key.
     */
    private fun saveCachePoolAdRules(bean: AdRulesBean) {
        AdPosition.AD_I_CACHE_POOL.let { position ->
            saveAdRules(position, bean.copyWithIdAndPosition(AdSdkFactory.adSdk.sourceName, position.ordinal))
        }
        AdPosition.AD_I_CACHE_POOL_HIGH.let { position ->
            saveAdRules(position, bean.copyWithIdAndPosition(position.key, position.ordinal))
        }
        AdPosition.AD_I_CACHE_POOL_MED.let { position ->
            saveAdRules(position, bean.copyWithIdAndPosition(position.key, position.ordinal))
        }
        AdPosition.AD_I_CACHE_POOL_LOW.let { position ->
            saveAdRules(position, bean.copyWithIdAndPosition(position.key, position.ordinal))
        }
    }

    /**
     * Shared by every call and every recursive retry on this instance, so consecutive failures add
     * up across attempts.
     */
    private var failureCount = 0

    /**
     * A null context returns at once. When preset is true, an embedded Base64 JSON payload with no
     * exception takes the place of the network call. Retries always pass preset as false and
     * onceApiStatistic as false, and they are awaited inside this call.
     */
    suspend fun getAdRules(context: Context?, onceApiStatistic: Boolean, preset: Boolean = false) {
        if (context == null) {
            return
        }
        val start = System.currentTimeMillis()
        //获取广告规则
        (if (preset) {
            //预制广告数据
            Pair(com.calsatra.android.ads5.Base64Util.decodeString("eyJjb2RlIjoxLCJtc2ciOiJzdWNjZXNzIiwiZGF0YSI6W3siYWRwbGF0aWQiOjksImFkdHlwZSI6MSwicG9zaXRpb24iOjEsImFkdW5pdCI6MSwicHVsbHR5cGUiOjEsInNob3d0eXBlIjoxLCJ0aW1lIjowLCJyZXFjb3VudCI6Mywic3RvcHRpbWUiOjEyMDAwLCJtaW5pbnRlcnRpbWUiOjAsInRpbWVfbmV3IjoxMCwibWluaW50ZXJ0aW1lX25ldyI6MSwic2hvd3RpbWVfdmFsIjoyLCJzaG93dGltZV91bml0IjoxLCJyZWZyZXNoX3RpbWUiOjAsImFkX2lkIjoiY2EtYXBwLXB1Yi0xOTkxMzgwMjgxNjU3ODc2LzUwMTgzOTc1MDYifSx7ImFkcGxhdGlkIjo5LCJhZHR5cGUiOjEsInBvc2l0aW9uIjoyLCJhZHVuaXQiOjEsInB1bGx0eXBlIjoyLCJzaG93dHlwZSI6MSwidGltZSI6MCwicmVxY291bnQiOjMsInN0b3B0aW1lIjozMDAwMCwibWluaW50ZXJ0aW1lIjowLCJ0aW1lX25ldyI6MTAsIm1pbmludGVydGltZV9uZXciOjEsInNob3d0aW1lX3ZhbCI6Miwic2hvd3RpbWVfdW5pdCI6MSwicmVmcmVzaF90aW1lIjowLCJhZF9pZCI6ImNhLWFwcC1wdWItMTk5MTM4MDI4MTY1Nzg3Ni85ODg3NTgwODA5In0seyJhZHBsYXRpZCI6OSwiYWR0eXBlIjoxLCJwb3NpdGlvbiI6MywiYWR1bml0IjowLCJwdWxsdHlwZSI6MCwic2hvd3R5cGUiOjAsInRpbWUiOjAsInJlcWNvdW50IjozLCJzdG9wdGltZSI6MTIwMDAsIm1pbmludGVydGltZSI6MCwidGltZV9uZXciOjEwLCJtaW5pbnRlcnRpbWVfbmV3IjoxLCJzaG93dGltZV92YWwiOjIsInNob3d0aW1lX3VuaXQiOjEsInJlZnJlc2hfdGltZSI6MCwiYWRfaWQiOiJjYS1hcHAtcHViLTE5OTEzODAyODE2NTc4NzYvNjEyMjE0Mzg4NCJ9LHsiYWRwbGF0aWQiOjksImFkdHlwZSI6MSwicG9zaXRpb24iOjQsImFkdW5pdCI6MCwicHVsbHR5cGUiOjAsInNob3d0eXBlIjowLCJ0aW1lIjowLCJyZXFjb3VudCI6Mywic3RvcHRpbWUiOjMwMDAwLCJtaW5pbnRlcnRpbWUiOjAsInRpbWVfbmV3IjoxMCwibWluaW50ZXJ0aW1lX25ldyI6MSwic2hvd3RpbWVfdmFsIjoyLCJzaG93dGltZV91bml0IjoxLCJyZWZyZXNoX3RpbWUiOjAsImFkX2lkIjoiY2EtYXBwLXB1Yi0xOTkxMzgwMjgxNjU3ODc2LzQ5OTg5MjQwNDcifSx7ImFkcGxhdGlkIjo5LCJhZHR5cGUiOjEsInBvc2l0aW9uIjo1LCJhZHVuaXQiOjAsInB1bGx0eXBlIjowLCJzaG93dHlwZSI6MCwidGltZSI6MCwicmVxY291bnQiOjMsInN0b3B0aW1lIjozMDAwMCwibWluaW50ZXJ0aW1lIjowLCJ0aW1lX25ldyI6NSwibWluaW50ZXJ0aW1lX25ldyI6MSwic2hvd3RpbWVfdmFsIjoyLCJzaG93dGltZV91bml0IjoxLCJyZWZyZXNoX3RpbWUiOjAsImFkX2lkIjoiY2EtYXBwLXB1Yi0xOTkxMzgwMjgxNjU3ODc2LzIxODI4OTg4NzYifSx7ImFkcGxhdGlkIjo5LCJhZHR5cGUiOjEsInBvc2l0aW9uIjo2LCJhZHVuaXQiOjAsInB1bGx0eXBlIjowLCJzaG93dHlwZSI6MCwidGltZSI6MCwicmVxY291bnQiOjMsInN0b3B0aW1lIjozMDAwMCwibWluaW50ZXJ0aW1lIjowLCJ0aW1lX25ldyI6NSwibWluaW50ZXJ0aW1lX25ldyI6MSwic2hvd3RpbWVfdmFsIjoyLCJzaG93dGltZV91bml0IjoxLCJyZWZyZXNoX3RpbWUiOjAsImFkX2lkIjoiY2EtYXBwLXB1Yi0xOTkxMzgwMjgxNjU3ODc2LzQxOTQyNDc4NzMifV19"), null)
        } else {
            //支持多广告
            val requestParams = NetUtils.buildCommonParams(context)
            // Lists each enabled position as ordinal=key, for example "0=keyA,2=keyC". The list is
            // Base64-encoded and sent as "ads", and the parameter is left out when every position
            // is disabled.
            val ads = AdPosition.values().filterNot { it.isDisabled() }.joinToString(",") {
                "${it.ordinal}=${it.key}"
            }
            if (ads.isNotEmpty()) {
                requestParams.put("ads", Base64Util.encodeString(ads))
            }
            //支持多平台
            requestParams.put("plats", "9")
            //请求广告列表
            val httpUrl = com.calsatra.android.endpoints.ApiEndpoints.adRulesUrl()
            // A null response becomes an empty result with no exception, which falls through to
            // the "result empty" branch.
            NetUtils.postWithStatsDefault(httpUrl, requestParams.toString(), onceApiStatistic) ?: Pair(null, null)
        }).run {
            //解析广告规则
            val result = first.orEmpty()
            val serviceException = second
            if (serviceException != null) {
                // Worked trace: the first failure makes the count 1 and retries, and the second
                // makes it 2 and retries. The third makes it 3, resets it to 0 and stops, so one
                // chain makes at most three attempts.
                ++failureCount
                AdPosition.values().forEach {
                    saveAdError(it, serviceException.message)
                }
                // Up to three failed loads in a row trigger retries, and the count is reset to 0
                // when it reaches 3 or when a load succeeds.
                if (failureCount < 3) {
                    getAdRules(context, false)
                } else {
                    failureCount = 0
                }
                return@run
            } else if (result.trim().isNotEmpty()) {
                // Malformed JSON gives null here, so it is handled like a response whose code is
                // not 1.
                val resultObj = try {
                    JSONObject(result)
                } catch (e: Exception) {
                    null
                }
                if (resultObj?.optInt("code") == 1) {
                    //解析成功
                    failureCount = 0
                    val array = resultObj.optJSONArray("data")
                    // When there are no items, every position gets the error and a null rule.
                    if (array == null || array.length() <= 0) {
                        AdPosition.values().forEach {
                            saveAdError(it, "no ad config item")
                            saveAdRules(it, null)
                        }
                        return@run
                    }
                    val len = array?.length() ?: 0
                    // Holds the ordinals that matched a real AdPosition. It decides which
                    // positions keep a rule after the loop.
                    val validRules = mutableSetOf<Int>()
                    for (i in 0 until len) {
                        try {
                            val item = array?.getJSONObject(i)
                            if (item != null) {
                                val rules = try {
                                    Gson().fromJson<AdRulesBean>(
                                        item.toString(),
                                        object : TypeToken<AdRulesBean>() {}.type
                                    )
                                } catch (e: Exception) {
                                    // An item that Gson cannot map is skipped, and the loop moves
                                    // on to the next item.
                                    continue
                                }
                                // A position outside the AdPosition range gives null, so the item
                                // is neither saved nor marked valid.
                                AdPosition.values().getOrNull(rules.position)?.let { position ->
                                    validRules.add(rules.position)
                                    resolveAdType(position, context, rules)
                                }?.let { pair ->
                                   when (pair) {
                                       AdPosition.AD_I_APP_OPEN -> {
                                           saveAppOpenRule(rules)
                                           saveCachePoolAdRules(rules)
                                       }
                                       AdPosition.AD_I_APP_RESUME -> {
                                           saveResumeAdRule(rules)
                                       }

                                       else -> {
                                           AdPosition.values().getOrNull(rules.position)?.let {
                                               saveAdRules(it, rules)
                                           }
                                       }
                                   }
                                }
                            }
                        } catch (e: Exception) {
                            if (Logger.isDebug()) e.printStackTrace()
                            // Any other exception stops the whole loop, so items after it are not
                            // read and their positions are cleared below.
                            break
                        }
                    }
                    // Clears every position the response did not supply. For example, if only
                    // ordinals 1 and 2 arrived, all the other positions get an error and a null
                    // rule.
                    AdPosition.values().filterNot {
                        validRules.contains(it.ordinal)
                    }.forEach {
                        saveAdError(it, "no ad config item")
                        saveAdRules(it, null)
                    }
                } else {
                    // A 403 code shows the exit confirmation only when the context is a
                    // BaseActivity. It still counts as a failure and still retries.
                    if (resultObj?.optInt("code") == 403) {
                        if (context is BaseActivity) {
                            context.showExitConfirmOnMain()
                        }
                    }
                    ++failureCount
                    AdPosition.values().forEach {
                        saveAdError(it, "no result code 1")
                    }
                    if (failureCount < 3) {
                        getAdRules(context, false)
                    } else {
                        failureCount = 0
                    }
                }
            } else {
                // A blank body counts as a failure, with the same three-attempt retry rule as the
                // other failure branches.
                ++failureCount
                AdPosition.values().forEach {
                    saveAdError(it, "result empty")
                }
                if (failureCount < 3) {
                    getAdRules(context, false)
                } else {
                    failureCount = 0
                }
            }
        }
    }

}
