/*
 * Runs the VPN connect flow for a fragment and opens the pages shown around it. prepareNodeData
 * calls prepareData on an IO thread. That step refreshes usage config, writes the ACL file from
 * cached node JSON and reads node extras. It then resolves the node's config string and package
 * into configUrl, cachedConfigUrl and targetPkg. Next it posts to the main thread, where the ad
 * controller runs and then prepareVpnPermission. Either the system consent activity is started, or
 * loadConfigAndConnect calls Core.startService with the stored fields.
 */
package com.calsatra.android.home

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.mibelor.naos.ui.repository.LocationOrVipRepository
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.gs.util.SpHelper
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.landerex.bean.toNodeInfoMap
import com.calsatra.android.agreement.PickSource
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.utils2.FirebaseManager
import com.calsatra.android.bean.NodeExtraBean
import com.calsatra.android.error.ServiceException
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.extension.toIndexedMap
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.proxy.AclFileWriter
import com.calsatra.android.report.ReportPage as ReportOpenType
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.util.AppScope
import com.calsatra.android.ads5.VpnShortcutHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.ui.activity.ConnectFailedActivity
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.VpnEventReporter
import com.calsatra.android.viewmodel.MainViewModel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * VPN 连接管理器，封装连接流程与权限检查。
 */
class VpnConnectionManager(
    private val fragment: Fragment,
    private val viewModel: MainViewModel,
    private val connectedAdManager: ConnectAdController,
    private val changeState: (state: BaseService.State, msg: String?, success: Boolean, tag: String, expire: String, errMsg: String) -> Unit,
    private val dailyUsageRepository: DailyUsageRepository
) {

    /**
     * Config string produced by resolveNodeConfig and passed to Core.startService;
     * loadConfigAndConnect resolves it again whenever it or cachedConfigUrl is empty.
     */
    private var configUrl = ""
    private var cachedConfigUrl = ""
    /**
     * Fallback package handed to resolveNodeConfig when the current node has no app package; each
     * resolve replaces it with the package actually chosen.
     */
    private var targetPkg = "com.android.chrome"
    /**
     * Only compared with 0 in startConnection; while it holds 1, the last argument to
     * Core.startService is false.
     */
    private var currentMode = 1

    /**
     * Atomic, so setPrompted, getAndSetPrompted and buildPromptParams can be called from different
     * threads.
     */
    private val hasPrompted = AtomicBoolean(false)

    /** 页面可见时打开连接报告页 */
    fun openConnectedReport(toggleType: PickSource?): Boolean {
        // A fragment with no activity yields a null visibility, which is not VISIBLE, so nothing
        // is opened and false is returned.
        val decorView = fragment.activity?.window?.decorView
        val isActive = decorView?.visibility == View.VISIBLE
        if (!isActive) return false

        // The report type travels as the enum ordinal, and connect_type may be null when
        // toggleType is null.
        fragment.startActivity(
            Intent(
                fragment.context ?: DataStore2.getApplicationInstance(),
                ActivityRouter.getConnectionReportActivity2Class()
            )
                .putExtra("key_i_report_open_type", ReportOpenType.ConnectReportPageConnected.ordinal)
                .putExtra("connect_type", toggleType?.key)
        )
        return true
    }

    /** 免费时长用尽时检查是否展示试用/付费页面 */
    fun showTrialPageIfNeeded(): Boolean {
        // Returns false for VIP users or when DataStore.connectCount is not zero. Returns true even if the
        // page was skipped because it was already shown.
        if (DataStore2.isVipCheckPassed() || DataStore.connectCount != 0) return false

        val decorView = fragment.activity?.window?.decorView
        val isActive = decorView?.visibility == View.VISIBLE
        if (!isActive) return false

        // The VIP check repeats one already passed above, so only the b_has_show_expired flag
        // decides here; this class never writes that flag.
        if (!DataStore2.isVipCheckPassed() &&
            !KeyValueStore.getDefaultInstance().getBoolean("b_has_show_expired", false)
        ) {
            val intent = Intent(fragment.context ?: DataStore2.getApplicationInstance(), ActivityRouter.getTry3DayPayActivityClass()).apply {
                putExtra("extra_s_vip_root", "connected_free_trial")
                // Assigning flags replaces any flags instead of adding to them.
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
            fragment.startActivity(intent)
        }
        return true
    }

    // ==================== 数据准备 ====================

    /**
     * 准备节点数据
     */
    fun prepareNodeData() {
        // The lambda runs on the IO thread inside prepareData, before the ad and permission step
        // is posted. The config fields are therefore set before prepareVpnPermission can reach
        // startConnection.
        prepareData { nodeExtraBean ->
            val result = resolveNodeConfig(nodeExtraBean, targetPkg)
            cachedConfigUrl = result.first
            configUrl = result.first
            targetPkg = result.second
        }
    }

    /**
     * 准备连接所需的数据
     */
    private fun prepareData(onPrepareDataReady: (NodeExtraBean?) -> Unit) {
        // With no current node, it returns silently and the permission and connect steps never
        // start.
        if (DataStore.curNode == null) return

        ThreadUtils.runOnIo {
            var nodeExtraBean: NodeExtraBean? = null
            var aclString: String? = null
            try {
                // Usage is recorded only while the config flow has no value yet.
                if (dailyUsageRepository.configFlow.value == null) {
                    dailyUsageRepository.recordUsage(DataStore2.getSmilastTempo(), DataStore2.getPerditaTempo())
                }

                // Any exception in this block is only printed, leaving aclString null;
                // writeAclFile then gets an empty bypass array and null dl and si lists.
                aclString = loadCachedNodeConfig()

                viewModel.refreshAcl()
            } catch (e: Exception) {
                if (LogUtil.isLoggingEnabled()) e.printStackTrace()
            }

            val json: JSONObject? = aclString?.let { JSONObject(it) }

            AclFileWriter.getInstance().writeAclFile(
                json?.optJSONArray("bypass_list") ?: JSONArray(),
                json?.optJSONArray("dl_list"),
                json?.optJSONArray("si_list"),
                fragment.context ?: DataStore2.getApplicationInstance()
            )

            // Node extras are read only for a node that carries an app package; otherwise the
            // callback receives null.
            val pkg = DataStore.curNode?.app?.pkg
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    nodeExtraBean = SpHelper.getNodeExtra(fragment.context ?: DataStore2.getApplicationInstance())
                    viewModel.refreshNodeExtra()
                } catch (e: Exception) {
                    if (LogUtil.isLoggingEnabled()) Log.e("VpnConnectionManager", e.message ?: "")
                }
            }

            onPrepareDataReady(nodeExtraBean)
            // Posted to the main thread because the ad controller and the permission activity need
            // it; the callback above has already run by then.
            Handler(Looper.getMainLooper()).post {
                connectedAdManager.tryShowAd { prepareVpnPermission() }
            }
        }
    }

    /**
     * 错误回调
     */
    fun onErrorCode(errorCode: String?) {
        // Only the auth-failure code triggers a token check on the IO thread; any failure there is
        // swallowed by runCatchingOrNull.
        if (errorCode == ServiceException.authFailedCode) {
            ThreadUtils.runOnIo {
                runCatchingOrNull {
                    LocationOrVipRepository.confirmToken(
                        GlobalConfig.getApplication(), false, true,
                        fragment.activity as? BaseActivity
                    )
                }
            }
        }
    }

    /**
     * Marks the current node as lastNode and moves its id to the front of recentNodeIds (remove,
     * then insert at 0, so it appears once). The list is persisted as JSON in a coroutine. The
     * method then builds the region bean, adds download/login nodes when present and stores
     * getOutInfo under config_url_key. Example: with no node package and targetPkg
     * "com.android.chrome", pkgName becomes that package and appName "-".
     */
    fun resolveNodeConfig(nodeExtraBean: NodeExtraBean?, targetPkg: String): Pair<String, String> {
        val appBean = DataStore.curNode
        if (appBean != null) {
            DataStore.lastNode = appBean
            AppScope.scope.launch {
                DataStore.recentNodeIds.remove(appBean.id)
                DataStore.recentNodeIds.add(0, appBean.id)
                KeyValueStore.getInstance(DataStore2.getApplicationInstance(), PreferenceFile.SPUtils.getFileName())
                    .putString("lastNodeIds", DataStore2.gson.toJson(DataStore.recentNodeIds))
            }
        }

        val reginBean = viewModel.buildReginBean()
        if (nodeExtraBean != null && (nodeExtraBean.download != null || nodeExtraBean.login != null)) {
            viewModel.fillDlAndLoginNode(nodeExtraBean, reginBean)
        }

        val resolvedPkgName = DataStore.curNode?.app?.pkg ?: targetPkg
        reginBean.pkgName = resolvedPkgName
        reginBean.appName = DataStore.curNode?.app?.pkg ?: "-"
        val outInfo = reginBean.getOutInfo()
        KeyValueStore.getDefaultInstance().putString("config_url_key", outInfo)
        // Notifies DataStore2 listeners of the new value, then refreshes the shortcut.
        DataStore2.onKeyChange("config_url_key")
        VpnShortcutHelper.updateShortcut(DataStore2.getApplicationInstance())

        return Pair(outInfo, resolvedPkgName)
    }


    fun loadCachedNodeConfig(): String? {
        // The key includes the context's package name, so each package reads its own cached entry;
        // null is returned when none is stored.
        return KeyValueStore.getInstance(
            fragment.context ?: DataStore2.getApplicationInstance(),
            "sp_node_cache"
        ).getString(
            "sp_node_cache_domain_" + (fragment.context ?: DataStore2.getApplicationInstance()).packageName,
            null
        )
    }


    // ==================== VPN 权限与连接 ====================

    /**
     * 准备 VPN 权限
     */
    fun prepareVpnPermission() {
        // On an exception, Stopped is posted and the exception recorded, and the method returns
        // without connecting.
        val intent: Intent? = try {
            VpnService.prepare(fragment.context ?: DataStore2.getApplicationInstance())
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post {
                changeState(BaseService.State.Stopped, e.message.toString(), true, "VpnService.prepare", "", "")
            }
            FirebaseManager.recordException(
                e,
                CustomKeysAndValues.Builder()
                    .putString("ex_from", "VpnConnectionManager")
                    .putString("reason", "VpnService.prepare")
                    .putString("thread", Thread.currentThread().name)
                    .build()
            )
            return
        }

        // A non-null intent means the user has not yet granted VPN consent.
        if (intent != null) {
            val list = (fragment.context ?: DataStore2.getApplicationInstance()).packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (list.isNotEmpty()) {
                // If the fragment is detached, nothing is started and no state change is sent.
                if (fragment.isAdded && fragment.activity != null) {
                    hasTriggerPermissionPage = true
                    Analytics.trackEvent(
                        DataStore2.getApplicationInstance(), Analytics.eventVpnPermissionRequest(), buildPromptParams()
                    )
                    // Request code 1; the result is handled by whoever receives the fragment's
                    // activity result.
                    fragment.startActivityForResult(intent, 1)
                }
            } else {
                // No activity can handle the consent intent, so the flow stops with the
                // permission-denied tag.
                Handler(Looper.getMainLooper()).post {
                    changeState(
                        BaseService.State.Stopped, "Unable to find component:${intent.component?.toShortString()}",
                        true, ServiceException.permissionDeniedMsg, "", ""
                    )
                }
            }
        } else {
            // A null intent means consent is already granted, so it connects at once.
            loadConfigAndConnect()
        }
    }

    /**
     * 启动连接
     */
    private fun startConnection() {
        Core.prepare()
        val params = mutableMapOf<String, Any>()
        DataStore.curNode?.toNodeInfoMap()?.let { params.putAll(it) }
        Analytics.trackEvent(DataStore2.getApplicationInstance(), Analytics.eventConnectStart(), params)
        // The first lambda runs only on failure: it tracks the failure with the error message and
        // opens ConnectFailedActivity with "so".
        runCatchingOrNull({
            Analytics.trackEvent(DataStore2.getApplicationInstance(), Analytics.eventConnectStartFailed(), it.message.toIndexedMap("error_msg"))
            fragment.activity?.let { activity -> ConnectFailedActivity.start(activity, "so") }
        }) {
            // isFirstConnect is not changed by this class, so the third argument is true.
            Core.startService(configUrl, targetPkg, !isFirstConnect, currentMode == 0)
        }
    }

    /**
     * 加载配置并连接
     */
    fun loadConfigAndConnect() {
        // Resolves synchronously on the calling thread, which is main when reached from
        // prepareVpnPermission, so startConnection always has a config.
        if (configUrl.isEmpty() || cachedConfigUrl.isEmpty()) {
            val pkg = DataStore.curNode?.app?.pkg
            var nodeExtra: NodeExtraBean? = null
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    nodeExtra = SpHelper.getNodeExtra(fragment.context ?: DataStore2.getApplicationInstance())
                } catch (e: Exception) { /* ignore */ }
            }
            val result = resolveNodeConfig(nodeExtra, targetPkg)
            cachedConfigUrl = result.first
            configUrl = result.first
            targetPkg = result.second
        }
        startConnection()
    }

    // ==================== 连接上报 ====================

    fun scheduleConnectReport(toggleType: PickSource?, connectingStartTime: Long, isBestServer: Boolean, currentConnectedCount: Int) {
        // A null toggleType sends no report; the zero delay only moves the work onto the IO
        // thread.
        if (toggleType != null) {
            ThreadUtils.runOnIoDelayed({
                val context = fragment.context ?: DataStore2.getApplicationInstance()
                // Visibility is read when the task runs, not when it is scheduled.
                val activityActive = fragment.activity?.window?.decorView?.visibility == View.VISIBLE
                VpnEventReporter.reportConnecting(context, connectingStartTime, toggleType.key,
                    isBestServer, currentConnectedCount, null, activityActive, viewModel.getHighSpeedParams())
            }, 0L)
        }
    }

    // ==================== 内部状态 ====================

    private var isFirstConnect = false
    /**
     * Set by prepareVpnPermission just before launching the consent activity and cleared only by
     * consumeTriggerPermissionPage.
     */
    private var hasTriggerPermissionPage = false

    /** True while the VPN consent dialog launched by prepareVpnPermission has not answered yet. */
    fun isBusy(): Boolean = hasTriggerPermissionPage

    /** The resolved proxy config of the current node; empty until prepareNodeData resolves it. */
    fun getStatusInfo(): String = configUrl

    fun setPrompted(value: Boolean) {
        hasPrompted.set(value)
    }

    /**
     * Returns the previous value and stores the given one in a single atomic step.
     */
    fun getAndSetPrompted(expected: Boolean): Boolean = hasPrompted.getAndSet(expected)

    /**
     * The value is "after" once hasPrompted is true, otherwise "before"; it is attached to the
     * permission-request event.
     */
    fun buildPromptParams(): Map<String, Any> {
        return mapOf(
            "prompt" to if (hasPrompted.get()) "after" else "before"
        )
    }

    /** 消费"是否触发过权限页"标志，返回当前值并重置 */
    fun consumeTriggerPermissionPage(): Boolean {
        // Read and reset make a one-shot flag: after a consent launch, the first call returns true
        // and every later call returns false until the next launch.
        val it = hasTriggerPermissionPage
        hasTriggerPermissionPage = false
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("VpnConnectionManager", "v26,1,2023/7/4,hasTriggerPermissionPage,it:$it")
        }
        return it
    }
}
