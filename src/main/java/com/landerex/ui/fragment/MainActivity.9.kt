package com.landerex.ui.fragment

import android.animation.ObjectAnimator
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.android.material.snackbar.Snackbar
import com.landerex.App
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.databinding.DialogVpnTipsBinding
import com.calsatra.android.databinding.MainBinding
import com.calsatra.android.navigation.Navigator
import com.calsatra.android.util.AdEventKeys
import com.calsatra.android.util.ViewEffects
import com.calsatra.android.core.LogHelper
import com.calsatra.android.core.RemoteConfig
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.adresult.AdStatus
import com.calsatra.android.scheduler.TaskScheduler
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.model.AdPlacement
import com.calsatra.android.model.BackPressListener
import com.calsatra.android.model.ConnectionState
import com.calsatra.android.model.ViewCallback
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.prefs.PrefsStore
import com.calsatra.android.ad.AdManager
import com.calsatra.android.logging.Logger
import com.calsatra.android.tracking.EventTracker
import com.calsatra.android.dialog.DialogManager
import com.calsatra.android.startup.StartupFlags

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : Fragment(), Toolbar.f, ShadowsocksConnection.a, BoostListener, ViewCallback, BackPressListener, StartupListener {
    val application: Application = AppProvider.getApplication()
    private var triggeredPermissionPage: Boolean = false
    private val agreedToTerms: AtomicBoolean = AtomicBoolean(false)
    var handler: Handler? = null
    private var animator: ObjectAnimator? = null

    lateinit var binding: MainBinding

    lateinit var viewModel: MainViewModel

    private val layoutId: Int
    private val connection: ShadowsocksConnection
    var serviceState: BaseService.d = BaseService.d.Idle
    var autoConnect: Boolean = false
    private var autoConnectPending: Boolean = false
    lateinit var data: String
    var pendingAction2: ConnectAction? = null

    private var connectedAction: ConnectAction? = null
    val isConnected: Boolean
        get() = autoConnectPending
    private val retryCount2: AtomicInteger = AtomicInteger(0)

    private val pendingRequests: AtomicInteger = AtomicInteger(0)
    private val retryCount: AtomicInteger = AtomicInteger(0)

    private var connectionState: ConnectionState = ConnectionState.IDLE

    val safeContext: Context
        get() = this.context ?: AppProvider.getApplication()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        this.viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        (this.application as? App)?.setViewModelRef(WeakReference(this.viewModel))
    }

    private fun showProGuide() {
        binding.snackbar.setTag(R.id.tag_highlight, true)
        binding.layoutHomePro.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuidePro.setVisibility(View.VISIBLE)
        binding.hclHomeForceGuidePro.setMaskTopView(true)
        binding.hclHomeForceGuidePro.setOnClickListener { view ->
            // Hide the guide shortly after the click and remember it was shown
            view.postDelayed({
                binding.snackbar.setTag(R.id.tag_highlight, false)
                binding.hclHomeForceGuidePro.setVisibility(View.GONE)
                binding.ivHomeForceGuide1.clearAnimation()
                PrefsStore.getInstance().putBoolean("B_HAS_SHOW_PRO_START_GUIDE", true)
            }, 300L)
            startPageWithGuide(true)
        }
        binding.tvProGuide.setSelected(true)
        ViewEffects.startAnimation(binding.ivHomeForceGuide1)
        com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.b2())
    }


    private fun loadRewardAd() {
        // The early return on a detached fragment means the !! below cannot throw.
        var activity2: FragmentActivity? = this.activity ?: return
        AdManager.get(AdPlacement.AD_R_BOOST_SPEED).show(activity2!!, true) { result ->
            val status = result?.first
            // These four statuses mean no ad was shown; every other status is handled in this
            // branch, but only AD_REWARDED grants anything.
            if (status != AdStatus.AD_LOAD_FAILED && status != AdStatus.NO_CACHE
                && status != AdStatus.ACTIVITY_NOT_LEGAL && status != AdStatus.AD_NOT_ENABLE
            ) {
                if (status == AdStatus.AD_REWARDED) {
                    if (RemoteConfig.isRewardTopUpEnabled()) {
                        // If the controller is missing, the comparison is null == 0L, which is
                        // false, so the flow falls through to the regular grant.
                        val noRewardLeft = (AppProvider.getApplication() as? App)?.getBoostController()
                            ?.getDataUsage()?.value?.getRemaining() == 0L
                        if (noRewardLeft) {
                            (AppProvider.getApplication() as? App)?.getBoostController()?.grantReward(0L, 0L, 3)
                            TaskScheduler.runOnMainDelayed({ onRewardGranted() }, 300L)
                            // Returning here skips the regular grant below, so a single reward
                            // never grants twice.
                            return@show
                        }
                    }
                    (AppProvider.getApplication() as? App)?.getBoostController()?.grantReward(source = 1)
                }
            } else {
                if (LogHelper.isLoggable()) {
                    LogHelper.log(
                        "MainActivity",
                        "v33,2023/7/29,onBoostSpeedClick,\u8865\u5145\u540e\u53f0\u63d0\u524d\u4e0b\u53d1\u65e0\u5e7f\u544a\u5956\u52b1\u65f6\u957f"
                    )
                }
                // The status is recorded only for AD_NOT_ENABLE, not for the other failure
                // statuses.
                if (status == AdStatus.AD_NOT_ENABLE) {
                    EventTracker.setAdEnabled(safeContext, false)
                }
            }
        }
    }

    private fun startPageWithGuide(showGuide: Boolean) {
        com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.Z())
        // Request code 2 is matched in onActivityResult to read the "disconnect", "connect" and
        // guide extras.
        startActivityForResult(Intent(getActivity(), Navigator.getProActivityClass()).putExtra("extra_b_show_guide", showGuide), 2)
    }

    fun <T : View> findView(id: Int): T? {
        return this.rootView.findViewById(id)
    }

    fun makeSnackbar(text: CharSequence): Snackbar {
        // A duration of 0 is Snackbar.LENGTH_LONG.
        return Snackbar.make(this.binding.snackbar, text, 0)
    }

    fun onUserTouch(event: MotionEvent): Boolean {
        binding.snackbar.post { onHighlightDismissed(this) }
        if (binding.ivFinger.getVisibility() == View.VISIBLE) {
            binding.ivFinger.clearAnimation()
            com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.R0())
            binding.ivFinger.setVisibility(View.GONE)
        }
        if (binding.layoutTouchTips.getVisibility() == View.VISIBLE) {
            binding.layoutTouchTips.setVisibility(View.GONE)
        }
        StartupFlags.setUserTouched(true)
        // Returning false leaves the touch unconsumed, so normal handling still happens.
        return false
    }

    override fun a() {
        this.changeState(BaseService.d.Idle)
    }

    override fun e() {
        connection.f(this.safeContext)
        connection.e(this.safeContext, this)
    }

    override fun onKeyChanged(key: String) {
        // A change to any ad key re-runs onReconnectWithActivity after 500 ms on the main thread.
        if (key == AdEventKeys.adConfigKey() || key == AdEventKeys.adSwitchKey() || key == AdEventKeys.adUnitKey()) {
            TaskScheduler.runOnMainDelayed({ onReconnectWithActivity(this@MainActivity) }, 500)
        } else if (key == "ad_sdk_init_success") {
            TaskScheduler.runOnMain { initAds(this) }
        }
    }

    override fun onStateChanged(refer: ConnectionState) {
        connectionState = refer
        // Any state change resets retryCount2, so hasPendingRefresh is false until it is set to 1
        // again.
        retryCount2.set(0)
    }

    override fun getIdentifier(): String {
        return BaseService.a.MainPage.name
    }

    override fun hasTriggerPermissionPage(): Boolean {
        // This is read-and-reset: a true value is reported once, and the next call returns false
        // until the flag is set again.
        val hasTriggerPermissionPage = triggeredPermissionPage
        triggeredPermissionPage = false
        if (LogHelper.isLoggable()) {
            LogHelper.log("MainActivity", "v26,1,2023/7/4,hasTriggerPermissionPage,it:${hasTriggerPermissionPage}")
        }
        return hasTriggerPermissionPage
    }

    override fun hasPendingRefresh(): Boolean {
        return this.retryCount2.get() == 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Request code 2 is the one startPageWithGuide uses, and -1 is Activity.RESULT_OK.
            requestCode == 2 && resultCode == -1 -> {
                if (data?.getBooleanExtra("disconnect", false) == true) {
                    if (serviceState.b()) {
                        com.github.shadowsocks.a.a_4.A()
                    }
                } else if (data?.getBooleanExtra("connect", false) == true) {
                    // While serviceState.b() holds, the SELECT action is not started now; it is
                    // parked in autoConnect and pendingAction2 after calling A().
                    if (serviceState.b()) {
                        com.github.shadowsocks.a.a_4.A()
                        autoConnect = true
                        pendingAction2 = ConnectAction.SELECT
                    } else {
                        startWithAction(action = ConnectAction.SELECT)
                    }

                } else if (data != null && data.getBooleanExtra("extra_b_show_guide", false)) {
                    showForceGuide()
                }
            }
            requestCode == 4 -> {
                com.google.firebase.l.q2(
                    safeContext,
                    com.google.firebase.l.a_4.k1(),
                    com.google.firebase.l.a_4.L(AppProvider.getServiceConfig().value)
                )
            }
            // The order of these branches matters: every request code other than 1 is handed to
            // super here (including code 2 when the result is not OK), so the two branches below
            // only ever see the VPN permission result.
            requestCode != 1 -> super.onActivityResult(requestCode, resultCode, data)
            // VPN permission request
            resultCode == -1 -> {
                // The retry count is copied into pendingRequests only when it is exactly 1.
                if (retryCount.get() == 1) {
                    pendingRequests.set(retryCount.get())
                }
                com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.J1())
                startConnection()
            }
            else -> {
                com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.I1())
                if (RemoteConfig.isVpnTipsDialogEnabled()) {
                    // getAndSet clears the flag either way, so an earlier agreement covers just
                    // one denial; the next denial shows the tips dialog again.
                    if (!agreedToTerms.getAndSet(false)) {
                        com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.Z1())
                        val dialogPair = activity?.let {
                            DialogManager.showBindingDialog(it, R.layout.dialog_vpn_dialog_tips)
                        }
                        val dialogBinding: DialogVpnTipsBinding? = dialogPair?.second as? DialogVpnTipsBinding
                        val alertDialog: Dialog? = dialogPair?.first
                        // The dialog cannot be dismissed by back or an outside tap, so tvConfirm
                        // is the only handled way out of it.
                        alertDialog?.setCancelable(false)
                        alertDialog?.setCanceledOnTouchOutside(false)
                        dialogBinding?.tvConfirm?.setOnClickListener {
                            onAgreeClicked(alertDialog, this, it)
                        }
                    } else {
                        makeSnackbar(getString(R.string.vpn_permission_denied)).P()
                    }
                } else {
                    makeSnackbar(getString(R.string.vpn_permission_denied)).P()
                }
                // Every denial ends in Stopped with the denial message, whether the dialog or the
                // snackbar was shown.
                changeState(BaseService.d.Stopped, getString(R.string.vpn_permission_denied))
                Logger.log(Log.ERROR, "MainActivity", "Failed to start VpnService from onActivityResult: $data")
            }
        }
    }

    companion object
}
