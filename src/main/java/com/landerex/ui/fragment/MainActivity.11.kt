package com.landerex.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.RemoteException
import android.text.TextUtils
import android.text.format.Formatter
import android.view.MenuItem
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.bus.ServiceInfoBus
import com.calsatra.android.config.ConfigCache
import com.calsatra.android.event.EventTracker
import com.calsatra.android.loader.ConfigLoader
import com.calsatra.android.loader.DataLoader
import com.calsatra.android.loader.ResourceLoader
import com.calsatra.android.model.ServiceInfo
import com.calsatra.android.sdk.SdkManager
import com.calsatra.android.state.BackPressListener
import com.calsatra.android.state.ConnectionState
import com.calsatra.android.state.ViewCallback
import com.calsatra.android.store.StartupFlags
import com.calsatra.android.store.StartupListener
import com.calsatra.android.task.TaskScheduler
import com.calsatra.android.time.TimeUtils
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.util.ActivityChecker
import com.calsatra.android.util.LogHelper
import com.calsatra.android.util.prepareActivity
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.vip.VipPage
import com.calsatra.android.worker.runTask
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : Fragment(), Toolbar.OnMenuItemClickListener, ShadowsocksConnection.a,
    BoostListener, ViewCallback, BackPressListener, StartupListener {
    @Keep
    private var frame: Float = 0f

    @Keep
    fun setFrame(frame: Float) {
        this.frame = frame
        updateRotationAndProgress(frame)
    }

    private var resumed = false

    private var cardView: View? = null
    private var handler: Handler? = null
    private var connectionState: ConnectionState = ConnectionState.IDLE
    /**
     * Each pushed state resets retryCount2 to zero, so its count only covers the current state.
     */
    override fun updateConnectionState(refer: ConnectionState) {
        connectionState = refer
        retryCount2.set(0)
    }

    /**
     * A serviceMode change runs the connection through f and then e again with this fragment as
     * callback, the same pair used in onDestroy and onViewCreated.
     */
    override fun onStoreChanged(store: androidx.preference.a, key: String?) {
        if (key == "serviceMode") {
            connection.f(safeContext)
            connection.e(safeContext, this)
        } else if (key == "lastNodeId") {
            TaskScheduler.runOnUi { onLastNodeChanged() }
        }
    }

    private var pendingAction: String? = null

    private var connectedAction: ConnectAction? = null

    private var lastUpdateTime: Long = -1
    private val retryCount2 = AtomicInteger(0)
    private val retryCount = AtomicInteger(0)

    private var serviceState: BaseService.d = BaseService.d.Idle

    private var countDownTimer: CountDownTimer? = null

    lateinit var nodeSession: MainViewModel

    // Initialized together with the rest of the instance state.
    private val requestCode: Int
    private val connection: ShadowsocksConnection
    private val logListener: (ServiceInfo) -> Unit

    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        if (LogHelper.isEnabled()) {
            LogHelper.log("MainActivity", "v26,1,onResume->")
        }

        // Config is loaded only when nothing is cached; the domain only when the cached one is
        // null or empty.
        if (ConfigCache.read(safeContext) == null) {
            nodeSession.loadConfig()
        }

        if (TextUtils.isEmpty(getCacheDomain())) {
            nodeSession.loadDomain()
        }

        TaskScheduler.runInBackground {
            updateSettings()
        }
        EventTracker.track(safeContext, false)
        updateVipMenu()

        refreshMainViews()

        activity?.let { ActivityChecker.check(it) }

        activity?.let { prepareActivity(it) }

        this.checkConnectTips()
        activity?.let {
            SdkManager.getInstance().attach(it) { }
        }
        logMessage("回到主界面")
        loadAds()
        setFromBackground()
        refreshState()
        ConfigLoader().load(safeContext, false)
        ResourceLoader().load(safeContext, refresh = false)
        DataLoader.load(safeContext)
        showGiftFragment()
        activity?.let { requestNotificationPermission(it) }
        ServiceInfoBus.subscribe(logListener)
        // Consent is handled only when initialized is exactly true; null or false skip it.
        if (SdkManager.getInstance().initialized.value == true) {
            handleConsentInfo("onResume")
        }
        updateHighSpeedMode()
    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        // state is an ordinal into BaseService.d.values(); a value outside that range throws.
        updateServiceState(BaseService.d.values()[state], msg)
    }

    override fun trafficUpdated(profileId: Long, stats: com.github.shadowsocks.aidl.e) {
        if (LogHelper.isEnabled()) {
            LogHelper.log("trafficUpdated, " + stats.f() + "," + stats.d())
        }
        binding.uploadSpeedText.text = getString(R.string.speed, Formatter.formatFileSize(safeContext, stats.f()))
        binding.downloadSpeedText.text = getString(R.string.speed, Formatter.formatFileSize(safeContext, stats.d()))
        StartupFlags.updateTraffic(stats.i() + stats.e())
    }

    /**
     * If reading the remote state throws RemoteException, the view falls back to Idle.
     */
    override fun v(service: IShadowsocksService) {
        val state = try {
            BaseService.d.values()[service.state]
        } catch (e: RemoteException) {
            BaseService.d.Idle
        }
        updateServiceState(state)
    }

    override fun trafficPersisted(profileId: Long) = Unit

    private var mode = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows Idle without animation before the connection is set up, so the view has a state
        // before the service reports one.
        updateServiceState(BaseService.d.Idle, animate = false)
        connection.e(safeContext, this)
        run {
            StartupFlags.changeNotifier.register(this)
            AppProvider.addListener(this)

            val intent = activity?.intent
            if (intent != null) {
                val eventName = intent.getStringExtra("eventName")
                if (eventName != null && eventName.isNotEmpty())
                    com.google.firebase.l.r2(safeContext, eventName)
            }
            // "!= true" treats both null and false as not saving the last server.
            if (StartupFlags.saveLastServer != true && serviceState == BaseService.d.Connected) {
                if (LogHelper.isEnabled()) {
                    LogHelper.log("onCreate ,set selectBest true , saveLastServer is not true")
                }
                StartupFlags.selectedNode?.selectBest = true
            }
        }

        val sharedPreferences = safeContext.getSharedPreferences(safeContext.packageName, Context.MODE_PRIVATE)

        sharedPreferences.edit()
            .putBoolean("guide_viewed", true)
            .apply()

        val initialMillis =
            TimeUtils.offsetDays(System.currentTimeMillis(), 1).time - System.currentTimeMillis()
        val interval = (60 * 1000).toLong()

        // Any earlier timer is cancelled first, so a recreated view never leaves two running.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(initialMillis, interval) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }

        countDownTimer?.start()
        var defaultSite = false

        // getAndSet(false) clears the flag as it reads it, so a pending disconnect is handled
        // once; defaultSite then blocks the auto-connect below.
        StartupFlags.pendingDisconnect.getAndSet(false).takeIf { it }?.let {
            if (StartupFlags.disconnectPolicy.canDisconnect()) {
                if (LogHelper.isEnabled()) {
                    LogHelper.log("onCreate ,pending disconnect,pendingDisconnect is true and can disconnect ")
                }
                com.github.shadowsocks.a.A()
            }
            defaultSite = true
        }

        // The flag is cleared before posting, so the delayed auto-connect runs once, 500 ms later.
        if (StartupFlags.autoConnectAfterReturn == true && !defaultSite) {
            StartupFlags.autoConnectAfterReturn = false
            TaskScheduler.postDelayed({ autoConnectDelayed() }, 500L)
        }
        // LiveData hands its last value to new observers, so the result is reset to null after
        // handling and null is ignored, keeping one result from being handled twice.
        nodeSession.cardResult.observe(viewLifecycleOwner) { result ->
            if (result == null) {
                return@observe
            }
            cardView?.let {
                AppProvider.setCardVisible(false)
                it.visibility = View.GONE
            }
            AppProvider.serviceConfig.value?.setCardHandled(true)
            if (result) {
                onCardConfirmed()
            }
            nodeSession.cardResult.setValue(null)
        }
    }

    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // Called with 500L here and with 0L in onStop.
        connection.h(500L)
    }

    override fun onStop() {
        if (LogHelper.isEnabled()) {
            LogHelper.log("MainActivity", "V51,,V55,,2023/9/25,onStop")
        }
        // Runs before super.onStop().
        connection.h(0L)
        super.onStop()
    }

    private var clickedDisconnect = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Undoes the registrations made in onViewCreated; connection.f runs through runTask, and the
     * handler is cleared and dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        StartupFlags.changeNotifier.unregister(this)
        AppProvider.removeListener(this)
        runTask { connection.f(safeContext) }
        handler?.removeCallbacksAndMessages(null)
        handler = null
        SdkManager.getInstance().release()

        loadAppOpenAd()

        countDownTimer?.cancel()
    }

    private val isReady: Boolean
        get() = false

    override fun onDetach() {
        super.onDetach()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_vip -> {
            // A click that comes too fast still returns true, so the menu event counts as handled.
            if (TimeUtils.isClickTooFast()) {
                true
            } else {

                com.google.firebase.l.r2(safeContext, com.google.firebase.l.P0())

                activity?.let {
                    VipPage.open(it, 4)
                }
                true
            }

        }


        else -> false
    }

    companion object {

        private fun handleAdClick(value: com.calsatra.android.ob.m) {}

        private fun noOp() {}

        @JvmStatic
        fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // The same insets are returned, so they pass on unchanged.
            applyWindowInsets2(v, insets)
            return insets
        }
    }
}
