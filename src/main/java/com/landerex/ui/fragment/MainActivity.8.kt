package com.landerex.ui.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landerex.bean.AccNodeBean
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.ads.AdManager
import com.calsatra.android.api.ApiTab
import com.calsatra.android.databinding.DialogBinding
import com.calsatra.android.databinding.MainBinding
import com.calsatra.android.exception.ApiException
import com.calsatra.android.listener.BoostListener
import com.calsatra.android.location.LocationManager
import com.calsatra.android.log.LogHelper
import com.calsatra.android.main.AdPlacement
import com.calsatra.android.main.BackPressListener
import com.calsatra.android.main.ConnectionState
import com.calsatra.android.main.ViewCallback
import com.calsatra.android.ping.PingResult
import com.calsatra.android.ping.PingTarget
import com.calsatra.android.ping.Pinger
import com.calsatra.android.repository.ApiState
import com.calsatra.android.repository.NodeRepository
import com.calsatra.android.startup.StartupFlags
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.util.DisplayUtils
import com.calsatra.android.util.TaskRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : Fragment(),
    Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback,
    BoostListener,
    ViewCallback,
    BackPressListener,
    StartupListener {

    companion object

    private var pendingRefresh = false
    private var shouldScrollToTop = false
    private var fingerHintPending = false
    private var cardView: View? = null
    lateinit var binding: MainBinding
    private var dialogBinding: DialogBinding? = null
    private var iconView: ImageView? = null
    private var connectionState = ConnectionState.IDLE
    private val agreedToTerms = AtomicBoolean(false)
    private val retryCount = AtomicInteger(0)
    private val pendingRetryCount = AtomicInteger(0)
    private val failureCount = AtomicInteger(0)
    private var state = BaseService.State.Idle
    private var browserPackage = "com.android.chrome"
    private val eventTracker: NodeRepository
    private val adManager: Lazy<*>

    /**
     * Picks a node for [k] (a country code). Returns true only when a valid node is already
     * selected; otherwise node lookup continues asynchronously and false is returned.
     */
    private fun checkLocation(k: String?): Boolean {
        // Each guard below returns false before the state is moved to Connecting.
        if (hasActiveFreeTime()) {
            return false
        }
        if (maybeShowFreeTimeDialog()) {
            return false
        }
        if (isConnectBlocked()) {
            return false
        }
        // Entering Connecting again while already connecting is skipped; only a debug warning is
        // logged.
        if (state != BaseService.State.Connecting) {
            changeStateFrom(BaseService.State.Connecting, "", true)
        } else {
            if (LogHelper.isDebug()) {
                LogHelper.w("warning,is connecting!")
            }
        }
        if (selectNodeByCountry(k)) {
            return false
        }
        val selected = StartupFlags.selectedNode
        // An existing valid selection is used as is, with no fetch or ping.
        if (selected != null && StartupFlags.selectedNode?.isInvalid() != true) {
            return true
        }
        val locationJob = LocationManager.locationJob
        // A new node fetch starts only when no location job is running; otherwise the branch below
        // waits for that job.
        if (locationJob?.isActive != true && StartupFlags.selectedNode?.isInvalid() != true) {
            CoroutineScope(Dispatchers.IO).launch {
                val nodes: List<AccNodeBean>? = try {
                    val result: Pair<List<AccNodeBean>?, ApiException?> = if (ApiState.cacheOnly.value == true) {
                        // offline mode: use the node list cached for the first tab
                        val suffix = ApiTab.suffix(0)
                        val json = AppProvider.getString(AppProvider.getContext(), "api_accnode_tab$suffix")
                        Pair(Gson().fromJson<List<AccNodeBean>?>(json, object : TypeToken<List<AccNodeBean>>() {}.type), null)
                    } else {
                        eventTracker.fetchNodes(0, retry = 0, force = false)
                    }
                    val list = result.first
                    val error = result.second
                    val sorted = LocationManager.sortNodes(list, true)
                    val isVip = AppProvider.isVip()
                    // non-VIP users only get free nodes
                    val filtered = sorted?.filter { isVip || it.vip == 0 }
                    // The error is checked only after the list is built, so any partial list is
                    // dropped and the catch below reports the failure instead.
                    if (error != null) {
                        throw ApiException(ApiException.defaultCode, error.message, error.detail)
                    }
                    filtered
                } catch (e: ApiException) {
                    if (LogHelper.isDebug()) {
                        LogHelper.e(e.message)
                    }
                    // This runs on an IO thread, so the state change that updates the UI is posted
                    // to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        changeStateFrom(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true, e.code, e.message, e.detail
                        )
                    }
                    return@launch
                }
                // Null or empty, including when a non-VIP user's list had only VIP nodes, ends in
                // Stopped with the default error.
                if (nodes.isNullOrEmpty()) {
                    Handler(Looper.getMainLooper()).post {
                        changeStateFrom(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true, ApiException.defaultCode, ApiException.defaultMessage, ApiException.defaultMessage
                        )
                    }
                    return@launch
                }
                val candidates = ArrayList<AccNodeBean>()
                candidates.addAll(nodes)
                val applied = AtomicBoolean(false)
                // A country match wins outright: one node of that country is applied without
                // pinging anything.
                if (!TextUtils.isEmpty(k)) {
                    val byCountry = nodes.filter { it.country_abbr == k }
                    if (byCountry.isNotEmpty()) {
                        val node = byCountry[AppProvider.randomIndex(byCountry.size)]
                        applyAccNodes(node, nodes)
                        return@launch
                    }
                }
                // Insertion order follows the node list; nodes with no ip are never pinged, and
                // all targets share the same port.
                val targets = LinkedHashSet<PingTarget>()
                for (node in nodes) {
                    val ip = node.ip
                    if (ip != null) {
                        targets.add(PingTarget(ip, 4444))
                    }
                }
                if (targets.size > 0) {
                    val pinger = Pinger(targets.toTypedArray())
                    pinger.setListener(object : Pinger.Listener {
                        override fun onResult(result: PingResult) {
                        }
                    })
                    // Waits here until the ping run finishes, so the results below are read only
                    // after every target has had its chance to answer.
                    pinger.start().join()
                    val best = pinger.results?.getOrNull(0)
                    // A missing result or latency is treated as 1000, the same as a timeout, so
                    // such a run falls through to the random pick below.
                    val latency = best?.latencies?.getOrNull(0) ?: 1000
                    if (latency < 1000) {
                        val matched = nodes.filter { it.ip == best?.target?.host }
                        val node = matched.getOrNull(0)
                        if (node != null) {
                            applied.set(true)
                            applyAccNodes(node, nodes)
                        }
                    } else {
                        if (LogHelper.isDebug()) {
                            LogHelper.d("MainActivity", "V59,2023/10/10,fetchNodeData,all node ping timeout")
                        }
                    }
                }
                // no node could be chosen by ping: fall back to a random candidate
                if (!applied.getAndSet(true)) {
                    TaskRunner.run {
                        applyAccNodes(candidates[AppProvider.randomIndex(candidates.size)], nodes)
                    }
                }
            }
            return false
        }
        if (LogHelper.isDebug()) {
            LogHelper.d("MainActivity", "V57,2023/10/10,checkLocation,job is active join")
        }
        // wait for the running (or a fresh) location lookup, then retry the country match
        CoroutineScope(Dispatchers.IO).launch {
            if (LocationManager.locationJob?.isActive == true) {
                LocationManager.locationJob?.join()
            } else {
                LocationManager.fetchLocation(getSafeContext(), false, false)?.join()
            }
            if (selectNodeByCountry(k)) {
                return@launch
            }
            Handler(Looper.getMainLooper()).post {
                StartupFlags.setLocationId("0")
                startConnect(true, ConnectAction.FIND_BEST)
            }
        }
        return false
    }

    private fun runStartCountdown() {
        startCountdown()
    }

    private fun showFingerHint() {
        // The flag is cleared first, so each pending hint starts the animation only once.
        if (fingerHintPending) {
            fingerHintPending = false
            val view = binding.ivFinger
            view.visibility = View.VISIBLE
            com.google.firebase.l.r2(getSafeContext(), com.google.firebase.l.a_4.M1())
            // Moves from 0 to 10 dp and back, 1000 ms each way and repeating forever, so one full
            // bob takes 2 s.
            val animator = ObjectAnimator.ofFloat(
                binding.ivFinger, "translationY",
                0.0f, DisplayUtils.dp2px(10, AppProvider.getContext())
            )
            animator.duration = 1000L
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            animator.start()
        }
    }

    private fun loadAppOpenAd() {
        AdManager.get(AdPlacement.AD_I_APP_OPEN).load()
    }

    private fun onAgreeClicked(dialog: Dialog?, view: View) {
        if (dialog != null) {
            dialog.dismiss()
        }
        // Agreement is recorded before the node list refresh starts.
        agreedToTerms.set(true)
        com.google.firebase.l.r2(getSafeContext(), com.google.firebase.l.a_4.q0())
        refreshNodeList()
    }
}
