package com.calsatra.android.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.l
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.admobad.AdStateHolder
import com.calsatra.admobad.AdType
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.ba.AdConfigState
import com.calsatra.android.ba.AdFactory
import com.calsatra.android.c4.BillingManager
import com.calsatra.android.c4.BillingRepository
import com.calsatra.android.ca.DialogAdRegistry
import com.calsatra.android.d3.CrashLogger
import com.calsatra.android.d9.PayCallback
import com.calsatra.android.e9.ActivityMainBinding
import com.calsatra.android.e9.DialogVpnDialogTipsBinding
import com.calsatra.android.h9.FreeTimeState
import com.calsatra.android.h9.UserStatus
import com.calsatra.android.j4.AbTestConfig
import com.calsatra.android.j4.AppLog
import com.calsatra.android.m4.MainHandler
import com.calsatra.android.n9.DialogHelper
import com.calsatra.android.p9.ConfigKeys
import com.calsatra.android.r4.ConnectionListener
import com.calsatra.android.r4.TouchState
import com.calsatra.android.r9.MainViewModel
import com.calsatra.android.ui.BaseActivity
import com.calsatra.osvip.ui.NewPayActivity
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : BaseActivity(), View.OnClickListener, Toolbar.OnMenuItemClickListener, ShadowsocksConnection.a,
    AdEventListener, AdLoadListener, PayCallback, ConnectionListener {
    private var triggeredPermissionPage = false
    private var resumed = false
    private var autoConnect = false
    private var handler: Handler? = null
    lateinit var data: String
    private var isStarted = false
    private var guideShown = false
    private var lastToggleType: ConnectSource? = null
    private lateinit var viewModel: MainViewModel
    lateinit var binding: ActivityMainBinding
    private val guideConfirmed = AtomicBoolean(false)
    private val adCounter = AtomicInteger(0)
    private var connectionState: BaseService.d = BaseService.d.Idle
    private var browserPackage = "com.android.chrome"
    private val connection = ShadowsocksConnection(true)

    companion object {
        fun get(): MainActivity {
            return currentInstance()
        }
    }

    private fun displayAdResult(model: Pair<Dialog?, ViewDataBinding?>) {
        DialogAdRegistry.get(AdConfigState.placement()).show(model, this, AdConfigState.placement())
    }

    private fun requestNotificationPermission(activity: Activity) {
        // The permission is only requested while resumed, and the request time is stored just
        // before asking.
        if (this.resumed) {
            if (AppLog.isEnabled()) {
                AppLog.log("MainActivity", "v33,2023/8/23,onResume,mResumed:" + this.resumed)
            }
            AppContext.setNotificationRequestTime(System.currentTimeMillis())
            ActivityCompat.requestPermissions(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), 4)
        }
    }

    private fun runHomeUiRefresh() {
        refreshHomeUi()
    }

    // Forced requests are throttled: 5 s apart while resumed, 60 s otherwise.
    private fun maybeShowBoostAd(forceShow: Boolean = false) {
        // For example, a forced call 3 s after the last stamp returns early while resumed but 59 s
        // later would still be blocked when not resumed.
        if (forceShow && System.currentTimeMillis() - AdStateHolder.getLastBoostAdTime() < if (resumed) TimeUnit.SECONDS.toMillis(5) else TimeUnit.SECONDS.toMillis(60)) {
            return
        }
        // Only forced requests stamp the time. Unforced preloads never delay a later forced one.
        if (forceShow) {
            AdStateHolder.setLastBoostAdTime(System.currentTimeMillis())
        }
        if (AbTestConfig.isBoostEnabled()) {
            AdFactory.get(AdType.AD_R_BOOST_SPEED).preload()
        }
    }

    private fun updateTrafficText(defaultValue: FreeTimeState?) {
        if (defaultValue != null) {
            binding.tvFreeTime.text = formatDuration(viewModel.remainingTime())
        }
    }

    private fun updateUpgradeCard() {
        // Despite its name, this is the hide condition. The card is hidden when any part holds: an
        // expired VIP with billing not ready or the hide flag on, shouldShowVipUpgrade(), or boost
        // enabled.
        val isVipUser = AppContext.isVipExpired() && (!BillingRepository.isReady() || AppContext.isEnabled("true to hide home renew vip button")) || shouldShowVipUpgrade() || AbTestConfig.isBoostEnabled()
        binding.cardUpgradeToPremium.isVisible = !isVipUser
        // Expired takes priority over trial-used. Users matching neither get the free-trial text.
        binding.tvUpgrade.setText(when {
            AppContext.isVipExpired() -> R.string.renew_you_vip
            AppContext.isTrialUsed() -> R.string.upgrade_to_vip
            else -> R.string.try_vip_free
        })
    }

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }
    fun setPendingConnect(mResumed: Boolean) {
        this.guideShown = mResumed
    }
    fun setPendingPage(type: ConnectSource?) {
        this.lastToggleType = type
    }

    public fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }

    fun getHandler(): Handler? {
        return handler
    }

    fun makeSnackbar(text: CharSequence = "") = Snackbar.make(this.binding.snackbar, text, Snackbar.LENGTH_LONG)

    override fun onAdClosed() {
        // The counter is reset on close and on failure alike.
        this.adCounter.set(0)
    }

    override fun b() {
        dispatchChangeState(BaseService.d.Idle)
    }

    fun isStarted(): Boolean {
        return isStarted
    }

    fun getConnectionState(): BaseService.d {
        return connectionState
    }

    override fun d() {
        connection.f(this)
        connection.e(this, this)
    }

    /**
     * This runs for every touch. onUserTouch is posted, so it runs after this dispatch finishes.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        this.binding.snackbar.post { onUserTouch() }
        // The finger hint is logged and hidden on the first touch. Later touches skip this block.
        if (binding.ivFinger.isVisible) {
            binding.ivFinger.clearAnimation()
            l.b2(this, l.C0())
            binding.ivFinger.isVisible = false
        }
        if (binding.touchTip.visibility == View.VISIBLE) {
            binding.touchTip.visibility = View.GONE
        }
        TouchState.setTouched(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onEvent(key: String) {
        // Account, VIP and time changes refresh after 500 ms. Several keys changing together each
        // post their own refresh.
        if (key == ConfigKeys.userInfoKey() || key == ConfigKeys.vipInfoKey() || key == ConfigKeys.timeInfoKey()) {
            MainHandler.postDelayed({ refreshAccountInfo() }, 500L)
        } else if (key == "ad_sdk_init_success") {
            MainHandler.post { onAdSdkInitialized() }
        }
    }

    override fun onAdFailed() {
        this.adCounter.set(0)
    }

    /**
     * Reading the flag also clears it, so only the first call after a permission page returns
     * true.
     */
    override fun hasTriggerPermissionPage(): Boolean {
        val triggered = triggeredPermissionPage
        triggeredPermissionPage = false
        if (AppLog.isEnabled()) {
            AppLog.log("MainActivity", "v26,1,2023/7/4,hasTriggerPermissionPage,it:$triggered")
        }
        return triggered
    }

    override fun getIdentifier(): String {
        return BaseService.a.MainPage.name
    }

    override fun n(store: androidx.preference.a, key: String?) {
        if (key == "serviceMode") {
            // Same f-then-e sequence as d(), run when serviceMode changes.
            connection.f(this)
            connection.e(this, this)
        } else if (key == "lastNodeId") {
            MainHandler.post { onLastNodeChanged() }
        }
    }

    /**
     * Request code 2 only takes effect with RESULT_OK (-1). With any other result it falls through
     * to super, as do all codes except 1, 2 and 4.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2 && resultCode == -1) {
            if (data?.getBooleanExtra("disconnect", false) == true) {
                if (connectionState.b()) {
                    com.github.shadowsocks.a.y()
                }
            } else if (data?.getBooleanExtra("connect", false) == true) {
                // When already connected, the service is stopped first. The pending flag and the
                // SELECT source are recorded instead of connecting right away.
                if (connectionState.b()) {
                    com.github.shadowsocks.a.y()
                    guideShown = true
                    lastToggleType = ConnectSource.SELECT
                } else {
                    handleConnectClick(source = ConnectSource.SELECT)
                }
            } else if (data?.getBooleanExtra("extra_b_show_guide", false) == true) {
                showGuide()
            }
        } else if (requestCode == 4) {
            l.b2(this, l.V0(), l.v(AppContext.vipStatus().value as UserStatus?))
        } else if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            if (resultCode == -1) {
                // Only a requested mode of 1 is copied into the current mode. Other requested
                // values leave the current mode unchanged.
                if (AdConfigState.requestedMode().get() == 1) {
                    AdConfigState.currentMode().set(AdConfigState.requestedMode().get())
                }
                l.b2(this, l.u1())
                startConnecting()
            } else {
                l.b2(this, l.t1())
                // getAndSet both reads and clears the confirmation. A confirmed denial skips the
                // tips dialog once, and the next denial shows it again.
                if (AbTestConfig.isVpnTipsEnabled() && !guideConfirmed.getAndSet(false)) {
                    l.b2(this, l.K1())
                    val model: Pair<Dialog?, ViewDataBinding?> = DialogHelper.createDialog(this, R.layout.dialog_vpn_dialog_tips)
                    val tips = model.second as? DialogVpnDialogTipsBinding
                    val dialog = model.first
                    dialog?.setCancelable(false)
                    dialog?.setCanceledOnTouchOutside(false)
                    tips?.tvOk?.setOnClickListener { view -> onVpnTipsConfirmClick(dialog, view) }
                } else {
                    val snackbar = makeSnackbar()
                    snackbar.e0(R.string.vpn_permission_denied)
                    snackbar.P()
                }
                // Both denial paths end in the Stopped state with the denial message.
                dispatchChangeState(BaseService.d.Stopped, getString(R.string.vpn_permission_denied))
                CrashLogger.log(6, "MainActivity", "Failed to start VpnService from onActivityResult: $data")
            }
        }
    }

    override fun onBackPressed() {
        // While either force-guide view is visible, back moves the task to the background instead
        // of closing the drawer or finishing.
        if (!binding.hclHomeForceGuidePro.isVisible && !binding.hclHomeForceGuide2Pro.isVisible) {
            // 8388611 is Gravity.START
            if (binding.drawer.A(8388611)) {
                // An open start drawer is closed first. Only a second back press reaches super.
                binding.drawer.f()
            } else {
                super.onBackPressed()
            }
            return
        }
        moveTaskToBack(true)
    }

    override fun onClick(v: View?) {
        // The drawer closes on every click, including ids not listed below.
        binding.drawer.f()
        when (v?.id) {
            R.id.filter -> startActivity(Intent(this, FilterActivity::class.java))
            R.id.textViewWebFilter -> startActivity(Intent(this, BlockedOnlyActivity::class.java))
            R.id.menu_get_vip -> {
                // An expired VIP renews in-app only when billing is ready, otherwise the renew
                // page opens. Non-expired users go to the pay screen.
                if (AppContext.isVipExpired()) {
                    if (BillingRepository.isReady()) {
                        l.b2(this, l.U())
                        BillingManager.launchPurchase(this, BillingRepository.renewProduct().productId(), "menu_renew")
                    } else {
                        openRenewPage()
                    }
                } else {
                    l.b2(this, l.T())
                    startActivity(NewPayActivity.newIntent(this).putExtra("extra_s_vip_root", "get_vip"))
                }
            }
            R.id.settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.account_info -> startActivity(Intent(this, AccountInfoActivity::class.java))
            R.id.textViewShare -> startActivity(Intent.createChooser(viewModel.shareIntent(this), getString(R.string.settings_share_os)))
            R.id.feedback_and_support -> startActivity(Intent(this, FeedbackAndSupportActivity::class.java))
        }
    }
}
