package com.calsatra.android.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.l
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.admobad.AdPlacement
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.aa.AdHandle
import com.calsatra.android.ba.AdConfigState
import com.calsatra.android.ba.AdFactory
import com.calsatra.android.ca.ReportPage
import com.calsatra.android.ca.ReportTracker
import com.calsatra.android.d9.PayCallback
import com.calsatra.android.e9.FreeConnectionDialogBinding
import com.calsatra.android.h9.SurveyInfo
import com.calsatra.android.hb.AsyncRunner
import com.calsatra.android.hb.ClickDebouncer
import com.calsatra.android.j4.AbTestConfig
import com.calsatra.android.j4.AppLog
import com.calsatra.android.k4.UrlEncoder
import com.calsatra.android.n9.DialogHelper
import com.calsatra.android.p9.NodeSelector
import com.calsatra.android.r4.ConnectionListener
import com.calsatra.android.r4.NodeManager
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.ui.CommonWebActivity
import com.calsatra.android.wc.ClickGuard
import com.calsatra.osvip.ui.NewPayActivity
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity(), View.OnClickListener, Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback, AdEventListener, AdLoadListener, PayCallback, ConnectionListener {
    private var isStarted = false
    private var timerTask: TimerTask? = null
    private var animationsEnabled = false
    lateinit var currentCountry: String
    private var configUrl: String? = null
    private var autoConnect = false
    private var connectCallback: ConnectSource? = null
    private var isLocked = false
    private var adContainer: View? = null
    private var serviceState: BaseService.State = BaseService.State.Idle
    private val connection = ShadowsocksConnection()
    private val adHelper by lazy { AdHandle() }

    private fun startVpnService() {
        com.github.shadowsocks.a.m()
        AsyncRunner.execute {
            com.github.shadowsocks.a.x(getData(), getBrowserPackage(this@MainActivity), !isVpnActive(), getConnectionMode(this@MainActivity) == 0)
        }
    }

    private fun handleConnectClick(z: Boolean, connectSource: ConnectSource, str: String?) {
        // The flag is set before the lock check, so the lock can only be armed on the first
        // connect attempt ever, and only when that attempt is a CLICK with the lock test enabled.
        if (AppContext.firstConnectDone != true) {
            AppContext.firstConnectDone = true
            if (AbTestConfig.isLockEnabled() && connectSource === ConnectSource.CLICK) {
                isLocked = true
            }
        }
        if (connectSource.isManual()) connectCallback = connectSource
        // Every path that actually starts a connection ends here. refreshState runs only when
        // isAllowed passes for str.
        val connectAdListener = Runnable {
            if (isAllowed(this, str)) {
                refreshState(this)
            }
        }
        // Only a CLICK asks for confirmation before disconnecting. Other sources disconnect
        // immediately.
        if (serviceState == BaseService.State.Connected) {
            if (connectSource === ConnectSource.CLICK) {
                val runnable = Runnable {
                    setAdFlag(this@MainActivity, true)
                    // Any earlier pending task is cancelled first, so only the newest 2000 ms
                    // timer clears the ad flag.
                    getDisconnectTimerTask(this@MainActivity)?.cancel()
                    val activity = this@MainActivity
                    val timer = Timer()
                    val task = object : TimerTask() {
                        override fun run() {
                            setAdFlag(activity, false)
                        }
                    }
                    timer.schedule(task, 2000L)
                    setPollTask(activity, task)
                    com.github.shadowsocks.a.y()
                    val bean = NodeManager.getSelectedNode()
                    // The flag is true when no node is selected or the node has selectBest set. It
                    // is false only for a selected node with selectBest false.
                    NodeSelector.onDisconnect(this, !(bean != null && !bean.selectBest))
                    val decorView = window?.decorView
                    // A visibility of 0 is View.VISIBLE. The disconnect ad and its report only
                    // fire while the window is on screen.
                    val toggle = (decorView != null && decorView.visibility == 0)
                    if (AppLog.isEnabled()) AppLog.d("MainActivity", "V55,,1,2023/7/4,toggle,activityVisible:$toggle")
                    if (toggle) {
                        ReportTracker.of(ReportPage.ConnectReportPageDisconnect).show(this, true, true)
                        val adHandle = AdFactory.getAd(AdPlacement.AD_DISCONNECT_VPN)
                        val activity2 = this@MainActivity
                        adHandle.show(activity2) {}
                    }
                }
                val string = getString(R.string.hint)
                val string2 = getString(R.string.account_are_you_sure_to_disconnect_v17)
                val string3 = getString(R.string.cancel_os)
                val string4 = getString(R.string.yes_os)
                DialogHelper.showConfirmDialog(this, string, string2, runnable, string3, string4, false, null, true, true)
            } else {
                com.github.shadowsocks.a.y()
            }
        } else {
            // The flag stays 0 unless a CLICK or NAVIGATION passes the VIP gate below, including
            // when the pay screen is opened instead.
            AdConfigState.connectFlag().set(0)
            val booleanValue = true
            if (connectSource === ConnectSource.CLICK || connectSource === ConnectSource.NAVIGATION) {
                val node = NodeManager.getSelectedNode()
                val vip = node?.vip ?: 0
                // A VIP node for a non-VIP user opens the pay screen and returns without
                // connecting.
                if (vip > 0 && !AppContext.isVip()) {
                    val intent = NewPayActivity.newIntent(activityContext()).putExtra("extra_s_vip_root", "home_click_connect")
                    startActivity(intent)
                    return
                }
                AdConfigState.connectFlag().set(1)
                val node1 = NodeManager.getSelectedNode()
                NodeSelector.onConnectClick(this, !(node1 != null && !node1.selectBest))
            }
            if (connectSource.isManual()) {
                // This receives the previous animationsEnabled value, because the update happens
                // on the next statement. Keep this order.
                NodeSelector.onConnect(this, animationsEnabled, NodeManager.getSelectedNode()?.selectBest ?: false, connectSource.tag())
            }
            // Animations are enabled when z is true or no node is selected.
            animationsEnabled = if (z || NodeManager.getSelectedNode() == null) booleanValue else false
            if (connectSource.isManual()) {
                val node2 = NodeManager.getSelectedNode()
                val vip2 = node2?.vip
                // VIP nodes never get the free-connection dialog.
                if ((vip2 ?: 0) != 0) {
                    connectAdListener.run()
                    return
                }
                // If "always" is on, the dialog is always shown. If neither "always" nor "repeat"
                // is on, it is never shown. With only "repeat", the first manual connect skips the
                // dialog and marks it seen, and every later one shows it.
                if (!AbTestConfig.isFreeDialogAlways()) {
                    if (!AbTestConfig.isFreeDialogRepeat()) {
                        connectAdListener.run()
                        return
                    }
                    val booleanValue2 = AppContext.freeConnectionSeen == true
                    AppContext.freeConnectionSeen = true
                    if (!booleanValue2) {
                        connectAdListener.run()
                        return
                    }
                }
                val pair = DialogHelper.createDialog(this, R.layout.dialog_free_connection)
                val binding = pair.second as? FreeConnectionDialogBinding
                val dialog = pair.first
                // The dialog cannot be dismissed by back or by an outside tap. The connection
                // proceeds only through the continue button.
                dialog?.setCancelable(false)
                dialog?.setCanceledOnTouchOutside(false)
                binding?.btnContinue?.setOnClickListener { view ->
                    dismissAndRun(dialog, connectAdListener, view)
                }
                binding?.btnUpgrade?.setOnClickListener { view ->
                    onUpgradeClick(dialog, this, view)
                }
                return
            }
            // Non-manual sources connect directly with no free-connection dialog.
            connectAdListener.run()
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? {
            return instance
        }

        private fun showSurvey(activity: MainActivity, surveyInfo: SurveyInfo?) {
            val showUpgrade = activity.shouldShowVipUpgrade()
            if (AppContext.isVip()) return
            if (showUpgrade) return
            // The survey is skipped for VIP users, while the upgrade prompt is due, and for a null
            // or finished survey or one with an empty url.
            if (surveyInfo == null || surveyInfo.isFinished || TextUtils.isEmpty(surveyInfo.url)) return
            val timeInMillis = System.currentTimeMillis()
            val startTime = AppContext.surveyStartTime(surveyInfo.id.toString())
            // The survey expires days after its recorded start. For example, a start at T with
            // days = 3 is hidden once now reaches T plus 3 days.
            if (timeInMillis >= ClickGuard.addDays(startTime, surveyInfo.days).time) return
            val viewStub = activity.findViewById(R.id.view_stub_survey) as ViewStub?
            if (viewStub != null) {
                val viewParent = viewStub.getParent()
                // A ViewStub has no parent after it has been inflated, so this check keeps the
                // survey from being inflated twice.
                if (viewParent != null) {
                    l.b2(activity, l.O1(), l.v(surveyInfo))
                    activity.adContainer = viewStub.inflate().findViewById(R.id.survey)
                    val localRef = activity.adContainer
                    if (localRef != null) {
                        AppContext.setSurveyShown(true)
                        localRef.visibility = View.VISIBLE
                    }
                    val url = surveyInfo.url
                    val localRef2 = activity.adContainer
                    val surveyTextView: TextView? = localRef2?.findViewById(R.id.tv_survey) as TextView?
                    surveyTextView?.text = activity.getString(R.string.s_day_free_vip_will_be_given_, surveyInfo.days)
                    localRef2?.setOnClickListener { openSurveyPage(activity, surveyInfo, url, it) }
                    activity.updateAdContainer()
                }
            }
        }

        /**
         * 获取断开的任务
         */
        fun getDisconnectTimerTask(activity: MainActivity): TimerTask? {
            return activity.timerTask
        }

        private fun openSurveyPage(
            activity: MainActivity,
            surveyInfo: SurveyInfo,
            url: String?,
            view: View
        ) {
            if (ClickDebouncer.isFastClick(view)) return
            l.b2(activity, l.h0(), l.v(surveyInfo))
            var builder = StringBuilder()
            // Trailing slashes are removed so the query follows the path directly, e.g. "path/"
            // becomes "path?aid=…".
            builder.append(url?.trimEnd('/'))
            builder.append("?aid=")
            // Only the android id is URL-encoded. The country code and survey id are appended as
            // they are.
            val urlBuilder = builder.append(UrlEncoder.encode(AppContext.androidId()))
                .append("&country=").append(AppContext.countryCode())
                .append("&qid=").append(surveyInfo.id)
                .append("&chid=2010022&subchid=1")

            val intent = Intent(activity, CommonWebActivity::class.java)
                .putExtra("url", urlBuilder.toString())
                .putExtra("src", 101)
                .putExtra("request_code", 4)

            // Request code 4 matches the "request_code" extra passed to the page.
            activity.startActivityForResult(intent, 4)
            l.b2(activity, l.F0(), l.v(surveyInfo))
        }
    }
}
