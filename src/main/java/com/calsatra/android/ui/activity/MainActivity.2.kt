package com.calsatra.android.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentContainerView
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.android.App
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.anim.GuideAnimation
import com.calsatra.android.bean.NodeExtraBean
import com.calsatra.android.compat.ContextColors
import com.calsatra.android.config.AbTestConfig
import com.calsatra.android.config.AppLog
import com.calsatra.android.config.ColdLaunchConfig
import com.calsatra.android.extra.NodeExtraLoader
import com.calsatra.android.node.ConnectionListener
import com.calsatra.android.node.NodeManager
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.proxy.ProxyInfo
import com.calsatra.android.route.RouteListManager
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.utils.ClickDebouncer
import com.calsatra.android.utils.DimenUtil
import com.calsatra.android.viewmodel.MainViewModel
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : BaseActivity(), View.OnClickListener, Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback, AdEventListener, AdLoadListener, PayCallback, ConnectionListener {

    private lateinit var viewModel: MainViewModel
    private var serviceState = BaseService.State.Idle
    private var bottomView: View? = null
    private val adCounter = AtomicInteger(0)
    private var adShownOnce = false
    private val guideConfirmed = AtomicBoolean(false)
    private var guideShown = false
    private var menuTitleView: TextView? = null
    private var connectStartTime: Long = -1


    companion object {
        fun getInstance(): MainActivity {
            return instance
        }

        private fun refreshNodeConfig(activity: MainActivity) {
            var extra: NodeExtraBean? = null
            var domainsJson: String? = null
            try {
                val app = activity.application as? App
                // Config is loaded only when the store holds no data yet, so a repeat refresh
                // reuses what is already there.
                if (app?.getConfigStore()?.getConfigData()?.value == null) {
                    (activity.application as? App)?.getConfigStore()
                        ?.loadConfig(AppContext.getConfigId(), AppContext.getConfigVersion())
                }
                domainsJson = activity.getCachedDomain()
                activity.viewModel.onDomainConfigReady()
            } catch (e: ProxyInfo) {
                if (AppLog.isDebug()) e.printStackTrace()
            }
            // With no cached domains, json is null and updateLists receives null for all three
            // arrays.
            val json = domainsJson?.let { JSONObject(it) }
            RouteListManager.getInstance().updateLists(
                json?.optJSONArray("bypass_list"),
                json?.optJSONArray("dl_list"),
                json?.optJSONArray("si_list"),
                activity
            )
            // Node extras are loaded only when the current node has a non-empty app package;
            // otherwise extra stays null and applyNodeExtra still runs with null.
            val pkg = NodeManager.getCurrentNode()?.app?.pkg
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    extra =
                        NodeExtraLoader.load(activity)
                    activity.viewModel.onNodeExtraReady()
                } catch (e: ProxyInfo) {
                    if (AppLog.isDebug()) Log.e(
                        "MainActivity",
                        e.message ?: ""
                    )
                }
            }
            activity.applyNodeExtra(extra)
            // Posted to the main looper, so the ad countdown starts on the UI thread whichever
            // thread ran this refresh.
            Handler(Looper.getMainLooper()).post {
                activity.startAdCountdown()
            }
        }

        /**
         * The overlay is hidden and both highlight tags are cleared before the debounce check, so
         * a fast repeat click still dismisses the guide; only performGuideAction is debounced.
         */
        private fun dismissGuideOverlay(activity: MainActivity, view: View) {
            activity.binding.hclDi3.visibility = View.GONE
            activity.updateNodeStatusVisibility()
            activity.binding.hclDi3.setMaskTopView(false)
            activity.binding.highlightIcon.setTag(R.id.tag_highlight, false)
            activity.binding.highlightLayout.setTag(R.id.tag_highlight, false)

            if (ClickDebouncer.isFastClick(view)) return
            activity.performGuideAction()
        }

        private fun onGuideConfirmClick(
            dialog: Dialog?,
            activity: MainActivity,
            view: View
        ) {
            dialog?.dismiss()
            // The flag is set before prepareVpn so that code reached from it already sees the
            // guide as confirmed.
            activity.guideConfirmed.set(true)
            com.google.firebase.l.c2(
                activity,
                com.google.firebase.l.a_4.a0()
            )
            activity.prepareVpn()
        }
    }

    private fun inflateNodesStub() {
        if (shouldShowVipUpgrade()) {
            // After inflation the stub is detached and its parent becomes null, so this check
            // keeps a second call from inflating it again.
            findViewById<ViewStub>(R.id.view_stub_nodes)?.let { stub ->
                if (stub.parent != null) {
                    val inflatedView = stub.inflate()

                    val contentView =
                        inflatedView.findViewById<FragmentContainerView>(R.id.content)
                    contentView.visibility = View.VISIBLE
                }
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    private fun updateVipMenu() {
        // The no-ad menu entry is shown only to users who are not VIP.
        binding.toolbar.menu?.findItem(R.id.menu_vip)?.isVisible = !AppContext.isVip()
        updateVipMenu2()
        binding.toolbar.menu.findItem(R.id.menu_vip)
            .setIcon(ContextColors.getDrawable(this, R.drawable.ic_no_ad))
        getSharedPreferences(packageName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("guide_viewed", true)
            .apply()
    }

    private fun showUpgradeIfNeeded() {
        // The prompt needs a non-VIP user, cold launch enabled, a pending prompt and a last prompt
        // time of exactly 0.
        if (!AppContext.isVip() && ColdLaunchConfig.isEnabled(this) && AppContext.getPendingVipPrompt() == true && AppContext.getLastPromptTime(
                this
            ) == 0L
        ) {
            // The pending flag is cleared before the prompt is shown, so a later call shows it no
            // more than once.
            AppContext.setPendingVipPrompt(false)
            AppContext.showVipPrompt(this)
        }
    }

    private fun showForceGuide() {
        if (!AbTestConfig.isForceGuideEnabled()) return
        binding.highlightLayout.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuide2Pro.visibility = View.VISIBLE
        binding.hclHomeForceGuide2Pro.setMaskTopView(true)
        binding.forceGuideHighlight.setTag(R.id.tag_highlight, true)
        val radius: Float = resources.getDimension(R.dimen.dph_50)
        // 调整高光间距
        val tune = radius / 10

        binding.highlightLayout.maskPaddingLeft = tune
        binding.highlightLayout.maskPaddingRight = tune
        binding.highlightLayout.maskPaddingTop = tune
        binding.highlightLayout.maskPaddingBottom = tune
        // A 1000dp radius is far larger than the highlighted view, so its corners round as far as
        // the view's size allows.
        binding.highlightLayout.setMaskCornerRadius(DimenUtil.dp2px(1000, this))
        binding.hclHomeForceGuide2Pro.setOnClickListener { view ->
            dismissForceGuide(this, view)
        }
        binding.forceGuideItem.isSelected = true
        GuideAnimation.start(binding.ivHomeForceGuide2)
        com.google.firebase.l.c2(
            this,
            com.google.firebase.l.a_4.z1()
        )
    }

}
