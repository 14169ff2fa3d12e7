package com.calsatra.android.ui.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.admobad.AdLoaderFactory
import com.calsatra.admobad.AdStateHolder
import com.calsatra.android.App
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.ba.AdConfigState
import com.calsatra.android.ba.AdFactory
import com.calsatra.android.bean.AccNodeBean
import com.calsatra.android.c0.ContextColors
import com.calsatra.android.c4.BillingManager
import com.calsatra.android.c4.BillingRepository
import com.calsatra.android.d9.PayCallback
import com.calsatra.android.e9.DialogNoLeftTimeBinding
import com.calsatra.android.g3.ProxyInfo
import com.calsatra.android.h9.FreeTimeInfo
import com.calsatra.android.j3.VipManager
import com.calsatra.android.j4.AbTestConfig
import com.calsatra.android.j4.ColdLaunchConfig
import com.calsatra.android.j4.ToastUtils
import com.calsatra.android.k3.NodeSelector
import com.calsatra.android.m4.MainHandler
import com.calsatra.android.n9.DialogHelper
import com.calsatra.android.r4.ConnectionListener
import com.calsatra.android.r4.NodeManager
import com.calsatra.android.r9.MainViewModel
import com.calsatra.android.r9.NodeRepository
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.wc.DateHelper
import com.calsatra.osvip.ui.NewPayActivity
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : BaseActivity(),
    View.OnClickListener,
    Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback,
    AdEventListener,
    AdLoadListener,
    PayCallback,
    ConnectionListener {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? = instance
    }

    private var adTimer: CountDownTimer? = null
    private var timerTask: TimerTask? = null
    private var adDialogShown = false
    private var guideView: View? = null
    private var bottomView: View? = null
    private var overlayView: View? = null
    private var animationsEnabled = false
    private var progressAnimator: ObjectAnimator? = null
    lateinit var statusText: String
    private var nodeAutoJump = false
    private var toggleSource: ConnectSource? = null
    private lateinit var viewModel: MainViewModel
    private val count = AtomicInteger(0)
    private var connectionState = BaseService.State.Idle
    private var browserPackage = "com.android.chrome"

    private fun onFreeTimeExpired(expired: Boolean?) {
        if (expired == true) {
            // Resetting to false means each expiry is handled once rather than again on every
            // later observation.
            VipManager.freeTimeExpired.postValue(false)
            // A non-VIP user may not stay on a VIP node once the free time is over
            if (NodeManager.selectedNode?.isVipNode() == true) {
                if (!AppContext.isVip()) {
                    // Stopping is only attempted when the current state allows it. The node is
                    // still marked invalid below either way.
                    if (connectionState.canStop) {
                        ToastUtils.show(AppContext.app, R.string.free_one_expired1)
                        com.github.shadowsocks.a.y()
                    }
                    NodeManager.selectedNode?.invalid = true
                }
            }
            // Nodes are refreshed whether or not the user is VIP, so the list reflects the expired
            // free time.
            NodeRepository.refreshNodes(this, false)
            if (AbTestConfig.showPayOnFreeExpired()) {
                NewPayActivity.start(this)
            }
        }
    }

    private fun dismissAndRun(dialog: Dialog?, runnable: Runnable) {
        // The runnable runs even when the dialog is null.
        dialog?.dismiss()
        runnable.run()
    }

    /** Picks a random usable node of the given country and connects to it. */
    private fun switchToCountry(countryAbbr: String?): Boolean {
        if (!TextUtils.isEmpty(countryAbbr)) {
            if (NodeManager.selectedNode != null) {
                val current = NodeManager.selectedNode
                if (current?.country_abbr != countryAbbr) {
                    val isVip = AppContext.isVip()
                    val nodes = NodeRepository.nodeList
                    if (nodes != null) {
                        // Non-VIP users may only get nodes with vip == 0.
                        val candidates = nodes.filter { (isVip || it.vip == 0) && it.country_abbr == countryAbbr }
                        if (candidates.isNotEmpty()) {
                            // The random index must fall in 0 until candidates.size.
                            val bean = candidates[AppContext.randomInt(candidates.size)]
                            connectBestNode(bean, NodeRepository.nodeList!!)
                            return true
                        }
                        // This runs on the main thread after this method returns, so it sees the
                        // selection already cleared below.
                        Handler(Looper.getMainLooper()).post {
                            changeState(
                                BaseService.State.Stopped,
                                getString(R.string.connection_failed_please_try_again),
                                true,
                                ProxyInfo.nodeName,
                                ProxyInfo.nodeIp,
                                ProxyInfo.nodeIp
                            )
                        }
                        NodeManager.selectedNode = null
                        // Also returns true when nothing matched, because the failure has already
                        // been shown and the selection dropped.
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun onCheckPurchases(check: Boolean?) {
        if (check == true) {
            BillingManager.getInstance().queryPurchases({ _, _ ->
                VipManager.refreshVip(this, true)
            }, null, false)
        }
    }

    private fun onUpgradeClick(dialog: Dialog?) {
        dialog?.dismiss()
        com.google.firebase.l.b2(this, com.google.firebase.l.l0())
        // Without a billing connection the pay screen opens instead, tagged with the same source.
        if (BillingRepository.isConnected()) {
            BillingManager.launchBilling(this, BillingRepository.getInstance().productLiveData.value, "dl_click")
        } else {
            startActivity(NewPayActivity.newIntent(this).putExtra("extra_s_vip_root", "dl_click"))
        }
    }

    private fun connectBestNode(bean: AccNodeBean, list: List<AccNodeBean>) {
        // The bean comes from list, so indexOf finds it rather than returning -1.
        NodeSelector.onNodeSelected(bean, 0, list.indexOf(bean))
        bean.selectBest = true
        NodeManager.selectedNode = bean
        // Posting lets the new selection be in place before connectVpn runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            NodeManager.setSelectType("0")
            connectVpn(true, ConnectSource.FIND_BEST)
        }
    }

    /** Shows the "no time left" dialog when the free time is used up; returns whether it was shown. */
    @SuppressLint("SetTextI18n")
    private fun showNoLeftTimeDialog(): Boolean {
        // In count limit mode, zero free counts shows the dialog at once. Otherwise it needs time
        // limit mode, and elapsed time since boot must exceed the limit.
        if (!AbTestConfig.isCountLimitMode() || viewModel.freeCount != 0) {
            if (!AbTestConfig.isTimeLimitMode()) {
                return false
            }
            // A missing tick interval defaults to 1 so the check can continue. Zero or negative
            // disables the dialog.
            val tickInterval = (AppContext.app as? App)?.stateHolder?.freeTimeState?.value?.tickInterval ?: 1L
            if (tickInterval <= 0L) {
                return false
            }
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val limit = (AppContext.app as? App)?.stateHolder?.freeTimeState?.value?.limit ?: 0L
            // The limit is compared in seconds against milliseconds, e.g. limit 3600 allows the
            // dialog only after 3,600,000 ms since boot. A missing limit of 0 lets any positive
            // uptime pass.
            if (elapsedRealtime <= limit * 1000) {
                return false
            }
        }
        val result = DialogHelper.showBindingDialog(this, R.layout.dialog_has_no_left_time)
        val dialog = result.first
        com.google.firebase.l.b2(this, com.google.firebase.l.B1())
        val dialogBinding = result.second as? DialogNoLeftTimeBinding
        dialogBinding?.ivClose?.setOnClickListener {
            dialog?.dismiss()
        }
        dialogBinding?.flWatchVideo?.setOnClickListener {
            dialog?.dismiss()
            val eventName = com.google.firebase.l.Y()
            // The loaded flag is read once for the event. The branch below reads it again.
            val loaded = if (AdStateHolder.rewardLoaded.value == true) "yes" else "no"
            com.google.firebase.l.b2(this, eventName, mapOf("loaded" to loaded))
            if (AdStateHolder.rewardLoaded.value == true) {
                showRewardAd()
            } else {
                loadRewardAd()
            }
        }
        val tipView = dialogBinding?.tvFreeTimeTip
        if (tipView != null) {
            // Integer division rounds down, e.g. 90 s gives 1 min. A missing value shows 0.
            val minutes = (MainViewModel.freeTimeInfo.value?.rewardSeconds ?: 0L) / 60
            tipView.text = getString(R.string.watch_a_video_to_earn_smins_free_time, minutes)
        }
        dialogBinding?.flBuyVip?.setOnClickListener {
            dialog?.dismiss()
            com.google.firebase.l.b2(this, com.google.firebase.l.J())
            startActivity(NewPayActivity.newIntent(this).putExtra("extra_s_vip_root", "free_time_popup"))
        }
        val rewardStateObserver: (Boolean?) -> Unit = { updateRewardAdViews(dialogBinding) }
        // Two separate observer instances are needed so each can be removed from its own LiveData.
        val loadingObserver = Observer<Boolean?> { rewardStateObserver(it) }
        val loadedObserver = Observer<Boolean?> { rewardStateObserver(it) }
        AdStateHolder.rewardLoading.observe(this, loadingObserver)
        AdStateHolder.rewardLoaded.observe(this, loadedObserver)
        // Observers are bound to the activity's lifecycle, so they must be removed on dismiss to
        // stop updating the closed dialog's views.
        dialog?.setOnDismissListener {
            AdStateHolder.rewardLoaded.removeObserver(loadedObserver)
            AdStateHolder.rewardLoading.removeObserver(loadingObserver)
        }
        return true
    }

    private fun onFreeTimeInfoChanged(info: FreeTimeInfo?) {
        if (info != null) {
            updateFreeTimeUi()
        }
    }

    private fun onVipStateChanged() {
        val item = binding.toolbar.menu?.findItem(R.id.menu_vip)
        item?.isVisible = !AppContext.isVip()
        updateFreeTimeUi()
        updateVipUi()
        updateAdVisibility()
        if (AppContext.isVip()) {
            // VIP users get the home native ad hidden. Others get it shown after a 500 ms delay.
            MainHandler.post {
                AdFactory.getNativeAd(AdConfigState.homeNativeKey)?.hide(binding.flHomeNativeBottomAd)
            }
        } else {
            MainHandler.postDelayed({
                AdFactory.getNativeAd(AdConfigState.homeNativeKey)
                    ?.show(this, binding.flHomeNativeBottomAd) { onHomeNativeAdLoaded(it) }
            }, 500L)
        }
        updateHighSpeedUi()
    }

    /** Shows the connect interstitial if one is configured, otherwise connects right away. */
    private fun showConnectInterstitial() {
        val loadInfo = AdLoaderFactory.findLoadInfo(AdConfigState.interstitialKey)
        val timeout = loadInfo?.loadTimeout ?: 0L
        // The interstitial is used only when the show count is positive and a load timeout is
        // configured. Otherwise the connection starts at once.
        if (AdConfigState.showCount.get() > 0 && timeout > 0L) {
            count.set(1)
            // onFinish connects when the timeout runs out, e.g. 5000 ms, unless the timer is
            // cancelled first. Ticks every second do nothing.
            val timer = object : CountDownTimer(timeout, 1000L) {
                override fun onTick(millisUntilFinished: Long) = Unit

                override fun onFinish() {
                    doConnect()
                }
            }
            adTimer = timer
            timer.start()
            AdFactory.getInterstitialAd(AdConfigState.interstitialKey).show(this, true)
        } else {
            doConnect()
        }
    }

    private fun showUpgradeHighSpeed() {
        if (!AbTestConfig.isHighSpeedEnabled()) {
            return
        }
        resetSpeedViews()
        binding.tvHighSpeed.text = getString(R.string.upgrade_to_high_speed_mode)
        binding.tvHighSpeed.isSelected = true
        binding.cardHighSpeedButton.visibility = View.VISIBLE
        binding.llHighSpeedMode.visibility = View.GONE
        binding.llSpeed.backgroundTintList =
            ColorStateList.valueOf(ContextColors.getColor(this, R.color.color_FF974A))
        binding.tvSpeedBaseMode.visibility = View.VISIBLE
        if (connectionState == BaseService.State.Connected) {
            binding.llSpeed.visibility = View.VISIBLE
            binding.ivOuterRing.setBackgroundResource(R.drawable.outter_ring_yellow)
            binding.ivState.setBackgroundResource(R.drawable.state_connected_yellow)
        }
    }

    private fun showKeepHighSpeed() {
        // Remaining time is refreshed first so the label below shows the current value.
        refreshRemainingTime()
        resetSpeedViews()
        binding.tvHighSpeedTime.text = formatDuration(MainViewModel.remainingTime)
        binding.tvHighSpeed.text = getString(R.string.keep_high_speed_mode)
        binding.tvHighSpeed.isSelected = true
        val currentTimeMillis = System.currentTimeMillis()
        // The high speed entry stays visible for one day after it was started
        if (currentTimeMillis < DateHelper.addDays(AppContext.highSpeedStartTime ?: 0L, 1).time) {
            binding.llHighSpeedMode.visibility = View.VISIBLE
            binding.cardHighSpeedButton.visibility = View.VISIBLE
        } else {
            binding.llHighSpeedMode.visibility = View.GONE
            binding.cardHighSpeedButton.visibility = View.GONE
        }
    }

    private fun hideHighSpeed() {
        restoreSpeedUi()
        binding.cardHighSpeedButton.visibility = View.GONE
        binding.llHighSpeedMode.visibility = View.GONE
        binding.llSpeed.backgroundTintList =
            ColorStateList.valueOf(ContextColors.getColor(this, R.color.color_15CEA9))
        binding.tvSpeedBaseMode.visibility = View.GONE
    }

    private fun onAdConfigReady() {
        // Ads are preloaded before the home ads are set up, with an empty callback.
        AdFactory.preload(AppContext.app) { }
        setupHomeAds()
        updateConnectUi()
        setupNodes()
        setupListeners()
    }

    private fun updateHighSpeedUi() {
        if (!AppContext.isVip() && AbTestConfig.isHighSpeedEnabled()) {
            binding.tvHighSpeedFreeTryTag.visibility =
                if (ColdLaunchConfig.showFreeTryTag()) View.VISIBLE else View.GONE
            if (isHighSpeedMode()) {
                showKeepHighSpeed()
            } else {
                showUpgradeHighSpeed()
            }
        } else {
            hideHighSpeed()
        }
    }

    private fun clearSelectedNode(keepNodes: Boolean) {
        // Stopping only happens when the state allows it and the selected node is not VIP. No
        // selected node counts as vip 0.
        if (connectionState.canStop) {
            val vip = NodeManager.selectedNode?.vip ?: 0
            if (vip < 1) {
                com.github.shadowsocks.a.y()
            }
        }
        NodeManager.selectedNode = null
        // Passing true keeps the current node list instead of reloading it.
        if (!keepNodes) {
            viewModel.reloadNodes()
        }
    }
}
