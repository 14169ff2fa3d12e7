package com.landerex.ui.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.landerex.App
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.ads.AdManager
import com.calsatra.android.ads.AdScenes
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.common.DeviceHelper
import com.calsatra.android.common.FeatureSwitch
import com.calsatra.android.common.LogHelper
import com.calsatra.android.connection.BackPressListener
import com.calsatra.android.connection.ConnectionState
import com.calsatra.android.connection.ViewCallback
import com.calsatra.android.databinding.LayoutHomeHeaderBinding
import com.calsatra.android.exception.ConfigLoadException
import com.calsatra.android.ext.dpToPx
import com.calsatra.android.ext.isFastClick
import com.calsatra.android.gift.GiftHelper
import com.calsatra.android.helper.ConnectReporter
import com.calsatra.android.helper.PulseAnimation
import com.calsatra.android.model.AccNodeConfig
import com.calsatra.android.res.DrawableLoader
import com.calsatra.android.reward.RewardAdState
import com.calsatra.android.route.RuleListManager
import com.calsatra.android.router.PageRouter
import com.calsatra.android.startup.StartupFlags
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.storage.AccNodeReader
import com.calsatra.android.storage.PrefsStore
import com.calsatra.android.task.TaskRunner
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.util.VersionUtils
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

// Excerpt of MainActivity: the part that handles the launch checks, the menu and
// force-guide and connect-tip views, and the remote config and node loading.
// Members used here and declared in other parts:
// val binding: com.calsatra.android.databinding.FragmentMainBinding
// val safeContext: Context
// val nodeSession: com.calsatra.android.repository.NodeSession
// fun showVideoLoadFailedDialog()
// fun setFromBackground(fromBackground: Boolean = false)
// fun applyConnectAction(..., action: ConnectAction, ...)
// fun applyAccNodeConfig(config: AccNodeConfig?): Boolean
// fun loadCachedDomain(): String?
// fun clearHighlight()
// fun loadRewardAd()
// fun noOp()
// fun resetAndRefresh(activity: MainActivity)
class MainActivity : Fragment(),
    Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback,
    BoostListener,
    ViewCallback,
    BackPressListener, StartupListener
{

    private var connectedAction: ConnectAction? = null
    private var rootView: View? = null
    private var pendingAction: String? = null
    private val appMainActivity: AppMainActivity
    private val pendingRequests: AtomicInteger = AtomicInteger(0)
    private var connectionState: ConnectionState = ConnectionState.IDLE

    private var binding2: LayoutHomeHeaderBinding? = null

    // -1 until assigned and is reported as-is by reportStatus.
    private var lastUpdateTime: Long = -1

    lateinit var appPackage: String

    private val retryCount = AtomicInteger(0)

    private val connectAttempts = AtomicInteger(0)

    private var guideShown = false

    private var tipsPending = false

    private var progressAnimator: ObjectAnimator? = null

    private val application: Application = AppProvider.getApplication()

    private val connection: ShadowsocksConnection

    companion object {
        // 确保远程配置对象存在，获取状态
        private fun initRemoteConfig() {
            (AppProvider.getApplication() as? App)?.configRepository
                ?.fetch(AppProvider.getConfigServer(), AppProvider.getConfigVersion())
            (AppProvider.getApplication() as? App)?.lineRepository
                ?.fetch(AppProvider.getLineServer(), AppProvider.getLineVersion())
        }

        //引导
        private fun onForceGuideDismiss(
            activity: MainActivity,
            view: View
        ) {
            activity.binding.highlightContainer.setTag(R.id.tag_highlight, false)
            activity.binding.hclHomeForceGuide2Pro.visibility = View.GONE
            activity.binding.ivHomeForceGuide2.clearAnimation()
        }

        //连接返回操作
        private fun onResultReady(activity: MainActivity, action: ConnectAction) {
            activity.applyConnectAction(action = action)
        }

        // 统计状态曝光事件
        private fun reportStatus(activity: MainActivity, action: ConnectAction) {
            ConnectReporter.report(activity.safeContext, activity.lastUpdateTime, action.resultCode)
        }

        // 刷新进度百分比文字
        private fun onProgressUpdate(activity: MainActivity, animator: ValueAnimator) {
            // The text comes from the bar's current progress, not the animator's value. For
            // example, a progress of 37 shows "37%".
            activity.binding.tvProgress.text = "${activity.binding.progressBar.progress}%"
        }

        //connect按钮点击
        private fun onConnectTipClick(
            activity: MainActivity,
            view: View
        ) {
            activity.binding.hclDi3.visibility = View.GONE
            activity.clearHighlight()
            activity.binding.hclDi3.setMaskTopView(false)
            activity.binding.ivConnect.setTag(R.id.tag_highlight, false)
            activity.binding.highlightContainer.setTag(R.id.tag_highlight, false)
            // The tip views and highlight tags are cleared before the fast-click check, so even a
            // rapid repeat tap dismisses the tip. Only setFromBackground is throttled.
            if (view.isFastClick()) return

            activity.setFromBackground()
        }

        private fun onConnectClick2(
            activity: MainActivity,
            view: View
        ) {
            // The throttle comes before the event is sent, so a rapid repeat tap neither reports
            // nor opens a dialog or ad.
            if (view.isFastClick()) return
            com.google.firebase.l.q2(
                activity.safeContext,
                com.google.firebase.l.a_4.g0(),
                mapOf(
                    "loaded" to if (RewardAdState.getInstance().loadedState.value == true) "yes" else "no"
                )
            )
            if (RewardAdState.getInstance().loadedState.value == true) {
                activity.loadRewardAd()
            } else {
                activity.showVideoLoadFailedDialog()
            }
        }

        //配置节点信息
        private fun loadNodeConfig(activity: MainActivity) {
            // 确保远程配置对象存在，获取状态
            var domain: String? = null
            var nodeBean: AccNodeConfig? = null
            try {
                //先保证远程配置索引值刷新完成
                val isConfigGet =
                    (activity.application as? App)?.configRepository
                        ?.configData?.value != null
                // A fetch is started only when no config data is held yet.
                if (!isConfigGet) {
                    (activity.application as? App)?.configRepository
                        ?.fetch(AppProvider.getConfigServer(), AppProvider.getConfigVersion())
                }
                domain = activity.loadCachedDomain()
                activity.nodeSession.loadNodes()
            } catch (e: ConfigLoadException) {
                if (LogHelper.isDebug()) {
                    e.printStackTrace()
                }
            }

            // If loading failed or no domain was cached, domain is null and all three lists are
            // passed as null.
            val domainJs = domain?.let { JSONObject(it) }
            RuleListManager.getInstance().update(
                domainJs?.optJSONArray("bypass_list"),
                domainJs?.optJSONArray("dl_list"),
                domainJs?.optJSONArray("si_list"),
                activity.safeContext
            )
            val accNode = StartupFlags.getAccNode()
            // Acc nodes are read only when the acc node has a non-empty app package. A null node,
            // app or pkg skips this block.
            if (accNode?.app?.pkg?.let { pkg ->
                    return@let !TextUtils.isEmpty(
                        pkg
                    )
                } == true
            ) {
                try {
                    nodeBean = AccNodeReader.read(activity.safeContext)
                    activity.nodeSession.loadAccNodes()
                } catch (e: ConfigLoadException) {
                    if (LogHelper.isDebug()) {
                        Log.e("MainActivity", e.message ?: "")
                    }
                }
            }
            // This runs even when the read above failed or was skipped, so nodeBean can be null
            // here.
            activity.applyAccNodeConfig(nodeBean)
            // 主线程处理 UI
            Handler(Looper.getMainLooper()).post {
                resetAndRefresh(activity)
            }
        }
    }

    private fun showGiftFragment() {
        // The first-launch check runs even when the fragment is detached and the gift UI is not
        // shown.
        checkFirstLaunch()
        activity?.let {
            GiftHelper.show(
                it,
                R.id.fl_gift_container
            ) {
                startActivity(
                    Intent(
                        safeContext,
                        PageRouter.getGiftTargetActivity()
                    ).putExtra("extra_b_is_auto", false)
                )
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    private fun updateVipMenu() {
        // The VIP menu entry is hidden once the user is VIP.
        binding.toolbar.menu?.findItem(R.id.menu_vip)
            ?.isVisible = !AppProvider.isVip()
        // 更新 VIP 状态 UI
        (activity as? AppMainActivity)?.refreshVipState()
        // 设置 VIP 菜单图标
        binding.toolbar.menu.findItem(R.id.menu_vip).icon =
            DrawableLoader.get(safeContext, R.drawable.ic_no_ad)

        val sp =
            safeContext.getSharedPreferences(safeContext.packageName, Context.MODE_PRIVATE)
        // apply() writes asynchronously, so the flag may not be on disk when this returns.
        sp.edit().putBoolean("guide_viewed", true).apply()
    }

    private fun showForceGuide() {
        // With the switch off, no view, tag or event changes here.
        if (!FeatureSwitch.isForceGuideEnabled()) {
            return
        }
        // These highlight tags are reset to false in onForceGuideDismiss.
        binding.highlightContainer.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuide2Pro.visibility = View.VISIBLE
        binding.hclHomeForceGuide2Pro.setMaskTopView(true)
        binding.ivProEntry.setTag(R.id.tag_highlight, true)
        // getDimension returns pixels, so this is one tenth of the dph_50 dimension in pixels. For
        // example, 100px gives a 10px mask padding on every side.
        val dp25 = resources.getDimension(R.dimen.dph_50) / 10
        binding.highlightContainer.setMaskPaddingLeft(dp25)
        binding.highlightContainer.setMaskPaddingRight(dp25)
        binding.highlightContainer.setMaskPaddingTop(dp25)
        binding.highlightContainer.setMaskPaddingBottom(dp25)
        binding.highlightContainer.setMaskCornerRadius(
            dpToPx(
                1000,
                safeContext
            )
        )
        binding.hclHomeForceGuide2Pro.setOnClickListener { view ->
            onForceGuideDismiss(
                this,
                view
            )
        }
        binding.tvForceGuide.isSelected = true
        PulseAnimation.start(binding.ivHomeForceGuide2)
        com.google.firebase.l.r2(
            safeContext,
            com.google.firebase.l.a_4.O1()
        )
    }

    private fun checkConnectTips() {
        if (LogHelper.isDebug()) {
            LogHelper.d("MainActivity", "checkConnectTips->")
        }
        val preferences = PrefsStore.get(
            safeContext,
            safeContext.packageName
        )
        // When no first-use version is stored, the current version code is the default. A user
        // with no stored value then counts as new and passes the upgrade check below.
        val firstUseVersion = preferences.getInt(
            "i_new_user_version",
            VersionUtils.getVersionCode(AppProvider.getApplication())
        )
        // Upgraded users never get the connect tip. For example, a stored 40 with a current
        // version of 42 returns here.
        if (VersionUtils.getVersionCode(AppProvider.getApplication()) > firstUseVersion) {
            if (LogHelper.isDebug()) {
                LogHelper.d(
                    "MainActivity",
                    "checkConnectTips ,return ,is upgrade user,firstUseVersion:$firstUseVersion"
                )
            }
            return
        }
        binding.hclDi3.setMaskTopView(false)
        binding.hclFirstGuide.setMaskTopView(false)
        if (AppProvider.isNewUserEntryEnabled() == true) {
            binding2?.tipsLayout?.visibility = View.VISIBLE
        }
        // The mask flags and the header tips layout above are already applied before this early
        // return, so they take effect even when the tip was shown before.
        if (StartupFlags.isConnectTipsShown() == true) {
            if (LogHelper.isDebug()) {
                LogHelper.d(
                    "MainActivity",
                    "checkConnectTips ,return ,has showed tips"
                )
            }
            return
        }
        // Marking the tip as shown lets later calls stop at the check above without reading the
        // switches again.
        if (FeatureSwitch.isConnectTipsDisabled() || FeatureSwitch.isGuideDisabled()) {
            StartupFlags.setConnectTipsShown(true)
            return
        }

        binding.ivConnect.setTag(R.id.tag_highlight, true)
        binding.highlightContainer.setTag(R.id.tag_highlight, true)
        binding.hclDi3.visibility = View.VISIBLE
        binding2?.tipsArrow?.visibility = View.GONE
        binding.hclDi3.setMaskTopView(true)
        //设置蒙层点击
        binding.ivConnect.setOnClickListener { view ->
            onConnectTipClick(
                this,
                view
            )
        }
    }

    private fun startBackgroundLoad() {
        if (StartupFlags.getAccNode() == null) {
            return
        }
        if (StartupFlags.getAccNode() != null) {
            // Node loading runs off the main thread.
            TaskRunner.runAsync { loadNodeConfig(this) }
        }
    }

    private fun requestPermissions() {
        activity?.let {
            AdManager.get(AdScenes.getResultScene())
                .show(it, false, connectionState) { noOp() }
        }
        // The ad call receives the state from before this reset. The reset also happens when the
        // fragment has no activity.
        connectionState = ConnectionState.IDLE
    }

    private fun checkFirstLaunch() {
        // All four must hold: not VIP, ads allowed on this device, a first launch pending, and no
        // first-launch time recorded yet (0L).
        if (!AppProvider.isVip()
            && DeviceHelper.isAdAllowed(safeContext)
            && AppProvider.isFirstLaunchPending() == true &&
            AppProvider.getFirstLaunchTime(safeContext) == 0L
        ) {
            // The pending flag is cleared before onFirstLaunch, so the first-launch handling runs
            // once per pending flag.
            AppProvider.setFirstLaunchPending(false)
            AppProvider.onFirstLaunch(safeContext)
        }
    }
}
