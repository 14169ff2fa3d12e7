/*
 * Runs the main VPN screen. It binds to the Shadowsocks service through ShadowsocksConnection and
 * turns every reported state into button, label and analytics updates in updateState. A connect
 * request goes from toggleConnection to prepareConnection, which may first ping and pick a node on
 * a worker thread. It then goes to startConnection, to applyAclConfig on a worker thread, to
 * saveNodeConfig, and finally to requestVpnStart back on the main thread, which asks for VPN
 * consent when needed. updateState reads the state field as the previous state and overwrites it
 * last. connectingStartTime, pendingStart and isAutoServer carry facts between these steps, and
 * the companion exposes the live instance and one state listener.
 */
package com.mibelor.naos.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.mibelor.naos.bean.AccNodeBean
import com.mibelor.naos.bean.NodeExtra
import com.mibelor.naos.ui.fragment.NodeListFragment
import com.mibelor.naos.ui.fragment.ToolbarFragment
import com.mibelor.osvip.ui.NewPayActivity
import com.calsatra.android.ui3.BaseActivity
import com.galtenor.kxqp.ui.data.model.ReginBean
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.b
import com.github.shadowsocks.widget.ServiceButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.calsatra.android.R
import com.calsatra.android.analytics.EventLogger
import com.calsatra.android.api.ApiException
import com.calsatra.android.app.AppHolder
import com.calsatra.android.common.DialogBuilder
import com.calsatra.android.tasks.ThreadUtils as ThreadUtil
import com.calsatra.android.device.DeviceUtil
import com.calsatra.android.executor.PingExecutor
import com.calsatra.android.log.CrashLogger
import com.calsatra.android.network.AclManager
import com.calsatra.android.network.Common
import com.calsatra.android.report.ReportUtil
import com.mibelor.naos.ui.repository.NodeInfoRepository
import com.calsatra.android.repository.VipStatusHelper
import com.calsatra.android.repository.VipStatusListener
import com.calsatra.android.resource.ResourceUtil
import com.calsatra.android.storage.EncodeUtil
import com.calsatra.android.storage.NodeExtraCache
import com.calsatra.android.storage.PathUtil
import com.calsatra.android.storage.SpUtil
import com.calsatra.android.util.ActivityTracker
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.util.MainPageManager
import com.zero.support.core.SupportCore
import org.json.JSONObject
import java.util.Locale

class MainActivity : BaseActivity(), ShadowsocksConnection.Callback, VipStatusListener,
    com.github.shadowsocks.preference.d, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Shown when the state becomes Connected and made INVISIBLE on Stopped, so the rate texts only
     * appear while a session is up.
     */
    private var speedLayout: View? = null
    private lateinit var tvSelectLocations: View
    lateinit var drawer: DrawerLayout
    private lateinit var navigation: NavigationView
    private lateinit var layoutBottomVipTips: View

    lateinit var toolbar: Toolbar

    private lateinit var fab: ServiceButton

    lateinit var snackbar: ConstraintLayout
        private set

    private var txRate: TextView? = null
    private var rxRate: TextView? = null

    /**
     * Passed negated as the third argument of Core.startService in requestVpnStart.
     */
    private var bypassEnabled = false

    /**
     * Package handed to Core.startService. saveNodeConfig replaces it with b.j()?.app?.pkg only
     * when that is non-null, so a value set once carries over to later starts that have no
     * package.
     */
    private var selectedPackage = "com.android.chrome"

    /**
     * Filled in saveNodeConfig from ReginBean.outInfo and read by requestVpnStart as the first
     * argument of Core.startService. Being lateinit, it must be assigned by saveNodeConfig before
     * requestVpnStart runs.
     */
    lateinit var data: String
    /**
     * Set by a location result while the service can still stop. The Stopped branch of updateState
     * clears it and posts toggleConnection, so the reconnect happens only after the old session
     * has ended.
     */
    private var pendingStart = false

    /**
     * requestVpnStart passes serviceMode == 0 as the last argument of Core.startService; with the
     * starting value 1 that is false.
     */
    private var serviceMode = 1

    lateinit var config_url_key: String

    /**
     * Used by prepareConnection to fetch the candidate node list when b.j() has no value.
     */
    val connectionHelper = VipStatusHelper(this)

    /**
     * Set when the toolbar VIP item is tapped. From then on, animateVipIcon stops the icon
     * animation instead of starting it.
     */
    private var vipMenuClicked = false
    /**
     * Cached by the first setupMenuItem call so later calls reuse the same header container
     * instead of searching again.
     */
    private var navHeaderView: View? = null
    /**
     * Drawer entry for R.id.menu_get_vip. Its visibility follows b.N() both in setupMenuItem and
     * when the "isGPVip" key changes in r().
     */
    private var vipMenuView: View? = null

    /**
     * Created lazily by whichever of applyAclConfig, refreshNodeCache or loadExtraNodes runs
     * first, each checking isInitialized before building it.
     */
    private lateinit var nodeInfoRepository: NodeInfoRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Published at the start of onCreate and cleared in onDestroy, so getInstance() returns
        // this activity for exactly that span.
        instance = this
        setContentView(R.layout.activity_main_os)

        AppHolder.application = application

        snackbar = findViewById(R.id.snackbar)
        ViewCompat.setOnApplyWindowInsetsListener(snackbar, com.github.shadowsocks.widget.b)

        drawer = findViewById(R.id.drawer)
        navigation = findViewById(R.id.navigation)

        layoutBottomVipTips = findViewById(R.id.layout_bottom_vip_tips)

        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            startActivity(NewPayActivity.createIntent(this))
        }

        // Each call wires one drawer entry. The first call also resolves navHeaderView, so
        // navigation must already be assigned above.
        setupMenuItem(R.id.account_info)
        setupMenuItem(R.id.menu_get_vip)
        setupMenuItem(R.id.textViewWebFilter)
        setupMenuItem(R.id.filter)
        setupMenuItem(R.id.textViewShare)
        setupMenuItem(R.id.settings)
        setupMenuItem(R.id.feedback_and_support)

        toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.icon_navigation_menu)
        toolbar.setNavigationOnClickListener { onNavigationClick() }

        toolbar.title = getString(R.string.app_name)
        toolbar.x(R.menu.menu_home_page)
        toolbar.setOnMenuItemClickListener(this)
        animateVipIcon()

        fab = findViewById(R.id.fab)
        val progressBar: com.google.android.material.progressindicator.CircularProgressIndicator = findViewById(R.id.fabProgress)
        fab.I(progressBar)

        tvSelectLocations = findViewById(R.id.tv_select_locations)
        tvSelectLocations.setOnClickListener { openLocations() }

        txRate = findViewById(R.id.txRate)
        rxRate = findViewById(R.id.rxRate)
        speedLayout = findViewById(R.id.ll_speed)
        SupportCore.init(this.application)
        fab.setOnClickListener {
            onFabClicked()
        }
        ViewCompat.setOnApplyWindowInsetsListener(fab) { view, insets -> applyWindowInsets(view, insets) }
        // Draws the idle UI without animation before the service reports anything. Since state
        // also starts as Idle, this call takes the else branch and only enables the button.
        updateState(BaseService.State.Idle, animate = false)
        // Binding is asynchronous. The real state arrives later through onServiceConnected and
        // stateChanged, which both route into updateState.
        shadowsocksConnection.connect(this, this)
        // Paired with b.G().t(this) in onDestroy.
        b.G().r(this)

        EventLogger.logEvent(this, "vpn_main_page", com.google.firebase.l.a("main_page_time"))

        updateCountryCard()

        MainPageManager.getInstance()?.init(this)

        refreshVipStatus(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        b.G().t(this)
        shadowsocksConnection.disconnect(this)
    }

    /**
     * Builds a LENGTH_LONG Snackbar anchored to the snackbar layout without showing it, so callers
     * can adjust it before displaying it.
     */
    fun makeSnackbar(text: CharSequence = ""): Snackbar {
        val snackbar = Snackbar.make(this.snackbar, text, Snackbar.LENGTH_LONG)
        return snackbar
    }

    /**
     * listenForDeath = true lets onBinderDied fire, and that callback rebinds by disconnecting and
     * connecting again.
     */
    private val shadowsocksConnection = ShadowsocksConnection(listenForDeath = true)
    /**
     * Always holds the state last passed to updateState. Only updateState writes it, and it does
     * so after all of its branches have compared against the old value.
     */
    var state = BaseService.State.Idle
        private set

    /**
     * Applies newState to the button, labels, progress views and analytics, then stores it in
     * state. Every branch treats state as the previous value, so the assignment near the end must
     * stay after the when. For example, Connected arriving while state is still Idle (binding to a
     * service that is already running) is not a new session, so vpn_connected is not logged and
     * Y/V are not called.
     */
    private fun updateState(
        newState: BaseService.State,
        msg: String? = null,
        animate: Boolean = true,
        failedReason: String? = null,
        failedMsg: String? = null,
        failedCode: String? = null
    ) {
        fab.E(newState, state, animate)

        // The VIP tips bar is hidden for every state; only the Connecting branch may show it
        // again, when b.N() is false.
        layoutBottomVipTips.visibility = View.GONE

        val progressBar = findViewById<ProgressBar>(R.id.connectProgressBar)
        val tvIp = findViewById<TextView>(R.id.tv_ip)

        when (newState) {
            BaseService.State.Connecting -> {
                // The Connecting setup runs only on the first Connecting. A repeat, such as when
                // prepareConnection is called a second time after auto-selection, keeps the first
                // timestamp and the animation already running.
                if (state != BaseService.State.Connecting) {
                    LogUtil.info("State.Connecting")
                    fab.isEnabled = false
                    // Start point for the "connectingtime" value logged when the state reaches
                    // Connected or a failed Stopped.
                    connectingStartTime = System.currentTimeMillis()
                    val vProgress = findViewById<ImageView>(R.id.v_progress)
                    vProgress.setBackgroundResource(R.drawable.bg_progress)

                    // Any earlier rotation is cancelled before a new ObjectAnimator is built, so
                    // two animators never turn the same view.
                    animator?.cancel()
                    // One full turn every 1000 ms, repeated without end until the Connected or
                    // Stopped branch cancels it.
                    animator = ObjectAnimator.ofFloat(vProgress, "rotation", 360.0f)
                    animator?.repeatCount = ValueAnimator.INFINITE
                    animator?.duration = 1000
                    animator?.start()

                    findViewById<TextView>(R.id.tv_state_label).setText(R.string.connecting_up)
                    findViewById<TextView>(R.id.tv_state_label).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_state_label).visibility = View.GONE

                    findViewById<TextView>(R.id.tv_status).setText(R.string.finding_the_best_server)

                    val spHelper = b

                    if (!spHelper.N()) {
                        layoutBottomVipTips.visibility = View.VISIBLE
                    } else {
                        layoutBottomVipTips.visibility = View.GONE
                    }

                    // 如果上一个状态是 Stopping 则不上传日志
                    if (state == BaseService.State.Stopping) {
                        LogUtil.log("LogEvent", "connecting event upload skipped ,preState: $state")
                    } else {
                        // Every missing field falls back to "-". vip == 0 is logged as "free", and
                        // any other vip value or a missing object is logged as "VIP". Device
                        // language falls back to the default locale's language.
                        val country = spHelper.j()?.country ?: "-"
                        // 城市为空时，赋值为 '-'
                        val city = spHelper.j()?.city ?: "-"
                        val isFree = spHelper.j()?.vip == 0
                        val typeName = if (isFree) "free" else "VIP"
                        // 应用使用名
                        val application = spHelper.j()?.app?.name ?: "-"
                        val ip = spHelper.j()?.ip ?: "-"
                        val port: Any = spHelper.j()?.port ?: "-"

                        val deviceIp = spHelper.n() ?: "-"
                        val apiIp = spHelper.b() ?: "-"
                        val deviceCountry = spHelper.m() ?: "-"
                        val region = spHelper.d() ?: "-"
                        val regionName = spHelper.c() ?: "-"
                        val deviceLanguage = spHelper.o() ?: Locale.getDefault().language

                        val params = HashMap<String, Any>()
                        params["country"] = country
                        params["city"] = city
                        params["type"] = typeName
                        params["application"] = application
                        params["IP"] = ip
                        params["port"] = port

                        params["device_ip"] = deviceIp
                        params["api_ip"] = apiIp
                        params["device_country"] = deviceCountry
                        params["region"] = region
                        params["region_name"] = regionName
                        params["device_language"] = deviceLanguage

                        // isAutoServer is true when the connect began without a value from b.j(),
                        // meaning prepareConnection picked the node itself.
                        params["isAutoServer"] = if (isAutoServer) "yes" else "no"

                        // 记录当前状态事件
                        EventLogger.logEvent(
                            this,
                            "vpn_conneting",
                            params
                        )
                        spHelper.u()
                    }
                }
            }

            BaseService.State.Connected -> {
                val spHelper = b
                // Only a predecessor other than Idle makes this a new session; that gates Y(0f),
                // V(now) and the vpn_connected event.
                val newSession = state != BaseService.State.Idle
                if (newSession) spHelper.Y(0f)
                LogUtil.info("State.Connected")
                fab.isEnabled = true

                if (newSession) spHelper.V(System.currentTimeMillis())
                animator?.cancel()
                findViewById<TextView>(R.id.tv_state_label).setText(R.string.connected)
                findViewById<TextView>(R.id.tv_state_label).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_state_label).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_state_label).setImageResource(R.drawable.ic_power_on)
                findViewById<View>(R.id.v_progress).setBackgroundResource(R.drawable.state_connected)

                speedLayout?.visibility = View.VISIBLE
                val ip = spHelper.j()?.ip
                tvIp.text = ip
                progressBar.visibility = View.GONE

                findViewById<TextView>(R.id.tv_status)
                    .setText(R.string.connection_successful_tap_to_disconnect)

                val country = spHelper.j()?.country ?: "-"
                // 城市为空时，赋值为 '-'
                val city = spHelper.j()?.city ?: "-"
                val isFree = spHelper.j()?.vip == 0
                val typeName = if (isFree) "free" else "VIP"
                // 应用使用名
                val application = spHelper.j()?.app?.name ?: "-"
                val ip2 = spHelper.j()?.ip ?: "-"
                val port: Any = spHelper.j()?.port ?: "-"

                val deviceIp = spHelper.n() ?: "-"
                val apiIp = spHelper.b() ?: "-"
                val deviceCountry = spHelper.m() ?: "-"
                val region = spHelper.d() ?: "-"
                val regionName = spHelper.c() ?: "-"
                val deviceLanguage = spHelper.o() ?: Locale.getDefault().language

                val params = HashMap<String, Any>()
                params["country"] = country
                params["city"] = city

                params["type"] = typeName
                params["application"] = application
                params["IP"] = ip2
                params["port"] = port

                params["device_ip"] = deviceIp
                params["api_ip"] = apiIp
                params["device_country"] = deviceCountry
                params["region"] = region
                params["region_name"] = regionName
                params["device_language"] = deviceLanguage
                // Example: with Connecting entered at 1000 ms and Connected at 3500 ms, 2500 is
                // logged. The -1 sentinel yields 0 when no Connecting was seen, such as after
                // rebinding.
                params["connectingtime"] =
                    if (connectingStartTime == -1L) 0L else System.currentTimeMillis() - connectingStartTime

                // 记录当前状态事件
                if (newSession) EventLogger.logEvent(this, "vpn_connected", params)
                // 连接成功重置记忆的时间
                connectingStartTime = -1

                // The flag is cleared before stopping, so the next Connected does not stop the
                // service a second time.
                if (needsConnectionRefresh()) {
                    setNeedsConnectionRefresh(false)
                    Core.stopService()
                }

                // onVipStatusChanged defers its work while Connecting by setting this flag. It is
                // handled here, or in Stopped, once the state settles.
                if (vipSwitchNeeded()) {
                    refreshVipStatus()
                }
            }

            BaseService.State.Stopped -> {
                LogUtil.info("State.Stopped")
                fab.isEnabled = true

                animator?.cancel()
                findViewById<ImageView>(R.id.v_progress).setBackgroundResource(R.drawable.progress)

                // 非连接中且消息不含 "failed to" 时视为正常断开，否则视为连接失败
                val normalStop = state != BaseService.State.Connecting &&
                    (msg == null || !msg.lowercase(Locale.ROOT).contains("failed to"))

                if (normalStop) {
                    findViewById<TextView>(R.id.tv_state_label).setText(R.string.connect)
                    findViewById<TextView>(R.id.tv_state_label).visibility = View.GONE
                    findViewById<View>(R.id.v_progress).setBackgroundResource(R.drawable.progress)
                    findViewById<ImageView>(R.id.iv_state_label).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_state_label)
                        .setImageResource(R.drawable.ic_power_off)
                    progressBar.visibility = View.GONE

                    speedLayout?.visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_status).setText(R.string.tap_to_connect)

                    // No vpn_connected_end event is sent when the previous state was Idle, such as
                    // the first report after binding.
                    if (state != BaseService.State.Idle) {
                        val spHelper = b
                        val country = spHelper.j()?.country ?: "-"
                        // 城市为空时，赋值为 '-'
                        val city = spHelper.j()?.city ?: "-"
                        val isFree = spHelper.j()?.vip == 0
                        val typeName = if (isFree) "free" else "VIP"
                        // 应用使用名
                        val application = spHelper.j()?.app?.name ?: "-"
                        val ip = spHelper.j()?.ip ?: "-"
                        val port: Any = spHelper.j()?.port ?: "-"
                        // A stored value of -1 means no start time, which gives a duration of 0.
                        val duration =
                            if (spHelper.i() == -1L) 0L else System.currentTimeMillis() - spHelper.i()

                        val traffic = spHelper.l()

                        // Only the first 36 characters of msg are kept. For example, a
                        // 50-character message is cut to 36, and a null msg becomes "-".
                        val errorReason = msg?.substring(0, msg.length.coerceAtMost(36)) ?: "-"
                        val params = HashMap<String, Any>()
                        params["country"] = country
                        params["city"] = city
                        params["type"] = typeName
                        params["application"] = application
                        params["IP"] = ip
                        params["port"] = port
                        params["msg"] = errorReason
                        params["duration"] = duration
                        params["Dataconsume"] = traffic

                        // 记录当前状态事件
                        EventLogger.logEvent(
                            this,
                            "vpn_connected_end",
                            params
                        )
                    }

                    //连接时间记为-1，初始化情况
                    b.V(-1L)
                } else {
                    findViewById<TextView>(R.id.tv_state_label).setText(R.string.retry)
                    findViewById<TextView>(R.id.tv_state_label).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_state_label).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_state_label)
                        .setImageResource(R.drawable.ic_power_off)
                    findViewById<View>(R.id.v_progress).setBackgroundResource(R.drawable.progress)

                    speedLayout?.visibility = View.INVISIBLE
                    progressBar.visibility = View.GONE

                    // 未给出原因或失败信息时，从 msg 的 ":" 分段中补全
                    val parts = msg?.split(":")
                    val reason = if (TextUtils.isEmpty(failedReason) && parts != null && parts.isNotEmpty()) {
                        parts[0]
                    } else {
                        failedReason
                    }
                    val detail = if (TextUtils.isEmpty(failedMsg) && parts != null && parts.size > 1) {
                        parts[1]
                    } else {
                        failedMsg
                    }

                    findViewById<TextView>(R.id.tv_status)
                        .setText(R.string.connection_failed_please_try_again)

                    val spHelper = b
                    val country = spHelper.j()?.country ?: "-"
                    // 城市为空时，赋值为 '-'
                    val city = spHelper.j()?.city ?: "-"
                    val isFree = spHelper.j()?.vip == 0
                    val typeName = if (isFree) "free" else "VIP"
                    // In this failure event, application carries app.pkg, while the connecting and
                    // connected events send app.name.
                    val application = spHelper.j()?.app?.pkg ?: "-"
                    val ip = spHelper.j()?.ip ?: "-"
                    val port: Any = spHelper.j()?.port ?: "-"

                    val deviceIp = spHelper.n() ?: "-"
                    val apiIp = spHelper.b() ?: "-"
                    val deviceCountry = spHelper.m() ?: "-"
                    val region = spHelper.d() ?: "-"
                    val regionName = spHelper.c() ?: "-"
                    val deviceLanguage = spHelper.o() ?: Locale.getDefault().language

                    val params = HashMap<String, Any>()
                    // 是否走自动连接
                    params["isAutoServer"] = if (isAutoServer) "yes" else "no"
                    params["country"] = country
                    params["city"] = city
                    params["type"] = typeName
                    params["application"] = application
                    params["IP"] = ip
                    params["port"] = port

                    params["device_ip"] = deviceIp
                    params["api_ip"] = apiIp
                    params["device_country"] = deviceCountry
                    params["region"] = region
                    params["region_name"] = regionName
                    params["device_language"] = deviceLanguage
                    params["connectingtime"] =
                        if (connectingStartTime == -1L) 0L else System.currentTimeMillis() - connectingStartTime

                    // 失败具体内容和码值，文本最多取 36 个字符
                    params["msg"] = msg?.substring(0, msg.length.coerceAtMost(36)) ?: "-"
                    params["failed_msg"] = detail?.substring(0, detail.length.coerceAtMost(36)) ?: "-"
                    // toString on a null failedCode produces the text "null" rather than "-".
                    params["failed_code"] = failedCode.toString()
                    params["failed_reason"] = reason?.substring(0, reason.length.coerceAtMost(36)) ?: "-"

                    // 记录当前状态事件
                    EventLogger.logEvent(
                        this,
                        "vpn_connected_failed",
                        params
                    )

                    //连接失败重置记忆的时间
                    connectingStartTime = -1
                }

                // toggleConnection is posted rather than called, so it runs after this updateState
                // has stored Stopped and no longer sees the old state.
                if (pendingStart) {
                    pendingStart = false
                    Handler(Looper.getMainLooper()).post { toggleConnection() }
                }

                if (vipSwitchNeeded()) {
                    refreshVipStatus()
                }
            }

            else -> {
                // Idle and Stopping only re-enable the button and leave labels and animation
                // untouched.
                fab.isEnabled = true
            }
        }

        // The empty string that prepareConnection passes for Connecting shows no snackbar; any
        // non-empty msg is shown through the vpn_error format.
        if (!TextUtils.isEmpty(msg)) {
            val getString = getString(R.string.vpn_error, msg)
            makeSnackbar(getString).O()
        }

        state = newState

        // The node list is redrawn after state is stored, so it can read the new value.
        NodeListFragment.getInstance()?.adapter?.notifyDataSetChanged()

        // The single companion listener is told last, after the UI and state agree.
        stateListener?.invoke(newState)
    }

    private var isAutoServer = false

    /**
     * -1 means no Connecting timestamp is pending. Connected and the failed Stopped branch reset
     * it to -1 after logging.
     */
    private var connectingStartTime = -1L

    private var animator: ObjectAnimator? = null

    private fun openVipPage() {
        startActivity(Intent(this, NewPayActivity::class.java))
    }

    /**
     * Moves the UI to Connecting and returns true when b.j() already has a value, so
     * toggleConnection goes straight to startConnection. Otherwise it returns false at once and,
     * on a worker thread, fetches nodes, pings them, picks one and passes it to b.W. It then posts
     * toggleConnection, which calls back in here with b.j() set. Fetch errors and an empty list
     * end in Stopped with ApiException reasons.
     */
    private fun prepareConnection(): Boolean {
        if (state != BaseService.State.Connecting) {
            // The empty msg keeps updateState from showing a snackbar.
            updateState(BaseService.State.Connecting, msg = "")
        } else {
            LogUtil.info("warning,is connecting!")
        }

        val host = this
        // The api IP lookup runs on its own worker thread and is not awaited by the rest of the
        // connect path.
        ThreadUtil.execute {
            refreshApiIp(host)
        }

        // 未选择节点时，自动测速挑选一个节点
        if (b.j() == null) {
            ThreadUtil.execute {
                val nodes: List<AccNodeBean>?
                try {
                    // The error half of the pair is rethrown as ApiException so both failure kinds
                    // share the catch below.
                    val (list, error) = connectionHelper.fetchNodes(0, 20, 0)
                    nodes = list
                    // 报错时处理状态
                    if (error != null) {
                        throw ApiException(ApiException.nodeListReason, error.message, error.code)
                    }
                } catch (e: ApiException) {
                    LogUtil.error(e.message)
                    // updateState touches views, so the failure is posted to the main looper
                    // rather than run on the worker thread.
                    Handler(Looper.getMainLooper()).post {
                        host.updateState(
                            BaseService.State.Stopped,
                            host.getString(R.string.connection_failed_please_try_again),
                            true, e.reason, e.message, e.code
                        )
                    }
                    return@execute
                }
                if (!nodes.isNullOrEmpty()) {
                    nodes.forEach { node ->
                        PingExecutor.execute {
                            node.timeDelay = Common.ping(node.ip, 2)
                            LogUtil.info("ip = %s,timeDelay = %s".format(node.ip, node.timeDelay))
                        }
                    }
                    // The worker waits a fixed 1600 ms instead of joining the ping tasks. Any node
                    // whose timeDelay is still 0 by then is dropped by the filter below.
                    Thread.sleep(1600L)
                    // 只保留免费且已测得延迟的节点，按延迟排序
                    val ipNodes = nodes.filter { it.vip == 0 }.filter { it.timeDelay != 0f }

                    // Example: free nodes with delays 120, 45 and 0 become [45, 120] after the
                    // zero is removed, so the 45 ms node is chosen.
                    val sorted = ipNodes.map { it to it.timeDelay }.sortedBy { it.second }.map { it.first }

                    // When no free node has a measured delay, the last fetched node is used,
                    // whether or not it is free.
                    val node = sorted.firstOrNull() ?: nodes.last()

                    node.apply {
                        // Example: a node at index 3 gets id "103". Country "Japan", abbreviation
                        // "JP", city "Tokyo" and vip 0 give selectId "JapanJPTokyo0".
                        id = "10" + nodes.indexOf(node)
                        selectId = "${country}${country_abbr}$city${vip}"
                        b.W(node)
                    }
                    // Back on the main thread, the node id goes to b.g0. toggleConnection then
                    // re-enters prepareConnection, which now finds b.j() set and returns true.
                    Handler(Looper.getMainLooper()).post {
                        b.g0(node.id ?: "")
                        host.toggleConnection()
                    }
                } else {
                    // An empty or null list fails with nodeListReason and emptyResult.
                    Handler(Looper.getMainLooper()).post {
                        host.updateState(
                            BaseService.State.Stopped,
                            host.getString(R.string.connection_failed_please_try_again),
                            true,
                            ApiException.nodeListReason,
                            ApiException.emptyResult,
                            ApiException.emptyResult
                        )
                    }
                }
            }

            return false
        }

        return true
    }

    /**
     * Always returns "". When connected, it only asks for confirmation and runs
     * Core.stopService() on confirm.
     */
    private fun toggleConnection(): String {
        if (state == BaseService.State.Connected) {
            val message = Runnable { Core.stopService() }

            DialogBuilder.showConfirmDialog(
                this@MainActivity,
                getString(R.string.hint),
                getString(R.string.account_are_you_sure_to_disconnect),
                message,
                getString(R.string.cancel_os),
                getString(R.string.yes_os),
                false,
                null,
                true
            )

            return ""
        }

        // Both branches call prepareConnection and then startConnection; only the "vpn" value of
        // b.H() adds the isAutoServer bookkeeping.
        if (b.H() == "vpn") {
            // isAutoServer is computed only on the first pass. The second pass after
            // auto-selection runs while state is Connecting, so it keeps the true value and the
            // events report "yes".
            if (state != BaseService.State.Connecting) isAutoServer = b.j() == null

            if (prepareConnection()) startConnection()
        } else {
            if (prepareConnection()) startConnection()
        }

        return ""
    }

    /**
     * Called with a PreferenceDataStore and the key that changed. "serviceMode" rebinds the
     * connection, "lastNodeId" redraws the country card, and "isGPVip" hides the toolbar VIP item
     * and the drawer VIP entry when b.N() is true.
     */
    override fun r(store: androidx.preference.PreferenceDataStore, key: String?) {
        when (key) {
            "serviceMode" -> {
                shadowsocksConnection.disconnect(this)
                shadowsocksConnection.connect(this, this)
            }
            "lastNodeId" -> {
                updateCountryCard()
            }
            "isGPVip" -> {
                toolbar.menu?.findItem(R.id.menu_vip)?.let {
                    it.isVisible = !b.N()
                }
                vipMenuView?.visibility =
                    if (b.N()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Calls fetchApiIp only while b.b() is empty. Any exception is logged so it does not escape
     * the worker thread.
     */
    private fun refreshApiIp(activity: MainActivity) {
        try {
            if (TextUtils.isEmpty(b.b())) {
                activity.fetchApiIp()
            }
        } catch (e: Exception) {
            LogUtil.error("get apiIp failed!" + e.message)
        }
    }

    private fun startConnection() {
        // Nothing starts without a value from b.j(). prepareConnection guarantees one before it
        // returns true.
        if (b.j() == null) return

        if (b.j() != null) {
            val activity = this
            // The ACL and config work reads caches and may parse JSON, so it runs off the main
            // thread.
            ThreadUtil.execute {
                applyAclConfig(activity)
            }
        } else {
            saveNodeConfig(null)
            requestVpnStart()
        }
    }

    /**
     * 在工作线程中读取节点缓存并初始化 ACL，按需加载 extra 节点后保存配置，再回到主线程启动 VPN。
     */
    private fun applyAclConfig(activity: MainActivity) {
        if (!activity::nodeInfoRepository.isInitialized) {
            activity.nodeInfoRepository = NodeInfoRepository(activity)
        }

        // The cached JSON is used immediately, and refreshNodeCache refreshes the cache in the
        // background for the next connect. An ApiException posts the error to the main thread and
        // aborts this start.
        val primaryJson: String? = try {
            activity.loadCachedNodes().also {
                activity.refreshNodeCache()
            }
        } catch (e: ApiException) {
            Handler(Looper.getMainLooper()).post {
                showConnectError(activity, e)
            }
            return
        }

        // With no cached string, AclManager.init receives null for all three lists.
        val primaryConfig = primaryJson?.let { JSONObject(it) }

        LogUtil.log("-acl-", primaryJson)

        AclManager.getInstance().init(
            primaryConfig?.optJSONArray("bypass_list"),
            primaryConfig?.optJSONArray("dl_list"),
            primaryConfig?.optJSONArray("si_list"),
            activity
        )

        // 当前节点绑定了应用时，读取 extra 节点
        val extra: NodeExtra? = run {
            // Extra nodes are used only when the app attached to b.j() has a non-empty package.
            // The value comes from NodeExtraCache as it stands now, while loadExtraNodes refreshes
            // that cache asynchronously for later connects.
            val pkg = b.j()?.app?.pkg
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    val loaded = NodeExtraCache.load(activity)
                    activity.loadExtraNodes()
                    loaded
                } catch (e: ApiException) {
                    Log.e("MainActivity", e.message ?: "")
                    null
                }
            } else null
        }

        // Must finish before the post below, because requestVpnStart reads data and
        // selectedPackage, which this call sets.
        activity.saveNodeConfig(extra)

        // Returns to the main thread because requestVpnStart may launch the consent activity.
        Handler(Looper.getMainLooper()).post {
            startVpnAfterLoad(activity)
        }
    }

    /**
     * Fails the connect with the exception message as failedMsg and leaves failedReason and
     * failedCode null.
     */
    private fun showConnectError(activity: MainActivity, e: ApiException) {
        activity.updateState(
            BaseService.State.Stopped,
            activity.getString(R.string.connection_failed_please_try_again),
            true, null, e.message, null
        )
    }

    private fun startVpnAfterLoad(activity: MainActivity) {
        activity.requestVpnStart()
    }

    private fun onNavigationClick() {
        drawer.openDrawer(Gravity.START)
    }

    private fun openLocations() {
        // Request code 2 is handled in onActivityResult, which reconnects with the newly chosen
        // location.
        startActivityForResult(Intent(this, LocationAndVipActivity::class.java), 2)
    }

    private fun onFabClicked() {
        // 连续点击拦截
        if (System.currentTimeMillis() - getLastClickTime() < 500L) {
            return
        }
        toggleConnection()
    }

    /**
     * 将视图的布局参数按 MarginLayoutParams 重新设置，并原样返回窗口内边距。
     */
    private fun applyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        view.layoutParams = layoutParams
        return windowInsets
    }

    override fun onResume() {
        super.onResume()
        val activity = this
        // Both caches are refilled on resume only when empty, so a missing extra or node cache is
        // fetched again before the next connect needs it.
        if (NodeExtraCache.load(activity) == null) {
            loadExtraNodes()
        }
        if (TextUtils.isEmpty(loadCachedNodes())) {
            refreshNodeCache()
        }

        // The VIP check runs on a worker thread, and updateVipStatus swallows its exceptions.
        ThreadUtil.execute {
            updateVipStatus(activity)
        }
        animateVipIcon()
        ActivityTracker.track(this)
    }

    override fun onStart() {
        super.onStart()
        // trafficUpdated drives the rate texts at this 500 ms interval only between onStart and
        // onStop; onStop sets it back to 0 before super.
        shadowsocksConnection.bandwidthTimeout = 500L
    }

    override fun onStop() {
        shadowsocksConnection.bandwidthTimeout = 0L
        super.onStop()
    }

    private fun updateVipStatus(activity: MainActivity) {
        try {
            VipStatusHelper.checkVipStatus(activity)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a ReginBean from the fields of b.j() plus optional extra-node JSON, then copies its
     * outInfo into config_url_key and data for requestVpnStart. Every path returns true.
     */
    private fun saveNodeConfig(extra: NodeExtra?): Boolean {
        val primaryReginBean = ReginBean().apply {
            andid = DeviceUtil.getAndroidId(this@MainActivity)
            rid = "0"
            ip = b.j()?.ip
            // toString on a missing port produces the text "null".
            port = b.j()?.port.toString()
            key = b.j()?.key
            outUp = EncodeUtil.encode(b.j()?.outUp, "utf-8")
            aclPath = PathUtil.getAclDir(this@MainActivity) + "dl.acl"
        }
        // 构建 extra JSON（额外节点规则）
        if (extra?.download != null || extra?.login != null) {
            val dlAndLoginNodeJson = JSONObject().apply {
                put("pkgname", b.j()?.app?.pkg)
                put("attr", 0)
                val xArea = JSONObject()
                put("x_area", xArea)
                val tempArr = JSONObject()
                xArea.put("common", tempArr)
                if (extra?.download != null) {
                    tempArr.put(
                        "id",
                        "download"
                    )
                    tempArr.put(
                        "ip",
                        extra.download?.ip
                    )
                    tempArr.put(
                        "port",
                        extra.download?.port
                    )
                    tempArr.put(
                        "key",
                        extra.download?.key
                    )
                    tempArr.put("sort", "3")
                    tempArr.put("avail", "1")
                    tempArr.put("is_hide", "2")
                    // The encoded outUp is written under both "up" and "outUp".
                    EncodeUtil.encode(
                        extra.download?.outUp,
                        "utf-8"
                    ).let { it ->
                        tempArr.put("up", it)
                        tempArr.put("outUp", it)
                    }
                }
                xArea.put("vip", tempArr)
                val dArea = JSONObject()
                put("d_area", dArea)
                val tempArr1 = JSONObject()
                dArea.put("common", tempArr1)
                if (extra?.login != null) {
                    tempArr1.put(
                        "id",
                        "login"
                    )
                    tempArr1.put(
                        "ip",
                        extra.login?.ip
                    )
                    tempArr1.put(
                        "port",
                        extra.login?.port
                    )
                    tempArr1.put(
                        "key",
                        extra.login?.key
                    )
                    tempArr1.put("sort", "3")
                    tempArr1.put("avail", "1")
                    tempArr1.put("is_hide", "2")
                    EncodeUtil.encode(
                        extra.login?.outUp,
                        "utf-8"
                    ).let { it ->
                        tempArr1.put("up", it)
                        tempArr1.put("outUp", it)
                    }
                }
                dArea.put("vip", tempArr1)
            }
            primaryReginBean.dlAndLoginNode = dlAndLoginNodeJson.toString()
        }

        // selectedPackage is only overwritten when a package exists, while appName falls back to
        // "-".
        b.j()?.app?.pkg?.let {
            selectedPackage = it
        }
        primaryReginBean.pkgName = selectedPackage
        primaryReginBean.appName = b.j()?.app?.pkg ?: "-"

        // outInfo is read only after every field, including dlAndLoginNode, has been set.
        config_url_key = primaryReginBean.outInfo
        data = config_url_key
        return true
    }

    private fun loadCachedNodes(): String? {
        // Cache entries are keyed per package name, so the read here matches what fetchNodeInfo
        // writes.
        return SpUtil.getInstance(this, "sp_node_cache")
            .getString("sp_node_cache_domain_" + packageName, null)
    }

    private fun requestVpnStart() {
        // VpnService.prepare returns an Intent when user consent is still needed. The result
        // returns as request code 1, and on RESULT_OK onActivityResult reruns startConnection and
        // the whole ACL path.
        val intent = VpnService.prepare(this@MainActivity)
        if (intent != null) {
            // requestCode 1：VPN 授权
            startActivityForResult(intent, 1)
        } else {
            Core.prepare()
            Core.startService(data, selectedPackage, !bypassEnabled, serviceMode == 0)
            afterVpnStart()
        }
    }

    private fun refreshNodeCache() {
        if (!::nodeInfoRepository.isInitialized) {
            nodeInfoRepository = NodeInfoRepository(this)
        }
        val activity = this
        ThreadUtil.execute {
            fetchNodeInfo(activity)
        }
    }

    /**
     * Runs on a worker thread. It stores the fetched text only when it contains "refreshCache", so
     * a null result, an error or any other reply leaves the previous cache in place.
     */
    private fun fetchNodeInfo(activity: MainActivity) {
        val result: String? = try {
            activity.nodeInfoRepository.fetchNodeCache()
        } catch (e: ApiException) {
            Log.e("MainActivity", e.message ?: "")
            null
        }
        if (result != null && result.contains("refreshCache")) {
            SpUtil.getInstance(activity, "sp_node_cache")
                .putString("sp_node_cache_domain_" + activity.packageName, result)
        }
    }

    // -------------------- extra 节点加载 --------------------

    private fun loadExtraNodes() {
        // Returns at once when b.j() has no app package, since extra nodes are fetched per
        // package.
        b.j()?.app?.pkg ?: return
        if (!::nodeInfoRepository.isInitialized) {
            nodeInfoRepository = NodeInfoRepository(this)
        }
        val activity = this
        ThreadUtil.execute {
            loadAndApplyExtra(activity)
        }
    }

    private fun loadAndApplyExtra(activity: MainActivity) {
        val extra: NodeExtra? = try {
            activity.nodeInfoRepository.fetchNodeExtra(b.j()?.app?.pkg)
        } catch (e: ApiException) {
            Log.e("MainActivity", e.message ?: "")
            null
        }
        // A failed or empty fetch keeps whatever NodeExtraCache already holds.
        if (extra != null) {
            NodeExtraCache.save(activity, extra)
        }
    }

    private fun afterVpnStart() {
    }

    companion object {
        private var instance: MainActivity? = null
        fun getInstance(): MainActivity? {
            return instance
        }

        private var stateListener: ((BaseService.State) -> Unit)? = null
        /**
         * Only one listener is kept; a new call replaces the previous one, and passing null
         * removes it.
         */
        fun setStateListener(listener: ((BaseService.State) -> Unit)?) {
            stateListener = listener
        }

        private const val EXIT_EXTRA = "exit"

        fun getExitExtra(): String {
            return EXIT_EXTRA
        }
    }

    /**
     * While Connecting, the refresh is deferred through setVipSwitchNeeded(true) and picked up by
     * the Connected or Stopped branch of updateState.
     */
    override fun onVipStatusChanged() {
        // 连接中时延后处理
        if (state == BaseService.State.Connecting) {
            setVipSwitchNeeded(true)
        } else {
            refreshVipStatus()
        }
    }

    /**
     * Going to Idle means the next Stopped skips its end event and the next Connected is not
     * treated as a new session.
     */
    override fun onServiceDisconnected() {
        updateState(BaseService.State.Idle)
    }

    override fun onBinderDied() {
        shadowsocksConnection.disconnect(this)
        shadowsocksConnection.connect(this, this)
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        val newState = try {
            // The service reports the ordinal of BaseService.State. Only RemoteException falls back to Idle.
            BaseService.State.values()[service.state]
        } catch (e: RemoteException) {
            BaseService.State.Idle
        }
        updateState(newState)
    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        // state is an ordinal of BaseService.State. A value outside BaseService.State.values() throws.
        updateState(BaseService.State.values()[state], msg)
    }

    override fun trafficPersisted(profileId: Long) {
        NodeListFragment.getInstance()?.onTrafficPersisted(profileId)
    }

    override fun trafficUpdated(
        profileId: Long,
        stats: com.github.shadowsocks.aidl.e
    ) {
        // stats.e() feeds the upload text and stats.c() the download text, each formatted with
        // Formatter.formatFileSize.
        LogUtil.info("trafficUpdated, " + stats.e() + "," + stats.c())
        txRate?.text = getString(R.string.speed, Formatter.formatFileSize(this, stats.e()))
        rxRate?.text = getString(R.string.speed, Formatter.formatFileSize(this, stats.c()))
        // The sum of stats.k() and stats.d() is converted to Float before it goes to b.Y.
        b.Y((stats.k() + stats.d()).toFloat())
    }

    /**
     * The subject is repeated in the body, followed by a store link built from packageName.
     * FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity Context.
     */
    fun buildShareIntent(context: Context): Intent {
        val subject = context.getString(R.string.settings_share_content)
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(
                Intent.EXTRA_TEXT,
                "$subject\r\nhttps://play.google.com/store/apps/details?id=${context.packageName}"
            )
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Location result. If state.canStop is true, it calls Core.stopService() and sets
        // pendingStart, so the Stopped branch reconnects. Otherwise it toggles directly.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (state.canStop) {
                Core.stopService()
                pendingStart = true
            } else {
                toggleConnection()
            }
        } else if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data)
        } else if (resultCode == Activity.RESULT_OK) {
            startConnection()
        } else {
            // Consent was refused. The Stopped update that follows runs while state is still
            // Connecting, so it takes the failure branch and logs vpn_connected_failed.
            makeSnackbar().apply {
                d0(R.string.vpn_permission_denied)
                O()
            }
            updateState(
                BaseService.State.Stopped,
                getString(R.string.vpn_permission_denied)
            )
            CrashLogger.log(
                Log.ERROR,
                "MainActivity",
                "Failed to start VpnService from onActivityResult: $data"
            )
        }
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean {
        // Ctrl+G toggles the connection and Ctrl+T is consumed with no action. Other keys go to
        // the toolbar menu of the ToolbarFragment obtained from
        // supportFragmentManager.X(R.id.fragment_holder), and the as cast throws if that result is
        // null or of another type.
        return if (keyCode == KeyEvent.KEYCODE_G && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
            toggleConnection()
            true
        } else if (keyCode == KeyEvent.KEYCODE_T && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
            true
        } else {
            (supportFragmentManager.X(R.id.fragment_holder) as ToolbarFragment).toolbar.menu.run {
                // Qwerty shortcuts are enabled unless the event's keyboard is numeric.
                setQwertyMode(KeyCharacterMap.load(event.deviceId).keyboardType != KeyCharacterMap.NUMERIC)

                performShortcut(keyCode, event, 0)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent carrying the exit extra set to true closes this activity.
        if (intent != null && intent.getBooleanExtra(EXIT_EXTRA, false)) finish()
    }

    override fun onBackPressed() {
        when {
            // While the start drawer is open, back closes the drawers instead of leaving the
            // screen.
            drawer.isDrawerOpen(Gravity.START) -> drawer.closeDrawers()
            else -> super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // The drawer closes for every click before the entry is dispatched. The ids match those
        // wired in setupMenuItem.
        drawer.closeDrawers()
        when (v?.id) {
            R.id.account_info -> {
                startActivity(Intent(this, AccountInfoActivity::class.java))
            }

            R.id.menu_get_vip -> openVipPage()
            R.id.textViewWebFilter -> startActivity(Intent(this, BlockedOnlyActivity::class.java))
            R.id.filter -> startActivity(Intent(this, FilterActivity::class.java))
            R.id.feedback_and_support -> startActivity(
                Intent(
                    this,
                    FeedbackAndSupportActivity::class.java
                )
            )

            R.id.textViewShare -> startActivity(
                Intent.createChooser(
                    buildShareIntent(this),
                    getString(R.string.settings_share_os)
                )
            )

            R.id.settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                trackButtonClick("\u6211\u7684\u9875\u9762\u8bbe\u7f6e", "\u8fdb\u5165\u8bbe\u7f6e\u9875")
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem) = when (item.itemId) {
        R.id.menu_vip -> {
            // Marks the VIP item as clicked so animateVipIcon stops the crown animation from now
            // on.
            vipMenuClicked = true
            startActivity(Intent(this, NewPayActivity::class.java))
            true
        }

        else -> false
    }

    private fun trackButtonClick(buttonName: String, buttonFunction: String) {
        val properties = HashMap<String, String>()
        properties["page_type"] = "主页"
        properties["button_name"] = buttonName
        properties["button_function"] = buttonFunction
        ReportUtil.report(properties)
    }

    /**
     * 更新国家信息展示
     */
    private fun updateCountryCard() {

        // Without a value from b.j(), the card and its three children are hidden and nothing else
        // is set.
        val node = b.j() ?: run {
            findViewById<CardView>(R.id.card_country).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_country).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_country).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_sub_name).visibility = View.INVISIBLE
            return
        }

        findViewById<CardView>(R.id.card_country).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_country).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_country).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_sub_name).visibility = View.VISIBLE

        // 国旗
        findViewById<ImageView>(R.id.iv_country).setImageDrawable(
            ResourceUtil.getDrawable(
                this,
                "_" + node.country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())
            ) ?: ResourceUtil.getDrawable(this, "flag_default")
        )

        // 国家名
        findViewById<TextView>(R.id.tv_country).text = node.country

        // Nodes with vip 2 show the attached app's name, and all others show the city.
        findViewById<TextView>(R.id.tv_sub_name).text = when (node.vip) {
            2 -> node.app?.name
            else -> node.city
        }
    }

    private fun setupMenuItem(@IdRes menuId: Int) {

        // Taken from the third child of navigation.getHeaderView(0), only if that is a ViewGroup with at least
        // 3 children. Otherwise it stays null.
        navHeaderView = navHeaderView ?: run {
            (navigation.getHeaderView(0) as? ViewGroup)?.takeIf { it.childCount >= 3 }?.getChildAt(2)
        }

        // An id missing from the header leaves menuItem null, and every call below on it is
        // skipped.
        val menuItem: View? = navHeaderView?.findViewById(menuId)

        menuItem?.setOnClickListener(this)

        val ivIcon: ImageView? = menuItem?.findViewById<ImageView?>(R.id.iv_icon)
        val tvTitle: TextView? = menuItem?.findViewById<TextView>(R.id.tv_title)

        when (menuId) {
            R.id.filter -> {
                ivIcon?.setImageResource(R.drawable.ic_setting_bypass)
                tvTitle?.setText(R.string.apps_using_vpn)
            }
            R.id.textViewWebFilter -> {
                ivIcon?.setImageResource(R.drawable.ic_website_filter)
                tvTitle?.setText(R.string.website_filter)
            }
            R.id.feedback_and_support -> {
                ivIcon?.setImageResource(R.drawable.ic_feedback_and_support)
                tvTitle?.setText(R.string.feedback_and_support)
            }
            R.id.account_info -> {
                ivIcon?.setImageResource(R.drawable.account_info)
                tvTitle?.setText(R.string.account_info)
            }
            R.id.textViewShare -> {
                ivIcon?.setImageResource(R.drawable.ic_setting_share)
                tvTitle?.setText(R.string.settings_share)
            }
            R.id.menu_get_vip -> {
                ivIcon?.setImageResource(R.drawable.ic_setting_vip)
                tvTitle?.setText(R.string.get_vip)
                // vipMenuView is captured only on the first call, so r() and later calls keep
                // updating that same view.
                if (vipMenuView == null) {
                    vipMenuView = menuItem
                    vipMenuView?.visibility = if (b.N()) View.GONE else View.VISIBLE
                }
            }
            R.id.settings -> {
                ivIcon?.setImageResource(R.drawable.ic_setting)
                tvTitle?.setText(R.string.settings_title)
            }
        }
    }

    /**
     * Acts only when the toolbar VIP icon is an AnimationDrawable. Before the item is tapped it
     * starts the animation. After a tap it stops a running animation and installs a fresh
     * drawable, so a non-running icon is left as is.
     */
    private fun animateVipIcon() {
        val ivVipIcon = toolbar.menu?.findItem(R.id.menu_vip)?.icon ?: return
        if (ivVipIcon !is AnimationDrawable) {
            return
        }
        if (!vipMenuClicked) {
            if (!ivVipIcon.isRunning) {
                ivVipIcon.start()
            }
        } else {
            if (ivVipIcon.isRunning) {
                ivVipIcon.stop()
                // 重新获取图标，这样就恢复到了第一张
                toolbar.menu?.findItem(R.id.menu_vip)?.setIcon(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.anim_crown_gift
                    )
                )
            }
        }
    }
}
