package com.calsatra.android.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.l
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.admobad.AdPosition
import com.calsatra.admobad.AdStateHolder
import com.calsatra.android.App
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.ad.AdConfigState
import com.calsatra.android.ad.AdFactory
import com.calsatra.android.adflow.AdResult
import com.calsatra.android.adflow.AdResultHandler
import com.calsatra.android.api.NodeCacheSwitch
import com.calsatra.android.bean.AccNodeBean
import com.calsatra.android.connection.ConnectionListener
import com.calsatra.android.connection.NodeManager
import com.calsatra.android.data.NodeRepository
import com.calsatra.android.exception.ApiException
import com.calsatra.android.handler.MainHandler
import com.calsatra.android.helper.NoAdReward
import com.calsatra.android.helper.NodeCacheKey
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.ping.PingTarget
import com.calsatra.android.ping.Pinger
import com.calsatra.android.task.runTask
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.util.AbTestConfig
import com.calsatra.android.util.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : BaseActivity(), View.OnClickListener, Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback, ConnectionListener,
    AdEventListener, AdLoadListener, PayCallback {

    private var browserPackage = "com.android.chrome"

    private var overlayView: View? = null
    private var guideView: View? = null
    private var animationsEnabled = false
    private var guideShowing = false
    private var adShowing = false
    private var retryCount = 0
    private val adCounter = AtomicInteger(0)
    private var state = BaseService.State.Idle

    //倒计时
    private var countDownTimer: CountDownTimer? = null

    /**
     * Returns true only when a valid current node already exists; every other path returns false,
     * either to abort or because selection goes on asynchronously.
     */
    private fun checkLocation(uuid: String?): Boolean {
        if (isFeatureEnabled()) {
            return false
        }
        if (hasFreeTimeRemaining()) {
            return false
        }
        // Avoids sending Connecting twice when a connect is already under way.
        if (state != BaseService.State.Connecting) {
            dispatchChangeState(
                BaseService.State.Connecting,
                "",
                true
            )
        } else {
            if (AppLog.isLoggable()) {
                AppLog.info("warning,is connecting!")
            }
        }
        val countrySelect = this.trySelectCountry(uuid)
        if (countrySelect) {
            return false
        }
        if (NodeManager.currentNode() != null && NodeManager.currentNode()?.isInvalid() != true) {
            return true
        }
        val job = NodeRepository.fetchJob()
        if (job?.isActive != true && NodeManager.currentNode()?.isInvalid() != true) {
            // 拉取节点列表，优先按国家选择，否则测速选择延迟最低的节点
            CoroutineScope(Dispatchers.IO).launch {
                val nodes = try {
                    val result: Pair<List<AccNodeBean>?, ApiException?> =
                        if (NodeCacheSwitch.enabled().value == true) {
                            val suffix = NodeCacheKey.suffix(0)
                            // If no cache exists, Gson returns null for null input, and the
                            // empty-list path below stops the connection.
                            val json = AppContext.readCache(AppContext.app(), "api_accnode_tab$suffix")
                            Pair(
                                Gson().fromJson<List<AccNodeBean>>(
                                    json,
                                    object : TypeToken<List<AccNodeBean>>() {}.type
                                ), null
                            )
                        } else {
                            nodeApi.fetchNodes(0, type = 0)
                        }
                    val list = result.first
                    val error = result.second
                    val filtered = NodeRepository.filter(list, true)
                    val isVip = AppContext.isVip()
                    // Non-VIP users only get nodes whose vip flag is 0.
                    val available = filtered?.filter { isVip || it.vip == 0 }
                    // The error is checked only after filtering, so a response carrying an error
                    // always ends in Stopped, even if it also carried nodes.
                    if (error != null) {
                        throw ApiException(ApiException.nodeErrorCode(), error.message, error.detail)
                    }
                    available
                } catch (e: ApiException) {
                    if (AppLog.isLoggable()) {
                        AppLog.error(e.message)
                    }
                    // State changes go through the main looper because this runs on an IO thread.
                    Handler(Looper.getMainLooper()).post {
                        dispatchChangeState(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true,
                            e.code,
                            e.message,
                            e.detail
                        )
                    }
                    return@launch
                }
                // Null or empty after filtering stops the connection with the default error text.
                if (nodes.isNullOrEmpty()) {
                    Handler(Looper.getMainLooper()).post {
                        dispatchChangeState(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true,
                            ApiException.nodeErrorCode(),
                            ApiException.defaultMessage(),
                            ApiException.defaultMessage()
                        )
                    }
                    return@launch
                }
                // Snapshot of the available list that the random fallback picks from.
                val nodesCopy = ArrayList<AccNodeBean>()
                nodesCopy.addAll(nodes)
                val selected = AtomicBoolean(false)
                if (!TextUtils.isEmpty(uuid)) {
                    // The uuid argument is matched against country_abbr; a match skips speed
                    // testing and picks one of the matches at random.
                    val matched = nodes.filter { it.country_abbr == uuid }
                    if (matched.isNotEmpty()) {
                        connectNode(matched[AppContext.randomIndex(matched.size)], nodes)
                        return@launch
                    }
                }
                // A LinkedHashSet drops nodes sharing an IP while keeping list order; every node
                // is probed on port 4444.
                val targets = LinkedHashSet<PingTarget>()
                for (node in nodes) {
                    val ip = node.ip
                    if (ip != null) {
                        targets.add(PingTarget(ip, 4444))
                    }
                }
                if (targets.size > 0) {
                    val pinger = Pinger(targets.toTypedArray())
                    pinger.setCallback { }
                    pinger.start().join()
                    val best = pinger.results()?.getOrNull(0)
                    // A missing result or latency counts as 1000 ms, so it falls through to the
                    // random pick below.
                    val latency = best?.latencies()?.getOrNull(0) ?: 1000
                    // Only a best latency strictly below 1000 ms selects that node.
                    if (latency < 1000) {
                        // The ping result holds only a host, so the node is found again by IP; the
                        // first node with that IP wins.
                        val bestNode = nodes.filter { it.ip == best?.target()?.host() }.getOrNull(0)
                        if (bestNode != null) {
                            selected.set(true)
                            connectNode(bestNode, nodes)
                        }
                    } else {
                        if (AppLog.isLoggable()) {
                            AppLog.debug(
                                "MainActivity",
                                "V59,2023/10/10,fetchNodeData,all node ping timeout"
                            )
                        }
                    }
                }
                // getAndSet makes the random pick happen only when the ping step chose nothing,
                // e.g. when every node timed out or no node had an IP.
                if (!selected.getAndSet(true)) {
                    runTask {
                        connectNode(nodesCopy[AppContext.randomIndex(nodesCopy.size)], nodes)
                    }
                }
            }
            return false
        }
        if (AppLog.isLoggable()) {
            AppLog.debug(
                "MainActivity",
                "V57,2023/10/10,checkLocation,job is active join"
            )
        }
        // 等待节点拉取任务结束后再选择节点
        CoroutineScope(Dispatchers.IO).launch {
            // Joins the running fetch if there is one, or starts a new one, then retries the
            // country pick before falling back to best-node search with node id "0".
            if (NodeRepository.fetchJob()?.isActive == true) {
                NodeRepository.fetchJob()?.join()
            } else {
                NodeRepository.fetch(this@MainActivity, false)?.join()
            }
            if (trySelectCountry(uuid)) {
                return@launch
            }
            Handler(Looper.getMainLooper()).post {
                NodeManager.setCurrentNodeId("0")
                startConnect(true, ConnectSource.FIND_BEST)
            }
        }
        return false
    }

    private fun dismissForceGuide(it: View) {
        binding.vHomeHighlight.setTag(R.id.tag_highlight, false)
        binding.hclHomeForceGuide2Pro.visibility = View.GONE
        binding.vTopHighlightMask.clearAnimation()
    }

    private fun releaseAppOpenAd() {
        // The shared holder is cleared before the position's handler is released.
        AdStateHolder.setCurrentAd(null)
        AdStateHolder.setCurrentCallback(null)
        AdResultHandler.forPosition(AdPosition.AD_I_APP_OPEN).release()
    }

    private fun openLocationAndVip(showGuide: Boolean = false) {
        l.c2(this, l.H())
        // Request code 2 identifies this result in onActivityResult.
        startActivityForResult(
            Intent(
                this,
                LocationAndVipActivity::class.java
            ).putExtra(PARAM_B_SHOW_GUIDE, showGuide), 2
        )

    }

    //显示激励广告
    private fun showRewardAd() {
        val AD_R_CONNECT_NODE = AdConfigState.connectNodeAd()
        AdFactory.forcedAd(AD_R_CONNECT_NODE).showForced(
            this,
            false
        ) { onForceRewardAdClosed() }
    }


    //加速点击
    private fun onBoostSpeedClick() {
        AdFactory.rewardedAd(AdPosition.AD_R_BOOST_SPEED).showRewarded(this) { result ->
            if (result?.first == AdResult.AD_DISMISSED && result.second == "true") {
                return@showRewarded
            }
            if (result?.first == AdResult.AD_LOAD_FAILED || result?.first == AdResult.NO_CACHE || result?.first == AdResult.ACTIVITY_NOT_LEGAL || result?.first == AdResult.AD_NOT_ENABLE) {//加载失败，没有广告，不合法
                if (AppLog.isLoggable()) {
                    AppLog.debug(
                        "MainActivity",
                        "v33,2023/7/29,onBoostSpeedClick,补充后台提前下发无广告奖励时长"
                    )
                }
                // Of the failure results, only AD_NOT_ENABLE grants the no-ad reward; the others
                // still reach the result handler below.
                if (result?.first == AdResult.AD_NOT_ENABLE) {
                    NoAdReward.grant(this)
                }
            }
            if (result?.first == AdResult.AD_REWARDED) {
                if (AbTestConfig.isRewardResetEnabled()) {
                    // With the reset test enabled and no reward time left, the reward is added as
                    // type 3 and traffic stats reset 300 ms later; every other rewarded case adds
                    // type 1.
                    if ((AppContext.app() as? App)?.rewardTimeHolder()?.rewardTime()?.value?.remaining() == 0L) {
                        (AppContext.app() as? App)?.rewardTimeHolder()?.addRewardTime(
                            0L,
                            0L,
                            3
                        )
                        MainHandler.postDelayed({
                            resetTrafficStats()
                        }, 300L)
                        return@showRewarded
                    }
                }
                (AppContext.app() as? App)?.rewardTimeHolder()?.addRewardTime(type = 1)
                return@showRewarded
            }
            // Every result not returned above, failures included, ends up here.
            AdResultHandler.forPosition(AdPosition.AD_R_BOOST_SPEED)
                .handle(result, this@MainActivity, AdPosition.AD_R_BOOST_SPEED) { }
        }
    }

    companion object {
        private const val PARAM_B_SHOW_GUIDE = "extra_b_show_guide"

        /**
         * Holds the activity statically; getInstance returns null until it is set.
         */
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: MainActivity? = null

        fun getInstance(): MainActivity? = INSTANCE
    }

}
