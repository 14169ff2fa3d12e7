package com.landerex.ui.fragment

import android.animation.ObjectAnimator
import android.app.Application
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.landerex.App
import com.landerex.bean.AccNodeBean
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.ads.AdManager
import com.calsatra.android.ads.AdSlots
import com.calsatra.android.billing.BillingManager
import com.calsatra.android.billing.PurchaseLauncher
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.core.AdPlacement
import com.calsatra.android.core.BackPressListener
import com.calsatra.android.core.ConnectionState
import com.calsatra.android.core.ViewCallback
import com.calsatra.android.core.findAdConfig
import com.calsatra.android.core.showAd
import com.calsatra.android.databinding.DialogFreeConnectionBinding
import com.calsatra.android.databinding.MainInnerBinding
import com.calsatra.android.dialog.DialogManager
import com.calsatra.android.ext.isFastClick
import com.calsatra.android.l0.f0
import com.calsatra.android.node.NodeTracker
import com.calsatra.android.page.ReportPage
import com.calsatra.android.page.ReportPageType
import com.calsatra.android.sku.SkuItem
import com.calsatra.android.startup.StartupFlags
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.stats.ConnectTracker
import com.calsatra.android.task.TaskScheduler
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.util.ConfigUtils
import com.calsatra.android.util.LogHelper
import com.calsatra.android.vip.VipActivity
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger

class MainActivity(private val appMainActivity: AppMainActivity? = null) :Fragment(),Toolbar.OnMenuItemClickListener , ShadowsocksConnection.Callback,
  BoostListener, ViewCallback, BackPressListener, StartupListener {




  private val layoutId: Int = R.layout.activity_user_main
  private val connection: ShadowsocksConnection = ShadowsocksConnection(false)

  private var appPackage: String? = null
  lateinit var source: String

  private var connectAction: ConnectAction? = null
  private var reconnecting: Boolean = false
  private var lastStartAction: ConnectAction? = null
  private var cardView: View? = null
  private var innerBinding: MainInnerBinding? = null
  private lateinit var mRootView: View
  private var animator: ObjectAnimator? = null
  private val retryCount2: AtomicInteger = AtomicInteger(0)
  private var serviceState: BaseService.State = BaseService.State.Idle
  private val application: Application = AppProvider.app
  private var browserPackage: String = "com.android.chrome"
  private var connectionState: ConnectionState = ConnectionState.IDLE
  private var animationEnabled = false
  private val pendingRequests = AtomicInteger(0)
  private val retryCount = AtomicInteger(0)
  private var fingerHintPending = false
  private var clickedDisconnect = false
  private var countDownTimer2: CountDownTimer? = null
  private var mode = 1
  private var autoConnectPending = false

  companion object

  private fun requireRootView(): View {
    return mRootView
  }

  private fun onConnectClick(view: View) {
    AppProvider.fabClicked = true
    innerBinding?.maskView?.visibility = View.VISIBLE
    // The FAB-clicked flag and the mask are set before this fast-click check, so a debounced tap
    // still leaves both changed.
    if (binding.fab.isFastClick()) {
      return
    }
    toggleConnection(trigger = ConnectAction.CLICK)
  }

  private fun applyWindowInsets(view: View, insets: f0): f0 {
    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
    view.layoutParams = layoutParams
    return insets
  }

  private fun refreshVipUi() {
    // A detached fragment has no context, and getString and binding would fail.
    if (context == null) {
      return
    }
    binding.toolbar.menu?.findItem(R.id.menu_vip)?.isVisible = !AppProvider.isVip
    refreshHeader()
    refreshSpeedMode()
    refreshBanner()
    // VIP state is applied on the main thread. Free state waits 500 ms.
    if (AppProvider.isVip) {
      TaskScheduler.runOnMain { applyVipState() }
    } else {
      TaskScheduler.runDelayed({ applyFreeState() }, 500L)
    }
    refreshConnectState()
  }

  private fun toggleConnection(autoSelect: Boolean = false, trigger: ConnectAction, host: String? = null) {
    // Runs only on the first connect tap of the process. clickedDisconnect is set only when that
    // first tap is a CLICK and first-click handling is enabled.
    if (AppProvider.connectClicked != true) {
      AppProvider.connectClicked = true
      if (ConfigUtils.isFirstClickEnabled() && trigger == ConnectAction.CLICK) {
        clickedDisconnect = true
      }
    }
    if (trigger.isUserTriggered()) {
      lastStartAction = trigger
    }
    // When connected, a CLICK asks for confirmation before stopping. Any other trigger stops the
    // service at once.
    if (serviceState == BaseService.State.Connected) {
      if (trigger == ConnectAction.CLICK) {
        val onConfirm = Runnable {
          userDisconnected = true
          // Cancelling the old task first keeps a single ad timer pending. The new one fires 2000
          // ms after the confirmed disconnect.
          adTimerTask?.cancel()
          val task = AdTimerTask(this@MainActivity)
          Timer().schedule(task, 2000L)
          adTimerTask = task
          Core.stopService()
          val node = StartupFlags.getSelectedNode()
          // The flag is true when no node is selected or the node was picked as best.
          ConnectTracker.onDisconnectConfirmed(this.getSafeContext(), !(node != null && !node.selectBest))
          val decor: View? = this.activity?.window?.decorView
          val isVisible = decor != null && decor.visibility == View.VISIBLE
          if (LogHelper.isEnabled()) {
            LogHelper.d("MainActivity", "V55,,1,2023/7/4,toggle,activityVisible:$isVisible")
          }
          // The report page and the disconnect ad open only while the window's decor view is
          // visible.
          if (isVisible) {
            ReportPage
              .create(ReportPageType.ConnectReportPageDisconnect)
              .open(this.getSafeContext(), true, true)
            val safeActivity = this.activity
            if (safeActivity != null) {
              AdManager
                .getAd(AdPlacement.AD_DISCONNECT_VPN)
                .show(safeActivity, true, AdDismissCallback(this, safeActivity))
            }
          }
        }

        DialogManager
          .showConfirmDialog(
            getSafeContext(), getString(R.string.hint), getString(
              R.string.account_are_you_sure_to_disconnect_v17
            ), onConfirm, getString(R.string.cancel_os), getString(R.string.yes_os), false, null,
            true, true
          )
      } else {
        Core.stopService()
      }
    } else {
      val vip: Int = StartupFlags.getSelectedNode()?.vip ?: 0
      // VIP-only nodes send a non-VIP user to the VIP page, and no connection starts.
      if (vip > 0 && !AppProvider.isVip) {
        startActivity(
          VipActivity.createIntent(getSafeContext())
            .putExtra("extra_s_vip_root", "home_click_connect")
        )
        return
      }
      // A pending request is counted only for CLICK, NAVIGATION and SELECT. startCountdown skips
      // the countdown while this is 0.
      pendingRequests.set(0)
      if (trigger == ConnectAction.CLICK || trigger == ConnectAction.NAVIGATION || trigger == ConnectAction.SELECT) {
        pendingRequests.set(1)
        val node = StartupFlags.getSelectedNode()
        ConnectTracker.onConnectClick(
          getSafeContext(),
          !(node != null && !node.selectBest)
        )
      }
      if (trigger.isUserTriggered()) {
        ConnectTracker.onConnectStart(
          getSafeContext(),
          animationEnabled,
          StartupFlags.getSelectedNode()?.selectBest == true,
          trigger.reportName()
        )
      }
      // This is updated after onConnectStart, so that report carries the value from the previous
      // attempt.
      animationEnabled = autoSelect || StartupFlags.getSelectedNode() == null
      val action: Runnable = Runnable {
        // Post-connect steps run only for a valid host.
        if (isHostValid(host)) {
          runPostConnect()
        }
      }
      if (trigger.isUserTriggered()) {
        val vip2: Int = StartupFlags.getSelectedNode()?.vip ?: 0
        if (vip2 == 0) {
          // Shown on every connect, or only from the second time on
          val showDialog = if (ConfigUtils.isFreeDialogAlways()) {
            true
          } else if (ConfigUtils.isFreeDialogOnRepeat()) {
            val triggeredBefore = AppProvider.freeDialogTriggered == true
            // Records the first trigger, so that call returns false and later ones return true.
            AppProvider.freeDialogTriggered = true
            triggeredBefore
          } else {
            false
          }
          if (showDialog) {
            val pair = activity?.let {
              DialogManager.createDialog(it, R.layout.dialog_free_connection)
            }
            // The cast gives null for another binding type. The calls below then do nothing.
            val dialogBinding = pair?.second as? DialogFreeConnectionBinding
            val dialog = pair?.first
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)

            dialogBinding?.tvContinue?.setOnClickListener {
              dialog?.dismiss()
              action.run() // 执行 Action
            }
            dialogBinding?.tvUpgrade?.setOnClickListener {
              dialog?.dismiss()
              val context = getSafeContext()
              com.google.firebase.l.r2(context, com.google.firebase.l.a_4.A0(), null, 4, null)
              if (BillingManager.isReady()) {
                activity?.let {
                  PurchaseLauncher.launch(
                    it,
                    BillingManager.get().skuLiveData.value as SkuItem?,
                    "dl_click"
                  )
                }
              } else {
                startActivity(
                  activity?.let {
                    VipActivity.createIntent(it)
                      .putExtra("extra_s_vip_root", "dl_click")
                  }
                )
              }
            }
            // Returning here leaves connecting to the Continue button. Upgrade dismisses the
            // dialog without connecting.
            return
          }
        }
      }
      action.run()
    }
  }
  /**
   * Minutes are not capped at two digits. 125 gives "02m05s" and 6000 gives "100m00s".
   */
  private fun formatTime(seconds: Long): String {
    // A negative value means time has run out. It shows the upgrade prompt and reads "00m00s".
    if (seconds < 0) {
      showUpgradePrompt()
      return "00m00s"
    }
    val secondsPerMinute = 60
    val minutes = seconds / secondsPerMinute
    val remainder = seconds % secondsPerMinute
    return String.format("%02dm%02ds", minutes, remainder)
  }

  /**
   * Null when the fragment was built without an AppMainActivity.
   */
  private val activityValue: Int?
    get() = appMainActivity?.getCurrentTab()

  private fun selectBestNode(bestNode: AccNodeBean, filteredNodes: List<AccNodeBean>) {
    NodeTracker.onSelect(bestNode, 0, filteredNodes.indexOf(bestNode))
    // Marking the node as best makes later reports treat it like an automatic choice.
    bestNode.selectBest = true
    StartupFlags.setSelectedNode(bestNode)
    // Posting defers the connect to a later main-thread message. autoSelect=true makes
    // animationEnabled true.
    Handler(Looper.getMainLooper()).post {
      StartupFlags.setSelectedId("0")
      toggleConnection(true, ConnectAction.FIND_BEST)
    }
  }

  private fun startCountdown() {
    val l: Long =
      findAdConfig(AdSlots.countdownSlot())?.loadTimeout ?: 0L
    // There is no countdown without a pending click request, with one or no available nodes, or
    // without a positive ad load timeout. The node list is refreshed instead.
    if (pendingRequests.get() <= 0 || StartupFlags.getAvailableCount(getSafeContext()) <= 1 || l <= 0) {
      refreshNodeList()
      return
    }
    // Marks that a countdown is in progress before the timer starts.
    retryCount.set(1)
    val countdownTimer = CountdownTimer(
      l,
      this
    )
    countDownTimer2 = countdownTimer
    countdownTimer.start()
    activity?.let {
      AdManager.getSlotAd(AdSlots.countdownSlot()).showAd(it, true)
    }
  }

  private fun showUpgradePrompt() {
    // When the feature is off, the speed views keep their current state.
    if (!ConfigUtils.isHighSpeedUpgradeEnabled()) {
      return
    }
    hideUpgradeCard()
    binding.tvHighSpeedTip.text = getString(R.string.upgrade_to_high_speed_mode)
    binding.tvHighSpeedTip.setSelected(true)
    val app = AppProvider.app as? App
    binding.cardHighSpeedButton.visibility =
      if (app?.userRepository?.userInfo?.value == null) View.GONE else View.VISIBLE
    binding.llHighSpeedMode.visibility = View.GONE
    binding.llSpeed.backgroundTintList =
      ColorStateList.valueOf(com.calsatra.android.a0.a.d(getSafeContext(), R.color.color_FF974A))
    binding.tvSpeedBaseMode.visibility = View.VISIBLE
    // The yellow ring and indicator replace the connected look only while connected. Otherwise
    // only the tint and labels change.
    if (serviceState == BaseService.State.Connected) {
      binding.llSpeed.visibility = View.VISIBLE
      binding.outerRing.setBackgroundResource(R.drawable.outter_ring_yellow)
      binding.stateIndicator.setBackgroundResource(R.drawable.state_connected_yellow)
    }
  }

}
