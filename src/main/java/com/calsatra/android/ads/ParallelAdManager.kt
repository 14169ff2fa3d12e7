/*
 * Runs one parallel ad fetch for a placement. It loads locally cached SDK candidates and one
 * server-offered API candidate side by side, waits until both sides finish or an overall timer
 * fires, then hands the highest-priced loaded candidate to the caller's onNext. fetchParallel
 * starts the timer, starts every SDK bean through loadSingle, and opens an AdSocketClient whose
 * SocketListener sends the API's top bean through the same loadSingle path. Every per-bean
 * completion updates the done flags and calls the synchronized checkAdResult, whose result branch
 * runs once. reportAdEvent and reportStringEvent send each listed event key at most once per
 * manager, because a key is removed from its list when it is sent.
 */
package com.calsatra.android.ads

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.parallel.AdSocketClient
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.ads4.ParallelAdProvider
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.extension.delaySchedule
import com.calsatra.android.extension.launch
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orDefault
import com.calsatra.android.extension.orZero
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds the state for one fetch. standardParallel performs the actual per-bean loads and gets this
 * manager passed to it.
 */
class ParallelAdManager(private val standardParallel: ParallelAdProvider<*, *>) {

    // sdk广告是否加载完成
    private var sdkLoadDone = false

    // 是否有api加载完成
    private var apiLoadDone = false

    // 是否已经结束
    private var allFinished = false

    // api返回的最高价广告
    private var cacheApiBean: ParallelAdBean? = null

    // 是否超时
    private var timeoutJob: Job? = null
    /**
     * Set only by onFetchTimeout. Once true, new loads are skipped, the socket result is ignored,
     * and provider callbacks take their late-result branches.
     */
    private var timeoutFlag = false

    // 等待加载超时
    private var loadWaitJob: Job? = null
    /**
     * Set by onLoadWaitTimeout 60 seconds after startTimeout.
     */
    private var loadWaitTimeout = false
    // 失败的数量
    private val failCount = AtomicInteger(0)

    // 当前日志tag
    private var tag = "AdManagerP"
    // 服务器并行广告连接
    private var parallelSession = AdSocketClient()
    // 缓存sdk
    private var sdkCacheBeanList = CopyOnWriteArrayList<ParallelAdBean>()
    // Value为请求请求参数
    private var beanConfigMap = ConcurrentHashMap<ParallelAdBean, AdConfig>()

    /**
     * Numeric event keys that can still be sent. reportAdEvent removes a key when it sends it, so
     * presence means not yet sent. isCacheRequired reads key 9 this way.
     */
    private var priorityKeys: CopyOnWriteArrayList<Int> =
        CopyOnWriteArrayList(listOf(8, 9, 10, 23))
    /**
     * String event keys with the same remove-on-send rule. The late-load checks in loadSingle and
     * the impression check in checkAdResult read this same list.
     */
    private var stringKeys: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(
        listOf(
            Analytics.adResultEvent(),
            Analytics.lateLoadSuccessEvent(),
            Analytics.platformSelectedEvent(),
            Analytics.lateLoadFailEvent()
        )
    )

    /**
     * Tag and uvTag of the first cached SDK bean. They are passed to the socket and stamped on
     * fallback configs and the impression report.
     */
    private var cacheId: String = ""
    private var cacheAdId: String = ""

    /**
     * Latches true once every SDK bean is LOADED or LOAD_FAILED, or when there are no SDK beans.
     * For example, [LOADED, LOADING] gives false and [LOADED, LOAD_FAILED] gives true. It is
     * called for its side effect on sdkLoadDone, which checkAdResult reads.
     */
    private fun isSdkDone(): Boolean {
        if (sdkLoadDone) {
            return true
        }
        if (sdkCacheBeanList.isNotEmpty()) {
            sdkLoadDone = sdkCacheBeanList.all { bean ->
                bean.adState == AdLoadState.LOADED || bean.adState == AdLoadState.LOAD_FAILED
            }
        } else {
            sdkLoadDone = true
        }
        return sdkLoadDone
    }

    /**
     * Runs after the result is delivered. It drops the candidate beans and their request configs
     * and stops the overall timer.
     */
    private fun clearCache() {
        sdkCacheBeanList.clear()
        beanConfigMap.clear()
        this.timeoutJob?.cancel()
    }


    /**
     * 加载sdk和api返回的聚合广告
     */
    fun fetchParallel(
        activity: Activity,
        config: AdConfig,
        addonLoad: Boolean = false,
        onNext: (config: AdConfig, response: MutableList<ParallelAdBean>?) -> Unit
    ) {
        // The tag is suffixed with the session id so log lines from concurrent fetches can be told
        // apart.
        tag = "AdManagerP" + "_" + config.sessionId
        LogUtil.logDebug(
            tag,
            "fetchParallel:$config "
        )
        launch {
            // The start time is stamped first because loadSingle subtracts it to get each bean's
            // remaining budget and the events compute elapsed seconds from it.
            config.withStartTime(System.currentTimeMillis())
            config.withRequestId(null)

            // 加载超时任务
            startTimeout(activity, config, addonLoad, onNext)

            // 从本地读取sdk缓存的聚合广告
            val cacheList =
                config.getParallelAdBeanList() ?: AdSocketClientProxy.getParallelAdBeans(
                    activity, config.placeId
                )
            // Beans come from the config if it carries a list, otherwise from the proxy's store
            // for this place. They accumulate until clearCache runs at the end of the fetch.
            sdkCacheBeanList.addAll(cacheList)
            cacheId = cacheList.firstOrNull()?.tag.orDefault("")
            cacheAdId = cacheList.firstOrNull()?.uvTag.orDefault("")

            // 加载聚合广告
            loadSdkParallel(activity, config, onNext)

            // api返回的聚合广告
            parallelSession = AdSocketClient()

            // The place's name pair is split into ad type (first) and ad position (second) for the
            // socket.
            val names = AdSocketClientProxy.getPlaceNames(config.placeId)
            parallelSession.setAdType(names.first)
            parallelSession.setAdPosition(names.second)

            // 当前请求广告类型
            parallelSession.setPlaceId(config.placeId)
            // 当前请求广告sessionId
            parallelSession.setSessionSuffix(config.sessionId)
            // 当前请求的广告配置参数
            parallelSession.setAdConfig(config)
            parallelSession.setClientAdTag(cacheId)
            parallelSession.setClientUvTag(cacheAdId)
            // The listener captures this fetch's activity, config and onNext, so the API result
            // reaches the same checkAdResult as the SDK results.
            parallelSession.setListener(SocketListener(this@ParallelAdManager, activity, config, onNext))
            // 连接服务器加载广告。连接失败则直接判断结果。
            val connect = parallelSession.connect(activity)
            LogUtil.logDebug(
                tag,
                "fetchParallel: connect = $connect"
            )
            // If the connection fails, the API side counts as finished, so the outcome depends
            // only on the SDK beans and the timer.
            if (!connect) {
                apiLoadDone = true
                checkAdResult(activity, config, onNext)
            }

        }
    }


    /**
     * Only onApiAdsReady affects the fetch; the other callbacks only log.
     */
    private inner class SocketListener(
        private val manager: ParallelAdManager,
        private val activity: Activity,
        private val config: AdConfig,
        private val onNext: (config: AdConfig, response: MutableList<ParallelAdBean>?) -> Unit
    ) : AdSocketClient.SocketClientListener {
        override fun onSessionCreated() {
            LogUtil.logDebug(manager.tag, "fetchParallel: onGetSessionId: ")
        }

        override fun onApiAdsReady(list: List<ParallelAdBean>?) {
            LogUtil.logDebug(
                manager.tag,
                "fetchParallel: onAdApiDone: ${if (list == null) "null" else
                    list.joinToString { bean ->
                        bean.toString()
                    }} "
            )
            // After the overall timeout, checkAdResult has already produced the result, so a late
            // API answer is dropped.
            if (manager.timeoutFlag) {
                return
            }
            // The session's highest-priced API bean is used, not the list passed in. With no such
            // bean, the API side is finished at once.
            val apiBean = manager.parallelSession.apiHighestPriceParallelAdBean
            if (apiBean == null) {
                manager.apiLoadDone = true
                manager.checkAdResult(activity, config, onNext)
            } else {
                // The bean is stored before loading so totalAdCount, isApiDone and selectBestBean
                // include it.
                manager.cacheApiBean = apiBean
                launch {
                    manager.loadSingle(activity, config, manager.cacheApiBean!!) {
                        // Its return value is ignored; the call updates apiLoadDone before
                        // checkAdResult reads it.
                        manager.isApiDone()
                        manager.checkAdResult(activity, config, onNext)
                    }
                }
            }
        }

        override fun onDisconnected() {
            LogUtil.logDebug(manager.tag, "OnSocketClientListener onDisconnect: ")
        }

        override fun onServerAccepted() {
            LogUtil.logDebug(manager.tag, "fetchParallel: OnSocketClientListener onConnectServerSuccess: ")
        }

        override fun onSdkAdsReady(list: List<ParallelAdBean>?) {
            LogUtil.logDebug(manager.tag, "fetchParallel: onAdSdkDone: ")
        }

        override fun onTimeout() {
            LogUtil.logDebug(manager.tag, "fetchParallel: OnSocketClientListener onTimeout: ")
        }
    }

    /**
     * Starts a load for every cached SDK bean. With no beans, it marks the SDK side done and
     * checks the result right away.
     */
    private fun loadSdkParallel(
        activity: Activity,
        config: AdConfig,
        onNext: (config: AdConfig, response: MutableList<ParallelAdBean>?) -> Unit
    ) {
        LogUtil.logDebug(tag, "loadSdkParallel: mTimeoutFlag = ${timeoutFlag}")
        if (timeoutFlag) {
            return
        }
        LogUtil.logDebug(tag, "loadSdkParallel: mCacheSdkBeanList = ${sdkCacheBeanList}")
        if (sdkCacheBeanList.isEmpty()) {
            sdkLoadDone = true
            checkAdResult(activity, config, onNext)
            return
        }
        // One launch is made per bean so the loads run independently. Each completion re-evaluates
        // isSdkDone and then checkAdResult.
        sdkCacheBeanList.map {
            launch {
                this@ParallelAdManager.loadSingle(activity, config, it) {
                    isSdkDone()
                    checkAdResult(activity, config, onNext)
                }
            }
        }
    }

    /**
     * Latches true when there is no API bean or the API bean is LOADED or LOAD_FAILED.
     */
    private fun isApiDone(): Boolean {
        if (apiLoadDone) {
            return true
        } else {
            apiLoadDone = (cacheApiBean == null) ||
                    (cacheApiBean?.adState == AdLoadState.LOADED) ||
                    (cacheApiBean?.adState == AdLoadState.LOAD_FAILED)
        }
        return apiLoadDone
    }

    /**
     * Loads one bean through the provider under its own timer and calls onLoaded exactly when the
     * bean resolves in time, times out, or is already complete. Late results only update state and
     * statistics.
     */
    private fun loadSingle(
        activity: Activity,
        config: AdConfig,
        bean: ParallelAdBean,
        onLoaded: (config: AdConfig) -> Unit
    ) {
        LogUtil.logDebug(tag, "load: mTimeoutFlag = ${timeoutFlag}")
        if (timeoutFlag) {
            return
        }
        // Each bean gets its own copied config carrying the bean. The map lets checkAdResult hand
        // back the config of the winning bean.
        val requestConfig = config.copyWithRequest().withParallelAdBean(bean)
        beanConfigMap[bean] = requestConfig
        // The remaining budget is the bean's outTime minus the time since the fetch started. For
        // example, outTime 5000 after 1200 ms leaves 3800 ms.
        val splashOutTime = bean.outTime - (System.currentTimeMillis() - config.startTime)
        LogUtil.logDebug(
            tag,
            "load: single platform start timeoutScheduled parallelAdBean = $bean splashOutTime = $splashOutTime"
        )
        // When this timer fires first, the bean is marked TIMEOUT and onLoaded runs with the fetch
        // config, not the per-bean one.
        val singleTimeout = delaySchedule(splashOutTime) {
            onSingleTimeout(bean, onLoaded, config)
        }
        // 加载过了
        if (bean.adState.isComplete) {
            // A bean that is already complete skips the provider and finishes immediately.
            singleTimeout.cancel()
            onLoaded(config)
            return
        }
        // 开始抓取指定广告
        standardParallel.load(activity, this@ParallelAdManager, requestConfig, object : AdEventListener {
                // Runs for both in-time and late loads, with the in-time check further down.
                override fun onAdLoaded(adInfo: AdInfo) {
                    LogUtil.logDebug(
                        tag,
                        "load: onAdLoaded: timeout = ${bean.adState.isComplete} mTimeoutFlag = ${timeoutFlag} parallelAdBean = ${bean} adInfo = ${adInfo}"
                    )
                    // Any successful load resets the show counter and frequency time that
                    // checkAdResult advances on empty results. A placeId outside AdPosition gives
                    // null here.
                    AdSdkFactory.adSdk.putInt(
                        AdGate.getShowKey(
                            AdPosition.values().getOrNull(requestConfig.placeId)
                        ), 0
                    )
                    AdSdkFactory.adSdk.putLong(
                        AdGate.getFrequencyKey(
                            AdPosition.values().getOrNull(requestConfig.placeId)
                        ), 0L
                    )
                    // The sub platform is recorded before the timing check, so both the in-time
                    // and the late reports carry it.
                    requestConfig.withSubPlatform(adInfo.subPlatform)
                    // A missing price is filled from revenue. For example, price 0.0 with revenue
                    // 0.35 becomes 0.35. A positive price is never overwritten.
                    if (bean.price <= 0.0 && adInfo.revenue != 0.0) {
                        bean.price = adInfo.revenue
                    }
                    // 没有加载完成
                    if (!bean.adState.isComplete && !timeoutFlag) {
                        // In time: the bean timer stops, the bean becomes LOADED with its ad
                        // object, key 9 is reported once, and onLoaded advances the done check.
                        singleTimeout.cancel()
                        bean.adState = AdLoadState.LOADED
                        bean.adCacheObject = adInfo.adCacheObject
                        reportAdEvent(activity, requestConfig, 9)
                        onLoaded(requestConfig)
                        // Event 21 is tracked only for configs where isParallelReady is false.
                        if (!requestConfig.isParallelReady()) {
                            AdStatisticTracker.trackEvent(
                                activity,
                                requestConfig.toStatisticBuilder(21)
                                    .withValue(bean.price)
                                    .withStartLoadTime(config.startTime)
                                    .build()
                            )
                        }
                    } else {
                        // Late: the bean was already resolved, for example by its own timer, or
                        // the whole fetch timed out. It is marked TIMEOUT_LOADED and tracked as
                        // event 15.
                        bean.adState = AdLoadState.TIMEOUT_LOADED
                        AdStatisticTracker.trackEvent(
                            activity,
                            requestConfig.toStatisticBuilder(15).withValue(bean.price)
                                .withStartLoadTime(config.startTime)
                                .build()
                        )
                        // For the two parallel-cache places, a late ad is kept and added to the
                        // place's cache pool on a background thread, if a pool exists.
                        if (config.placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal || config.placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal) {
                            bean.adCacheObject = adInfo.adCacheObject
                            ThreadUtils.execute {
                                val cache = CacheRegistry.getCacheForPlace(requestConfig.placeId)
                                if (cache != null) {
                                    AdCacheManager.createAndAddCache(
                                        requestConfig,
                                        bean,
                                        cache,
                                        "超时后成功的广告需要添加到二级缓存池"
                                    )
                                }
                            }
                        }
                    }
                    //加载api广告和加载本地广告是异步的，所以这里需要统一判断处理。
                    if (!stringKeys.contains(Analytics.adResultEvent())) {
                        // This runs only after adResultEvent has been consumed. The late-success
                        // event is logged only while late-fail is still unsent, and removing its
                        // own key makes it fire at most once. The mirror check in onAdFailed means
                        // at most one of the two late events is ever logged.
                        if (stringKeys.contains(Analytics.lateLoadFailEvent())) {
                            if (stringKeys.remove(Analytics.lateLoadSuccessEvent())) {
                                if (config.cache != true) {
                                    val applicationContext =
                                        DataStore2.applicationInstance
                                    Analytics.logEvent(
                                        applicationContext,
                                        Analytics.lateLoadSuccessEvent(),
                                        requestConfig.toStatisticBuilder(15)
                                            .withValue(bean.price)
                                            .withStartLoadTime(config.startTime)
                                            .build()
                                            .toPositionMap(applicationContext).apply {
                                                // The position map is adjusted before logging:
                                                // cache_duration is renamed to load_time (0 if
                                                // absent), sub_platform is copied to mediation, and
                                                // request_id comes from the fetch config.
                                                val duration = remove("cache_duration")
                                                put("load_time", duration ?: 0)
                                                put("mediation", get("sub_platform") ?: 0)
                                                put(
                                                    "request_id",
                                                    (config.requestId).nullToDash()
                                                )
                                            }
                                    )
                                    AdSdkFactory.adSdk.onAdFailed(
                                        requestConfig.placeId,
                                        requestConfig
                                    )
                                }
                            }
                        }
                    }
                }

                // Mirrors onAdLoaded: an in-time failure counts toward failCount and resolves the
                // bean, while a late failure is only recorded.
                override fun onAdFailed(adError: AdError2) {
                    LogUtil.logDebug(
                        tag,
                        "load: onAdFailedToLoad: timeout = ${bean.adState.isComplete} mTimeoutFlag = ${timeoutFlag} parallelAdBean = ${bean}"
                    )
                    // 时间没有超时
                    if (!bean.adState.isComplete && !timeoutFlag) {
                        singleTimeout.cancel()
                        bean.adState = AdLoadState.LOAD_FAILED
                        // Only in-time failures are counted. When they equal the candidate count,
                        // one error report is sent. For example, with 2 SDK beans and 1 API bean,
                        // the third failure triggers it.
                        if (failCount.incrementAndGet() == totalAdCount()) {
                            if (requestConfig.cache == true) {
                                // Cache requests report to the cache channel. Others report a load
                                // error with elapsed whole seconds, so 2500 ms becomes 2.
                                AdSdkFactory.adSdk.reportCacheRequest(
                                    requestConfig.placeId,
                                    if (requestConfig.isParallelCache()) "cache_pool" else "self_cache",
                                    requestConfig.cacheTiming.nullToDash(),
                                    config.requestId.nullToDash(),
                                    config
                                )
                            } else {
                                AdSdkFactory.adSdk.onAdLoadError(
                                    requestConfig.placeId,
                                    ((System.currentTimeMillis() - requestConfig.startTime) / 1000),
                                    requestConfig.platform.orZero(),
                                    requestConfig.requestId.nullToDash(),
                                    adError.errorMsg,
                                    requestConfig
                                )
                            }
                        }
                        // A failed bean still resolves its slot so the done checks can finish.
                        onLoaded(requestConfig)
                        if (!requestConfig.isParallelReady()) {
                            AdStatisticTracker.trackEvent(
                                activity,
                                requestConfig.toStatisticBuilder(22)
                                    .withStartLoadTime(config.startTime).build()
                            )
                        }
                    } else {
                        // The bean had already timed out or the fetch had already ended, so the
                        // failure is recorded as TIMEOUT_LOAD_FAILED and event 16.
                        bean.adState = AdLoadState.TIMEOUT_LOAD_FAILED
                        AdStatisticTracker.trackEvent(
                            activity,
                            requestConfig.toStatisticBuilder(16)
                                .withStartLoadTime(config.startTime).build()
                        )
                    }
                    //加载api广告和加载本地广告是异步的，所以这里需要统一判断处理。
                    if (!stringKeys.contains(Analytics.adResultEvent())) {
                        // Logs the late-fail event once, and only if late success has not been
                        // logged. See the matching block in onAdLoaded.
                        if (stringKeys.contains(Analytics.lateLoadSuccessEvent())) {
                            if (stringKeys.remove(Analytics.lateLoadFailEvent())) {
                                if (config.cache != true) {
                                    val applicationContext =
                                        DataStore2.applicationInstance
                                    Analytics.logEvent(
                                        applicationContext,
                                        Analytics.lateLoadFailEvent(),
                                        requestConfig.toStatisticBuilder(16)
                                            .withValue(bean.price)
                                            .withStartLoadTime(config.startTime)
                                            .build()
                                            .toPositionMap(applicationContext).apply {
                                                val duration = remove("cache_duration")
                                                put("load_time", duration ?: 0)
                                                put("mediation", get("sub_platform") ?: 0)
                                                put(
                                                    "request_id",
                                                    (config.requestId).nullToDash()
                                                )
                                            }
                                    )
                                }
                            }
                        }
                    }
                }

                // Marks the bean LOADING and reports key 8 once.
                override fun onAdShown() {
                    LogUtil.logDebug(
                        "${tag}2",
                        "load: onAdStartLoad:time:${System.currentTimeMillis()} timeout = ${bean.adState.isComplete} mTimeoutFlag = ${timeoutFlag} parallelAdBean = ${bean},bean:${requestConfig.toStatisticBuilder(20).build()}"
                    )
                    // The update applies while the bean is unresolved and the fetch has not timed
                    // out. Platform 107 is updated regardless of either condition.
                    if ((!bean.adState.isComplete && !timeoutFlag) || bean.platform == 107) {
                        bean.adState = AdLoadState.LOADING
                        reportAdEvent(activity, requestConfig, 8)
                        if (!requestConfig.isParallelReady()) {
                            AdStatisticTracker.trackEvent(
                                activity,
                                requestConfig.toStatisticBuilder(20).build()
                            )
                        }
                    }
                }
        })
    }

    /**
     * Per-bean timer handler. It marks the bean TIMEOUT and resolves its slot through onLoaded. A
     * later provider callback for this bean then takes the late branch.
     */
    private fun onSingleTimeout(
        bean: ParallelAdBean,
        onLoaded: (config: AdConfig) -> Unit,
        config: AdConfig
    ) {
        LogUtil.logDebug(
            tag,
            "load: single platform timeout: parallelAdBean = $bean"
        )
        bean.adState = AdLoadState.TIMEOUT
        onLoaded(config)
    }

    /**
     * Counts the candidates: one for an API bean if present, plus every SDK bean. For example, an
     * API bean and 3 SDK beans give 4.
     */
    private fun totalAdCount(): Int {
        return (if (cacheApiBean != null) 1 else 0) + (sdkCacheBeanList.size)
    }

    /**
     * Starts the overall fetch timer and a separate 60-second wait timer.
     */
    private fun startTimeout(
        activity: Activity,
        config: AdConfig,
        addonLoad: Boolean,
        onNext: (config: AdConfig, response: MutableList<ParallelAdBean>?) -> Unit
    ) {
        //设置超时时间
        val splashOutTime = if (config.userGroupTime != 0) {
            // When userGroupTime is non-zero, the budget is the first configured bean's outTime,
            // or 7000 ms if there is no list or it is empty.
            val list = config.getParallelAdBeanList()
            // 设置超时时间为聚合列表首个广告的超时时间
            if (list != null) {
                val firstParallel = list.getOrNull(0)
                firstParallel?.outTime ?: 7000L
            } else {
                7000L
            }
        } else {
            // Otherwise the place's rule stoptime is used, or 0 if no rule is found. An add-on
            // load for AD_I_APP_RESUME borrows the AD_I_APP_OPEN rules.
            if (addonLoad && config.placeId == AdPosition.AD_I_APP_RESUME.ordinal) {
                AdPosition.AD_I_APP_OPEN.findAdRules()?.stoptime.orZero()
            } else {
                AdPosition.values().getOrNull(config.placeId)?.findAdRules()?.stoptime
                    .orZero()
            }
        }
        LogUtil.logDebug(tag, "startTimeout: fetchParallel start timeoutScheduled splashOutTime = $splashOutTime")
        this.timeoutJob = delaySchedule(splashOutTime) {
            onFetchTimeout(activity, config, onNext)
        }

        //计时等待，等回调过来更新
        LogUtil.logDebug(tag, "startTimeout: load wait start timeoutScheduled")
        this.loadWaitJob = delaySchedule(TimeUnit.SECONDS.toMillis(60)) {
            onLoadWaitTimeout()
        }
    }

    /**
     * The overall timer handler. Setting the flag forces checkAdResult to finish with whatever has
     * loaded so far.
     */
    private fun onFetchTimeout(
        activity: Activity,
        config: AdConfig,
        onNext: (config: AdConfig, response: MutableList<ParallelAdBean>?) -> Unit
    ) {
        LogUtil.logDebug(tag, "startTimeout: fetchParallel: timeout")
        timeoutFlag = true
        checkAdResult(activity, config, onNext)
    }

    private fun onLoadWaitTimeout() {
        LogUtil.logDebug(
            tag,
            "startTimeout: load wait: timeout"
        )
        loadWaitTimeout = true
    }

    /**
     * Synchronized because it is called from provider callbacks, the socket listener and the
     * timer. It finishes when the fetch has timed out or both sides are done. allFinished makes
     * the delivery, reporting and clearCache run once per fetch.
     */
    @Synchronized
    private fun checkAdResult(
        context: Context,
        config: AdConfig,
        onNext: (config: AdConfig, response: MutableList<ParallelAdBean>?) -> Unit
    ) {
        LogUtil.logDebug(tag, "checkAdResult: mAllFinishFlag = ${allFinished}")
        // 都已经执行完了，避免重复处理
        if (allFinished) {
            return
        }
        LogUtil.logDebug(
            tag,
            "checkAdResult: mTimeoutFlag = $timeoutFlag mSdkLoadDone = ${sdkLoadDone} mApiLoadDone = $apiLoadDone"
        )
        if (timeoutFlag || (sdkLoadDone && apiLoadDone)) {
            allFinished = true
            // 关闭超时
            this.timeoutJob?.cancel()
            //获取最佳结果
            val pair = this.selectBestBean()
            // extraBeans are the other loaded SDK beans, handed to onNext alongside the winner's
            // config.
            val bestBean = pair.first
            val extraBeans = pair.second
            LogUtil.logDebug(tag, "checkAdResult: bestBean = $bestBean")
            if (bestBean != null) {
                AdSocketClientProxy.setAdLastWin(config.placeId, bestBean)
                // The winner's own request config is returned when it is in the map. Otherwise a
                // copy of the fetch config is delivered with a null list, and event 10 is reported
                // instead of 23.
                val bestConfig = beanConfigMap[bestBean]
                LogUtil.logDebug(
                    tag, "checkAdResult: bestConfig = $bestConfig"
                )
                if (bestConfig != null) {
                    reportAdEvent(context, bestConfig, 23)
                    onNext(bestConfig, extraBeans)
                } else {
                    reportAdEvent(context, config.copy().withTag(cacheId), 10)
                    onNext(config.copy(), null)
                }
            } else {
                // With no winner, the show counter for the position is incremented. When it was 0,
                // the current time is also stored under the frequency key. For example, 0 becomes
                // 1 and writes the time, then the next empty result makes it 2 without a new time.
                // Successful loads reset both.
                val adPosition = AdPosition.values().getOrElse(config.placeId) { AdPosition.UNKNOWN }
                val showKey = AdGate.getShowKey(adPosition)
                val versionKey = AdGate.getFrequencyKey(adPosition)
                val count = AdSdkFactory.adSdk.getInt(showKey, 0)
                if (count == 0) {
                    AdSdkFactory.adSdk.putLong(versionKey, System.currentTimeMillis())
                }
                AdSdkFactory.adSdk.putInt(showKey, count + 1)
                reportAdEvent(context, config.copy().withTag(cacheId), 10)
                onNext(config.copy(), null)
            }


            // 尚未上报加载成功且未全部失败
            if (!isCacheRequired()) {
                // adResultEvent is consumed here, which later lets the late-load events in
                // loadSingle fire.
                if (stringKeys.remove(Analytics.adResultEvent())) {
                    if (config.cache != true) {
                        AdSdkFactory.adSdk.onAdImpression(config.placeId, config.copy().withTag(cacheId).withUvTag(cacheAdId))
                    }
                }
            }
            // 清除缓存信息
            this.clearCache()
        }
    }

    /**
     * True once key 9 has been sent, or when every candidate failed in time. For example, 3
     * candidates with failCount 3 gives true. With failCount 0 the second clause is false, even
     * when there are no candidates.
     */
    private fun isCacheRequired(): Boolean {
        return !priorityKeys.contains(9) || (failCount.get() != 0 && failCount.get() == totalAdCount());
    }

    /**
     * Picks the best loaded bean and lists the other loaded SDK beans. The API bean counts only if
     * it is LOADED, and it is never in the extras list.
     */
    @Synchronized
    private fun selectBestBean(): Pair<ParallelAdBean?, MutableList<ParallelAdBean>> {
        LogUtil.logDebug(tag, "getBestBean: ")
        val apiHighestPriceBean = if (null != cacheApiBean && cacheApiBean?.adState == AdLoadState.LOADED) {
            cacheApiBean
        } else {
            null
        }
        for (sdkParallelAdBean in sdkCacheBeanList) {
            LogUtil.logDebug(tag, "getBestBean: sdkParallelAdBean = $sdkParallelAdBean")
        }
        // The SDK leader comes from ParallelAdBean's own ordering among LOADED beans.
        val sdkHighestPriceBean = sdkCacheBeanList.filter { bean ->
            bean.adState == AdLoadState.LOADED
        }.maxOrNull()
        var availableBean: MutableList<ParallelAdBean> = mutableListOf<ParallelAdBean>()
        // Excluded by equality with the leader, so a bean equal to the leader is also left out.
        sdkCacheBeanList.filter {
            it.adState == AdLoadState.LOADED && it != sdkHighestPriceBean
        }.forEach {
            availableBean.add(it)
        }
        var bestBean: ParallelAdBean? = null
        // 计算出最佳的平台
        LogUtil.logDebug(
            tag,
            "getBestBean: apiHighestPriceBean = $apiHighestPriceBean\n sdkHighestPriceBean = $sdkHighestPriceBean"
        )
        if (sdkHighestPriceBean != null && apiHighestPriceBean == null) {
            bestBean = sdkHighestPriceBean
        } else if (sdkHighestPriceBean == null && apiHighestPriceBean != null) {
            bestBean = apiHighestPriceBean
        } else if (sdkHighestPriceBean != null && apiHighestPriceBean != null) {
            // The SDK bean wins only with a strictly higher price. For example, SDK 1.2 against
            // API 1.2 picks the API bean. With neither side loaded, the result is null.
            if (sdkHighestPriceBean.price > apiHighestPriceBean.price) {
                bestBean = sdkHighestPriceBean
            } else {
                bestBean = apiHighestPriceBean
            }
        }
        return Pair(bestBean, availableBean)
    }

    /**
     * Sends a numeric event once per manager, and only for tracked places. Removing the key from
     * priorityKeys both gates and marks the send, so a key not in the list does nothing.
     */
    @Synchronized
    fun reportAdEvent(context: Context, config: AdConfig, stringKey2: Int) {
        if (!AdStatisticTracker.isTrackedPlace(config.placeId)) return
        if (priorityKeys.remove(stringKey2)) {
            var builder = config.toStatisticBuilder(stringKey2)
            when (stringKey2) {
                // Key 10 only consumes the key; nothing else is sent.
                10 -> {

                }

                // Key 23 is the winner report: it records the place config and tracks an event
                // carrying the bean price.
                23 -> {
                    AdSdkFactory.adSdk.onPlaceConfigured(config.placeId, config)
                    AdStatisticTracker.trackEvent(
                        context, builder
                            .withValue(config.beanPrice)
                            .withStartLoadTime(config.startTime)
                            .build()
                    )
                }

                8 -> {
                    // A load counts as timed-loaded-or-failed when the config's bean is already
                    // complete or the whole fetch has timed out.
                    val isLoadedOrFailed =
                        (config.getParallelAdBean()?.adState)?.isComplete ?: false

                    val isTimeout = timeoutFlag
                    val isTimeLoadedOrFailed = isLoadedOrFailed || isTimeout

                    // The switch notice is skipped for the two parallel-cache places and for cache
                    // requests.
                    if (!(config.placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal ||
                                config.placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal)) {
                        if (config.cache != true) {
                            AdSdkFactory.adSdk.onAdSwitched(config.placeId, config)
                        }
                    }

                    AdSdkFactory.adSdk.onAdTimedLoad(
                        config.placeId,  config.platform.orZero(),
                        config,
                        ((System.currentTimeMillis() - config.startTime) / 1000),
                        isTimeLoadedOrFailed
                    )

                    // Cache requests report a fill to the cache channel. Others report through
                    // onAdTimeout with the same completion flag.
                    if (config.cache == true) {
                        AdSdkFactory.adSdk.reportCacheFill(
                            config.placeId,
                            if (config.isParallelCache()) "cache_pool" else "self_cache",
                            config.cacheTiming.nullToDash(),
                            config.platform.orZero(),
                            config.adUnitId,
                            config.requestId.nullToDash(),
                            config
                        )
                    } else {
                        AdSdkFactory.adSdk.onAdTimeout(
                            config.placeId,  config.platform.orZero(),
                            config.requestId.nullToDash(),
                            config,
                            isTimeLoadedOrFailed
                        )
                    }
                }

                // Key 9 is the load-success report. Cache requests report a cache hit with elapsed
                // whole seconds. Others report load success and fill.
                9 -> {
                    if (config.cache == true) {
                        AdSdkFactory.adSdk.reportCacheHit(
                            config.placeId,
                            if (config.isParallelCache()) "cache_pool" else "self_cache",
                            config.cacheTiming.nullToDash(),
                            config.platform.orZero(),
                            config.subPlatform.toString(),
                            config.adUnitId,
                            ((System.currentTimeMillis() - config.startTime) / 1000).toInt(),
                            config.requestId.nullToDash(),
                            config
                        )
                    } else {
                        AdSdkFactory.adSdk.onAdLoadSuccess(
                            config.placeId,
                            ((System.currentTimeMillis() - config.startTime) / 1000).toInt(),
                            config.platform.orZero(),
                            config.subPlatform.nullToDash(),
                            config.adUnitId,
                            config.requestId.nullToDash(),
                            config.beanPrice,
                            config
                        )
                        AdSdkFactory.adSdk.onAdFill(config.placeId, config)
                    }
                }

                else -> {
                    AdStatisticTracker.trackEvent(
                        context, builder
                            .build()
                    )
                }
            }

        }
    }

    /**
     * Sends a string event once per manager for tracked places. Removing a key here also changes
     * the late-load and impression checks that read stringKeys. Only platformSelectedEvent
     * triggers any reports; other listed keys are just consumed.
     */
    @Synchronized
    fun reportStringEvent(context: Context, config: AdConfig, stringKey2: String) {
        if (!AdStatisticTracker.isTrackedPlace(config.placeId)) return
        if (stringKeys.remove(stringKey2)) {
            when (stringKey2) {

                Analytics.platformSelectedEvent() -> {
                    AdSdkFactory.adSdk.onPlatformSelected(config.placeId, config.platform.orZero(), config);

                    // The prepare notice is skipped for the two parallel-cache places and for
                    // cache requests.
                    if (!(config.placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal ||
                                config.placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal)) {
                        if (config.cache != true) {
                            AdSdkFactory.adSdk.onAdPrepare(config.placeId, config)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Each getInstance call builds a new manager wired to SplashAdManager, so the per-fetch state
     * is never shared between instances.
     */
    companion object Factory {

        private fun build(
            standardLoad: ParallelAdProvider<*, *>
        ): ParallelAdManager {
            return ParallelAdManager(standardLoad)
        }

        fun getInstance(): ParallelAdManager {
            return build(SplashAdManager)
        }
    }
}
