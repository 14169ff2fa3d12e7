/*
 * Shows a loading screen with an animated GIF and changing status text while an interstitial ad is
 * fetched for the position passed in the intent, then hands the best available ad to the ad SDK
 * and closes. onCreate resolves the position and config, starts a countdown sized from the
 * position's stoptime, and either fetches at once or, for the app-resume position, first waits for
 * SplashAdManager.loadAdWithCache to report readiness. The fetch result reaches handleAdResult,
 * which compares the candidate by beanPrice against the best entries polled from two parallel
 * cache positions and keeps the higher one. The countdown timer is shared state: running out
 * closes the page, and a delivered result cancels it.
 */
package com.calsatra.android.ui.activity

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.R
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.ads.AdCacheState
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.CacheRegistry
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.databinding.GifOverlayBinding
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import kotlin.math.roundToLong

/**
 * 插屏广告 Loading 过渡页
 *
 * 加载广告期间显示 gif 加载动画和文案。
 */
class InterstitialLoading2Activity : BaseActivity() {

    private var binding: GifOverlayBinding? = null
    private lateinit var pos: AdPosition
    private var adConfig: AdConfig? = null
    /**
     * Public because the nested timer and handleAdResult reassign it; it is set to null whenever
     * the countdown ends or is cancelled.
     */
    var countDownTimer: CountDownTimer? = null
    private var timeoutTimer: CountDownTimer? = null

    /**
     * Whole seconds since the countdown started and left until it ends, rounded from each tick;
     * elapsedSeconds picks the status text.
     */
    private var elapsedSeconds: Long = 0
    private var remainingSeconds: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The index falls back to UNKNOWN's ordinal when the extra is absent.
        val intExtra = intent.getIntExtra("i_place_id", AdPosition.UNKNOWN.ordinal)
        // The typed getSerializableExtra overload exists only from API 33; older releases use the
        // untyped one with a safe cast, so a wrong type yields null and loadAndShowAd builds a
        // config instead.
        adConfig =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
                "intent_adconfig",
                AdConfig::class.java,
            ) else intent.getSerializableExtra("intent_adconfig") as? AdConfig

        // An out-of-range index, negative or at least the list size, maps to UNKNOWN instead of
        // throwing.
        pos = AdPosition.positions().let { list ->
            if (intExtra in list.indices) list[intExtra] else AdPosition.UNKNOWN
        }

        if (pos == AdPosition.UNKNOWN) {
            // 如果广告位置未知，则结束当前 Activity
            finish()
        }

        binding = DataBindingUtil.setContentView<GifOverlayBinding>(this, R.layout.activity_interstitial_loadding2)
        forceSetUpInsets()

        binding?.gifView?.apply {
            visibility = View.VISIBLE
            setGifResource(R.drawable.loading2)
            play()
        }

        val adRules = findAdRules(pos)

        // A missing rule set counts as stoptime 0, which closes the page without loading anything.
        val stoptimeMs = adRules?.stoptime ?: 0L

        // 如果停留时间大于0，则开始倒计时并加载广告
        // 如果停留时间小于等于0，则结束当前 Activity
        if (stoptimeMs > 0) {
            // One extra second is added to stoptime, e.g. 5000 ms becomes a 6000 ms countdown
            // ticking every second; when it runs out the page closes even if no ad arrived.
            startCountDown(stoptimeMs + 1000)

            if (pos == AdPosition.AD_I_APP_RESUME) {
                // 回到前台的广告位先等待回调结果，再加载广告
                val adConfig = AdSdkFactory.createAdConfig(pos.ordinal)
                // For the app-resume position, the ad is loaded only after onDirectLoadAd(true)
                // (no cached ad taken). false closes the page, and onCancel leaves it open until
                // the countdown finishes.
                SplashAdManager.loadAdWithCache(
                    this,
                    pos.ordinal,
                    onDirectLoadAd = { ready -> onResumeAdResult(this, ready) },
                    onCancel = { onResumeAdFallback() },
                    config = adConfig
                )
            } else {
                // Other positions fetch immediately, using the config from the intent if one was
                // passed.
                loadAndShowAd()
            }

        } else {
            finish()
        }

        // Back sends the whole task to the background instead of finishing, so the countdown and
        // the pending load keep running.
        onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.logDebug(
                            "InterstitialLoading2Activity", "V51,,V55,,2023/9/26,onBackPressed"
                        )
                    }
                    moveTaskToBack(true)
                }
            })
    }

    private fun startCountDown(millisInFuture: Long) {
        // start() returns the same timer, so the field holds the running instance.
        countDownTimer = LoadingCountDownTimer(millisInFuture, this).start()
    }

    private class LoadingCountDownTimer(
        private val totalMillis: Long,
        private val activity: InterstitialLoading2Activity
    ) : CountDownTimer(totalMillis, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Example with totalMillis 6000: a tick with 3900 ms left gives elapsed 2.1, rounded
            // to 2, and remaining 3.9, rounded to 4, so loading_02 shows; elapsed 3 or 4 shows
            // loading_03 and anything above 4 shows loading_04.
            activity.elapsedSeconds = ((totalMillis - millisUntilFinished) / 1000.0f).roundToLong()
            activity.remainingSeconds = (millisUntilFinished / 1000.0f).roundToLong()

            when {
                activity.elapsedSeconds <= 2 -> activity.binding?.secondaryText?.setText(R.string.loading_02)
                activity.elapsedSeconds <= 4 -> activity.binding?.secondaryText?.setText(R.string.loading_03)
                else -> activity.binding?.secondaryText?.setText(R.string.loading_04)
            }
        }

        override fun onFinish() {
            // Clears the field before closing; running out of time ends the page without showing
            // an ad.
            activity.countDownTimer = null
            activity.finish()
        }
    }


    private fun loadAndShowAd() {
        // Prefers the config from the intent, otherwise builds one for this position's ordinal;
        // the same object goes to the fetch and to handleAdResult, which reports against it.
        val finalConfig = adConfig ?: AdSdkFactory.createAdConfig(pos.ordinal)

        SplashAdManager.fetchSplashAd(
            context = this,
            placeId = pos.ordinal,
            onNext = { candidate -> handleAdResult(this, finalConfig, candidate) },
            config = finalConfig
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps a pending tick or onFinish from touching the destroyed activity.
        countDownTimer?.cancel()
        countDownTimer = null
        timeoutTimer?.cancel()
        timeoutTimer = null
    }


    override fun onStart() {
        super.onStart()

        if (LogUtil.isDebugEnabled()) {
            LogUtil.logDebug(
                "InterstitialLoading2Activity",
                "V51,,V55,,2023/9/25,onStart" + this
            )
        }
    }

    /**
     * 应用回到前台广告结果处理
     */
    companion object {
        /**
         * True loads through loadAndShowAd, with onResumeAdError passed as the error handler,
         * which logs and closes; false closes the page at once.
         */
        private fun onResumeAdResult(activity: InterstitialLoading2Activity, ready: Boolean) {
            if (ready) {
                runCatchingOrNull({ throwable -> onResumeAdError(activity, throwable) }) {
                    loadAdAfterResume(activity)
                }
            } else {
                activity.finish()
            }
        }

        private fun onResumeAdError(aboutActivity: InterstitialLoading2Activity, throwable: Throwable) {
            LogUtil.logErrorDefault("checkResumeAd: ${throwable.message}")
            aboutActivity.finish()
        }

        private fun loadAdAfterResume(activity: InterstitialLoading2Activity) {
            activity.loadAndShowAd()
        }

        private fun onResumeAdFallback(){
            // fallback 无需处理操作
        }


        /**
         * 加载广告后处理
         * 比较并行缓存与候选广告的价格，尽可能用价格最高的广告展示
         */
        private fun handleAdResult(
            activity: InterstitialLoading2Activity,
            inputConfig: AdConfig,
            candidate: AdConfig?
        ) {
            // adMax tracks the current best ad, null if the fetch returned nothing; each cache
            // block below may replace it.
            var adMax = candidate
            // 已拿到广告候选，停止倒计时
            activity.countDownTimer?.cancel()
            activity.countDownTimer = null
            AdSdkFactory.adSdk.onAdRetry(AdPosition.AD_I_APP_RESUME.ordinal, inputConfig, 3)

            // 检查并行配置 1
            val parallel1Pos = AdPosition.AD_I_PARALLEL_CACHE
            // pollBestCache takes an entry out of the registry; if it loses the price comparison
            // below, its state is set back to LOADED.
            val parallel1CacheRaw = CacheRegistry.getCacheForPlace(parallel1Pos.ordinal)
                ?.pollBestCache()
            val hasCache1 = parallel1CacheRaw != null

            AdSdkFactory.adSdk.reportCacheCheck(
                inputConfig.placeId,
                parallel1Pos.ordinal,
                if (hasCache1) "Yes" else "No",
                if (hasCache1) "-" else "no_cache",
                "Yes",
                inputConfig
            )
            // With nothing cached, a refill is requested for this parallel position, tagged
            // check_no.
            if (!hasCache1) {
                SplashAdManager.requestCache(activity, parallel1Pos.ordinal, "check_no")
            } else {
                AdSdkFactory.adSdk.onAdCheck(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    parallel1CacheRaw?.config?.apply {
                        // apply changes the cached config object itself, so the override stays on
                        // it if it later becomes adMax.
                        overridePlaceId = AdPosition.AD_I_APP_RESUME.ordinal
                    },
                    3
                )
            }
            val parallel1Cache = parallel1CacheRaw?.config
            if (parallel1Cache != null) {
                // Only a strictly higher beanPrice wins, so on a tie the fetched candidate is
                // kept. Example: candidate 1.2 and cache 1.5 make the cache adMax and pass the
                // candidate, which may be null, to addFailedBiddingToCache.
                if (adMax == null || parallel1Cache.beanPrice > adMax.beanPrice) {
                    SplashAdManager.addFailedBiddingToCache(adMax)
                    adMax = parallel1Cache
                    adMax?.originPos = 2
                    AdSdkFactory.adSdk.reportAdRefer(
                        inputConfig.placeId,
                        "-",
                        "Yes",
                        "-",
                        "Yes",
                        parallel1Pos.ordinal,
                        inputConfig
                    )
                } else {
                    // The losing cache entry is marked LOADED.
                    parallel1CacheRaw?.state = AdCacheState.LOADED
                }
            }

            // 检查并行配置 2
            if (!DataStore2.isVipCheckPassed() && (adMax?.originPos ?: 0) != 1 && AdDataStore.isAdEnabled()) {
                AdSdkFactory.adSdk.onAdRetry(AdPosition.AD_I_APP_RESUME.ordinal, inputConfig, 4)

                val parallel2Pos = AdPosition.AD_I_PARALLEL_CACHE_2
                val parallel2CacheRaw =
                    CacheRegistry.getCacheForPlace(parallel2Pos.ordinal)
                        ?.pollBestCache()
                val hasCache2 = parallel2CacheRaw != null

                AdSdkFactory.adSdk.reportCacheCheck(
                    AdPosition.AD_I_APP_RESUME.ordinal,
                    parallel2Pos.ordinal,
                    if (hasCache2) "Yes" else "No",
                    if (hasCache2) "-" else "no_cache",
                    "Yes",
                    inputConfig
                )

                if (hasCache2) {
                    AdSdkFactory.adSdk.onAdCheck(
                        AdPosition.AD_I_APP_RESUME.ordinal,
                        parallel2CacheRaw?.config?.apply {
                            overridePlaceId = AdPosition.AD_I_APP_RESUME.ordinal
                        },
                        4
                    )
                } else {
                    SplashAdManager.requestCache(activity, parallel2Pos.ordinal, "check_no")
                }
                val parallel2Cache = parallel2CacheRaw?.config
                if (parallel2Cache != null) {
                    if (adMax == null || parallel2Cache.beanPrice > adMax.beanPrice) {
                        // Unlike the first block, a displaced ad goes to addFailedBiddingToCache
                        // only when its placeId is the app-resume position.
                        if (adMax != null && adMax.placeId == AdPosition.AD_I_APP_RESUME.ordinal) {
                            SplashAdManager.addFailedBiddingToCache(adMax)
                        }
                        adMax = parallel2Cache
                        adMax?.originPos = 2
                        AdSdkFactory.adSdk.reportAdRefer(
                            AdPosition.AD_I_APP_RESUME.ordinal,
                            "-",
                            "Yes",
                            "-",
                            "Yes",
                            parallel2Pos.ordinal,
                            inputConfig
                        )
                    } else {
                        parallel2CacheRaw?.state = AdCacheState.LOADED
                    }
                }
            }

            // 展示位统一为入口的广告位
            if (adMax != null && (adMax.placeId != inputConfig.placeId || adMax.cachePosition != null)) {
                adMax.overridePlaceId = inputConfig.placeId
            }

            // Only an ad holding a cache object is shown; the page finishes before the SDK is told
            // the ad began and won and before loadIfAllowed runs, and without such an ad the page
            // just closes.
            if (adMax != null && adMax.hasCacheObject()) {
                activity.finish()
                AdSdkFactory.adSdk.onAdBegin(inputConfig.placeId, adMax)

                AdSdkFactory.adSdk.onBidWon(inputConfig.placeId, adMax)

                SplashAdManager.loadIfAllowed(activity, adMax, InterstitialAdListener(inputConfig))

            } else {
                activity.finish()
            }
        }
    }

    /**
     * Reports completion for the entry position once the shown ad is dismissed.
     */
    private class InterstitialAdListener(private val adConfig: AdConfig) : AdCallback {
        override fun onAdDismissed() {
            AdSdkFactory.adSdk.onAdFinished(adConfig.placeId)
        }
    }
}
