/*
 * Supplies and records the bid candidates (ParallelAdBean) for ad placements, each identified by
 * an integer place id. Cached SDK candidate lists sit in an in-memory map backed by Gson JSON in
 * SpStores.sdkCache, and getParallelAdBeans falls back to defaults built from AdUnits when that
 * cache is empty. API candidates are judged by isAdAvailable, which both picks a winner and
 * chooses which statistic event is sent. Winning bids are kept per place as a JSON list of LastWin
 * in SpStores.adLastWin, trimmed to the last day on each write. newUseCache opens one
 * AdSocketClient per flagged placement, clearing the flag first and restoring it when the session
 * fails.
 */
package com.galtenor.kxqp.ads.parallel

import android.content.Context
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.util.NewAdConfigUtil
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.calsatra.android.ads.AdStatisticTracker
import com.calsatra.android.ads.AdUnits
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.extension.launch
import com.calsatra.android.extension.orDefault
import com.calsatra.android.ads5.GsonHelper
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.prefs.SpStores
import com.calsatra.android.selector.AdPlatformSelector
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

internal object AdSocketClientProxy {

    private const val TAG = "AdSocketClientProxy"

    /**
     * Holds one list per place id, filled lazily from prefs or replaced by
     * saveSdkParallelAdBeanList.
     */
    private val cacheMap = ConcurrentHashMap<Int, List<ParallelAdBean>>()

    /**
     * Reads memory first and prefs second; malformed JSON or a null parse result both end as an
     * empty list.
     */
    private fun getCacheParallelAdBeanList(placeId: Int): List<ParallelAdBean> {
        var list = cacheMap[placeId]
        if (list == null) {
            val json = SpStores.sdkCache.getValueFor(placeId.toString())
            list = try {
                GsonHelper.exclusionGson.fromJson<List<ParallelAdBean>>(
                    json,
                    object : TypeToken<List<ParallelAdBean>>() {}.type
                )
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }.orEmpty()

            // Caching the empty result means prefs are not read again for this place until
            // saveSdkParallelAdBeanList stores a new list.
            cacheMap[placeId] = list
        }

        // The platform rewrite runs on every read, so the stored lists keep platform 103 as saved.
        return list.map { sourceBean ->
            sourceBean.copy().also {
                // platform 103 is served from the ad unit ids of platform 107
                if (it.platform == 103) {
                    it.platform = 107
                    // When platform 107 has no unit for this place, adUnitId becomes an empty
                    // string.
                    it.adUnitId = AdUnits.getAdUnitIds(107, placeId).firstOrNull().orEmpty()
                }
            }
        }
    }

    /**
     * Updates memory and prefs together so the next read in this process and the next process see
     * the same list.
     */
    fun saveSdkParallelAdBeanList(placeId: Int, parallelAdBeanList: List<ParallelAdBean>) {
        cacheMap[placeId] = parallelAdBeanList
        SpStores.sdkCache.putValueFor(
            placeId.toString(),
            GsonHelper.exclusionGson.toJson(
                parallelAdBeanList,
                object : TypeToken<List<ParallelAdBean>>() {}.type
            )
        )
    }

    internal fun getParallelAdBeans(context: Context, placeId: Int): List<ParallelAdBean> {
        return run {
            val cacheList = getCacheParallelAdBeanList(placeId)
            // A saved empty list still leads to defaults, because emptiness and absence are
            // treated alike.
            cacheList.takeIf { it.isNotEmpty() } ?: createDefaultBeans(context, placeId)
        }
    }

    /**
     * Builds one bean per ad unit id of the chosen platform (102 on the alternate platform,
     * otherwise 9); no ids gives an empty list.
     */
    private fun createDefaultBeans(context: Context, placeId: Int): List<ParallelAdBean> {
        val platform = if (AdPlatformSelector.isAltPlatform(context)) {
            102
        } else {
            9
        }
        return AdUnits.getAdUnitIds(platform, placeId).mapIndexed { index, id ->
            ParallelAdBean().apply {
                this.platform = platform
                // Only app open and connected get 15000 ms; every other place, including the
                // listed ones, gets 30000 ms.
                outTime = when (placeId) {
                    AdPosition.AD_I_APP_OPEN.ordinal, AdPosition.AD_I_CONNECTED.ordinal -> 15000L
                    AdPosition.AD_DISCONNECT_VPN.ordinal -> 30000L
                    AdPosition.AD_I_APP_RESUME.ordinal, AdPosition.AD_I_PARALLEL_CACHE_2.ordinal -> 30000L
                    AdPosition.AD_I_PARALLEL_CACHE.ordinal -> 30000L
                    else -> 30000L
                }

                // Prices are set only for platform 9, so platform 102 beans keep the bean's
                // default price.
                if (platform == 9) {
                    when (placeId) {
                        // Price falls by 1000 per position: the first id gets 10000.0, the third
                        // 8000.0.
                        AdPosition.AD_I_PARALLEL_CACHE.ordinal -> price = 10000.0 - index * 1000.0
                        AdPosition.AD_I_PARALLEL_CACHE_2.ordinal -> price = 100.0
                        AdPosition.AD_I_APP_OPEN.ordinal -> price = 7100.0
                        AdPosition.AD_I_APP_RESUME.ordinal -> price = 100.0
                        AdPosition.AD_I_CONNECTED.ordinal -> price = 110.0
                        AdPosition.AD_DISCONNECT_VPN.ordinal -> price = 70.0
                    }
                }

                // All defaults share the tag "L1", so setAdLastWin keeps a single entry for them.
                adUnitId = id
                tag = "L1"
                uvTag = "U1"
            }
        }
    }

    /**
     * The winner is chosen by list order, not by price: a cheaper available bean ahead of a dearer
     * one wins.
     */
    internal fun pickFirstValid(apiParallelAdBeanList: List<ParallelAdBean>): ParallelAdBean? {
        return if (apiParallelAdBeanList.isEmpty()) {
            null
        } else {
            // Takes the first available bean in list order; null when none qualify.
            apiParallelAdBeanList.firstOrNull { it.isAdAvailable() }
        }
    }

    /**
     * Requires apiBeanCode 1, a positive price and an apiBean that is either adType 1 with a
     * non-empty image or icon, or adType 3 with a non-empty video; a null apiBean yields false
     * through orDefault.
     */
    private fun ParallelAdBean.isAdAvailable(): Boolean {
        return apiBeanCode == 1 && price > 0 && apiBean?.run {
            (adType == 1 && (image != "" || icon != "")) || (adType == 3 && video != "")
        }.orDefault(false)
    }

    /**
     * Uses the same exclusionGson as the SDK cache; malformed input gives null instead of
     * throwing.
     */
    internal fun parseAdBean(jsonObject: JsonObject): ParallelAdBean? {
        return try {
            GsonHelper.exclusionGson.fromJson(jsonObject, ParallelAdBean::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads the stored list, replaces the entry with the same tag or appends one, then writes back
     * only entries younger than one day; any exception is printed and nothing is stored.
     */
    fun setAdLastWin(placeId: Int, parallelAdBean: ParallelAdBean) {
        try {
            val json = SpStores.adLastWin.getValueFor(placeId.toString())
            var adLastWinBeanList = try {
                Gson().fromJson<List<LastWin>>(
                    json,
                    object : TypeToken<List<LastWin>>() {}.type
                )
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }.orEmpty().toMutableList()

            val index = adLastWinBeanList.indexOfFirst {
                it.tag == parallelAdBean.tag
            }

            // Time is seconds since the epoch and price is rounded to Int, so 99.5 becomes 100; a
            // null adUnitId is stored as an empty string.
            LastWin(
                parallelAdBean.platform,
                parallelAdBean.adUnitId.orDefault(""),
                parallelAdBean.price.roundToInt(),
                System.currentTimeMillis() / 1000,
                parallelAdBean.tag
            ).apply {
                // Only the first entry with a matching tag is replaced; later duplicates stay.
                if (index != -1) {
                    adLastWinBeanList[index] = this
                } else {
                    adLastWinBeanList.add(this)
                }
            }

            // only entries from the last day are kept
            SpStores.adLastWin.putValueFor(
                placeId.toString(),
                GsonHelper.gson.toJson(
                    adLastWinBeanList.filter { System.currentTimeMillis() / 1000 - it.time < TimeUnit.DAYS.toSeconds(1) },
                    object : TypeToken<List<LastWin>>() {}.type
                )
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The serialized names fix the JSON keys that getLastWinJson returns to its callers.
     */
    data class LastWin(
        @SerializedName("adPlat") val adPlat: Int,
        @SerializedName("adId") val adId: String,
        @SerializedName("price") val price: Int,
        @SerializedName("time") val time: Long,
        @SerializedName("tag") val tag: String,
    )

    /**
     * Returns the raw stored JSON; entries are aged out only on writes, so it can hold entries
     * older than a day.
     */
    fun getLastWinJson(placeId: Int): String? {
        return SpStores.adLastWin.getValueFor(placeId.toString())
    }

    fun apiAdStatistic(
        context: Context,
        config: AdConfig,
        parallelAdBean: ParallelAdBean
    ) {
        // Untracked places send nothing at all.
        if (!AdStatisticTracker.isTrackedPlace(config.placeId)) return
        launch {
            // Events are built from a copy of the config with this bean attached, inside a
            // launched coroutine.
            val adConfigWrap = config.copyWithRequest().withParallelAdBean(parallelAdBean)
            // Event 20 is always sent; exactly one of 21 (with price and start time) or 22
            // follows, depending on isAdAvailable.
            AdStatisticTracker.trackEvent(context, adConfigWrap.toStatisticBuilder(20).build())
            if (parallelAdBean.isAdAvailable()) {
                AdStatisticTracker.trackEvent(
                    context,
                    adConfigWrap.toStatisticBuilder(21)
                        .withValue(parallelAdBean.price)
                        .withStartLoadTime(config.startTime).build()
                )
            } else {
                AdStatisticTracker.trackEvent(
                    context,
                    adConfigWrap.toStatisticBuilder(22)
                        .withStartLoadTime(config.startTime).build()
                )
            }
        }
    }

    /**
     * Writes the value as 8 big-endian bytes, ByteBuffer's default order.
     */
    fun longToBytes(data: Long): ByteArray {
        return ByteBuffer.allocate(8).putLong(data).array()
    }

    /**
     * Input longer than 8 bytes makes put throw; shorter input leaves fewer than 8 readable bytes
     * after flip, so reading the long throws. longToBytes(5) round-trips to 5.
     */
    fun bytesToLong(bs: ByteArray): Long {
        val buffer = ByteBuffer.allocate(8)
        buffer.put(bs, 0, bs.size)
        (buffer as Buffer).flip()
        return buffer.long
    }

    /**
     * Gives the ad type and position strings passed to AdSocketClient; unknown places get two
     * empty strings.
     */
    fun getPlaceNames(placeId: Int): Pair<String, String> {
        return when (placeId) {
            AdPosition.AD_I_APP_OPEN.ordinal -> Pair("splash", "main")
            AdPosition.AD_I_APP_RESUME.ordinal -> Pair("splash", "home")
            AdPosition.AD_I_CONNECTED.ordinal -> Pair("splash", "app")
            AdPosition.AD_DISCONNECT_VPN.ordinal -> Pair("splash", "short")
            AdPosition.AD_I_PARALLEL_CACHE.ordinal -> Pair("splash", "cache")
            AdPosition.AD_I_PARALLEL_CACHE_2.ordinal -> Pair("splash", "pool")
            else -> Pair("", "")
        }
    }

    fun newUseCache(context: Context) {
        LogUtil.log(TAG, "newUseCache: ")
        // Only placements with at least one platform are considered.
        val list = NewAdConfigUtil.supportBeans.filter { it.platforms.isNotEmpty() }
        for (bean in list) {
            val key = bean.placeId.toString()
            val newUseCache = SpStores.newUserCache.getValueFor(key)
            // Null and false both skip the placement; only a stored true starts a session.
            if (newUseCache != true) continue
            // Clearing the flag before launching keeps a second call from opening another session
            // for the same place.
            SpStores.newUserCache.putValueFor(key, false)
            launch {
                // Set by the listener and read in onDisconnected to decide whether to restore the
                // flag.
                var sdkLoaded = false
                val config = AdConfig(bean.placeId)
                val (adType, adPosition) = getPlaceNames(config.placeId)
                val socketClient = AdSocketClient().apply {
                    setAdType(adType)
                    setAdPosition(adPosition)
                    setPlaceId(config.placeId)
                    setSessionSuffix(config.sessionId)
                    setAdConfig(config)
                    setNewUserCache(true)
                    setListener(object : AdSocketClient.SocketClientListener {
                        override fun onSessionCreated() {
                            LogUtil.log("$TAG${config.sessionId}", "newUseCache: onGetSessionId: ")
                        }

                        override fun onServerAccepted() {
                            LogUtil.log(
                                "$TAG${config.sessionId}", "newUseCache: onConnectServerSuccess: "
                            )
                        }

                        override fun onApiAdsReady(adList: List<ParallelAdBean>?) {
                            LogUtil.log("$TAG${config.sessionId}", "newUseCache: onAdApiDone: ")
                        }

                        override fun onSdkAdsReady(list: List<ParallelAdBean>?) {
                            LogUtil.log("$TAG${config.sessionId}", "newUseCache: onAdSdkDone: ")
                            // Any non-null list, even an empty one, counts as loaded and prevents
                            // a retry.
                            if (list != null) {
                                sdkLoaded = true
                            }
                        }

                        override fun onTimeout() {
                            LogUtil.log("$TAG${config.sessionId}", "newUseCache: onTimeout: ")
                        }

                        override fun onDisconnected() {
                            LogUtil.log("$TAG${config.sessionId}", "newUseCache: onDisconnect: ")
                            // allow another attempt when no sdk ads were loaded
                            if (!sdkLoaded) {
                                // Restoring the flag lets a later newUseCache call try this
                                // placement again.
                                SpStores.newUserCache.putValueFor(key, true)
                            }
                        }
                    })
                }
                val connect = socketClient.connect(context)
                LogUtil.log("$TAG${config.sessionId}", "newUseCache: connect = $connect")
                // A failed connect also restores the flag, so a later call retries this placement.
                if (!connect) {
                    SpStores.newUserCache.putValueFor(key, true)
                }
            }
        }
    }
}
