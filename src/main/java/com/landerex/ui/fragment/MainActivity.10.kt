package com.landerex.ui.fragment

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.l
import com.landerex.App
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.billing.VipManager
import com.calsatra.android.common.ChannelConfig
import com.calsatra.android.common.ToastUtils
import com.calsatra.android.connect.BackPressListener
import com.calsatra.android.connect.ConnectionState
import com.calsatra.android.connect.ViewCallback
import com.calsatra.android.databinding.DialogVpnTipsBinding
import com.calsatra.android.device.DeviceIdUtil
import com.calsatra.android.launch.LaunchManager
import com.calsatra.android.listener.BoostListener
import com.calsatra.android.node.NodeManager
import com.calsatra.android.node.StartupListener
import com.calsatra.android.pay.BillingManager
import com.calsatra.android.router.ActivityRouter
import com.calsatra.android.service.UserInfoManager
import com.calsatra.android.time.DateUtils
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.util.dp2px
import com.calsatra.android.util.isFastClick
import com.calsatra.android.util.safeRun
import com.calsatra.android.vip.VipStatusChecker
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : Fragment(), Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback,
    BoostListener, ViewCallback, BackPressListener, StartupListener {

    private var pendingAction2: ConnectAction? = null

    private var handler: Handler? = null
    private var lastUpdateTime = -1L
    var serviceState: BaseService.State = BaseService.State.Idle
        private set

    private val connection = ShadowsocksConnection(true)

    lateinit var appPackage: String

    private var rootView: View? = null

    private lateinit var appMainActivity: AppMainActivity
    private var binding2: DialogVpnTipsBinding? = null
    private var iconView: ImageView? = null
    private var serverNameView: TextView? = null
    private val retryCount2 = AtomicInteger(0)
    private var fingerHintPending = false
    private var fromBackground = false

    private val pendingRequests = AtomicInteger(0)
    private var connectionState = ConnectionState.IDLE
    val application: Application = AppProvider.application()
    private var stateFlag = 1

    companion object

    @SuppressLint("CommitPrefEdits")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_main_os, container, false)
        // The stub proxy's viewStub becomes null once the stub has been inflated, so the null
        // check keeps a second inflate from throwing. The inflate must run before
        // binding.statusBarStub.binding is read below, because that binding is only set after
        // inflation.
        val veAppStateBar: ViewStub? = binding.statusBarStub.viewStub
        if (veAppStateBar != null) {
            veAppStateBar.inflate()
        }

        //app状态栏
        binding2 = binding.statusBarStub.binding as? DialogVpnTipsBinding
        iconView = binding2?.ivIcon
        serverNameView = binding2?.tvServerName
        rootView = binding.root

        val vePlaceBar2: View = binding.ivBgBottom
        vePlaceBar2.visibility = View.VISIBLE
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout, com.github.shadowsocks.widget.a)
        // The guide requires the host to be an AppMainActivity; any other host skips it.
        if ((activity as? AppMainActivity)?.needShowGuide() == true) {
            // This listener fires on every global layout pass of contentLayout, not just once.
            binding.contentLayout.viewTreeObserver
                .addOnGlobalLayoutListener { onContentLaidOut() }
            showNewUserGuide()
        }
        //        常规升级
        findView<TextView>(R.id.tv_update).setOnClickListener { v: View? -> openVipUpgrade(v) }

        binding.toolbar.setNavigationIcon(R.drawable.icon_navigation_menu2) // 设置标题的左边图标
        binding.toolbar.setNavigationOnClickListener { v: View? -> openDrawer(v) }

        binding.toolbar.setTitle(getString(R.string.app_name)) // 标题的文字在这个函数里

        safeRun { }
        //主菜单
        binding.toolbar.inflateMenu(R.menu.menu_home_page)
        // This scales the toolbar's third child, if one exists, so it depends on the child order
        // after inflateMenu.
        binding.toolbar.getChildAt(2)?.scaleX = 1.1f
        binding.toolbar.getChildAt(2)?.scaleY = 1.1f
        binding.toolbar.setOnMenuItemClickListener(this)
        initToolbar()

        //悬浮按钮
        binding.fab.initProgress(findView<com.google.android.material.progressindicator.b>(R.id.fabProgress))
        binding2?.llStatus?.setOnClickListener(View.OnClickListener { v: View? -> onCloseClick(v) })

        // The client variant narrows the status, guide and free rows to 35dp side margins. It also
        // shows the top background and hides the bottom one.
        if (ChannelConfig.isClientVariant()) {
            if (binding2?.llStatus != null) {
                val layoutParams2 = binding2!!.llStatus.layoutParams
                if (layoutParams2 is ViewGroup.MarginLayoutParams) {
                    layoutParams2.marginStart = dp2px(35, AppProvider.application())
                    layoutParams2.marginEnd = dp2px(35, AppProvider.application())
                    // getDimension returns pixels as a float, and toInt truncates the fraction.
                    layoutParams2.height = currentContext().resources.getDimension(R.dimen.dph_40)
                        .toInt()
                    // The params must be set back so the view requests a new layout with the
                    // changed values.
                    binding2?.llStatus?.layoutParams = layoutParams2
                }
            }
            val layoutParams3 = binding.llGuide.layoutParams
            if (layoutParams3 is ViewGroup.MarginLayoutParams) {
                layoutParams3.marginStart = dp2px(35, AppProvider.application())
                layoutParams3.marginEnd = dp2px(35, AppProvider.application())
                binding.llGuide.layoutParams = layoutParams3
            }
            val layoutParams4 = binding.llFree.layoutParams
            if (layoutParams4 is ViewGroup.MarginLayoutParams) {
                layoutParams4.marginStart = dp2px(35, AppProvider.application())
                layoutParams4.marginEnd = dp2px(35, AppProvider.application())
                binding.llFree.layoutParams = layoutParams4
            }
            if (binding2?.vBgTop != null) {
                binding2!!.vBgTop.visibility = View.VISIBLE
            }
            if (binding2?.vBgBottom != null) {
                binding2!!.vBgBottom.visibility = View.GONE
            }
        }
        safeRun {
            binding.tvPremium.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_premium, 0, 0, 0)
        }

        initConnection()

        val liveDataList = listOf(
            AppProvider.refreshTrigger(),
            AppProvider.stateChanged(),
            AppProvider.stateChanged(),
            AppProvider.settingsChanged()
        )

        // Every source only triggers refreshVipState and its value is ignored. Observers are tied
        // to viewLifecycleOwner, so they end with the view rather than the fragment.
        liveDataList.forEach { liveData ->
            liveData.observe(
                viewLifecycleOwner
            ) { _: Boolean? -> refreshVipState() }
        }

        binding.llFreeTime.setOnClickListener { v: View? ->
            isFreeTimeEnded(v)
        }

        binding.ivHome.setOnClickListener { v: View? -> onHomeButtonClick(v) }

        (application as? App)?.freeTimeRepository()?.freeTime()?.observe(viewLifecycleOwner) {
            updateRemainTime()
        }

        (application as? App)?.dataUsageRepository()?.dataUsage()?.observe(viewLifecycleOwner) {
            // Data-usage mode takes precedence, and the stop handling runs only when that mode is
            // off.
            if (ChannelConfig.isDataUsageMode()) {
                onDataUsageChanged(it)
            } else if (ChannelConfig.isStopOnDataUsage()) {
                onDataUsageStopped()
            }
        }

        binding.fab.setOnClickListener { v: View? -> onConnectClick(v) }
        ViewCompat.setOnApplyWindowInsetsListener(binding.fab, FabInsetsListener)
        observeState()
        AppProvider.surveyLiveData().observe(viewLifecycleOwner) { config ->
            if (AppProvider.isVip()) {
                return@observe
            }
            if (config != null) {
                // 问卷未完成、有链接且仍在有效期内才展示
                if (!config.isCompleted && !TextUtils.isEmpty(config.url) &&
                    System.currentTimeMillis() <
                    DateUtils.addDays(AppProvider.surveyTime(config.id.toString()), config.days).time
                ) {
                    val survey = findView<ViewStub>(R.id.view_stub_survey)
                    // A ViewStub detaches from its parent when it inflates. A non-null parent
                    // means the survey has not been inflated yet, so later emissions skip the
                    // block instead of calling inflate on a used stub.
                    if (survey.parent != null) {
                        l.q2(currentContext(), l.d2(), l.L(config))
                        surveyView = survey.inflate().findViewById(R.id.survey)
                        val surveyLayout = surveyView
                        if (surveyLayout != null) {
                            AppProvider.setSurveyShown(true)
                            surveyLayout.visibility = View.VISIBLE
                        }
                        val url = config.url
                        val surveyLayout2 = surveyView
                        val btn: TextView? =
                            surveyLayout2?.findViewById(R.id.tv_survey)
                        if (btn != null)
                            btn.text =
                                getString(
                                    R.string.s_day_free_vip_will_be_given_,
                                    config.days
                                )
                        surveyView
                            ?.setOnClickListener { view ->
                                if (view.isFastClick()) {
                                    return@setOnClickListener
                                }
                                l.q2(currentContext(), l.x0(), l.L(config))
                                val intent = Intent(currentContext(), ActivityRouter.webActivityClass())
                                // Request code 4 is passed both as the result code and as the
                                // "request_code" extra. trimEnd('/') turns a base such as "x/"
                                // into "x?aid=…", so the query never follows a slash.
                                startActivityForResult(
                                    intent.putExtra(
                                        "url",
                                        "${url?.trimEnd('/')}?aid=" +
                                            DeviceIdUtil.getAid(AppProvider.application()) +
                                            "&country=" + AppProvider.countryCode() +
                                            "&qid=" + config.id +
                                            "&chid=2010022&subchid=1"
                                    ).putExtra("src", 101)
                                        .putExtra("request_code", 4), 4
                                )
                                l.q2(currentContext(), l.U0(), l.L(config))
                            }

                        onSurveyShown()
                    }
                }
            }
        }

        LaunchManager.getInstance().autoConnectEvent().observe(viewLifecycleOwner) {
            // A null or false emission never connects, and canAutoConnect can still veto a true
            // one.
            if (it == true && canAutoConnect()) {
                autoConnect(
                    "observe"
                )
            }
        }

        VipManager.vipExpiredEvent().observe(viewLifecycleOwner) {
            if (it == true) {
                // Posting false consumes the event. Without this, LiveData would replay the stored
                // true to the observer registered on the next view and repeat the expiry handling.
                VipManager.vipExpiredEvent().postValue(false)
                val currentServer = NodeManager.currentNode()
                // This runs only when the current node is a VIP node and the user is no longer
                // VIP. The toast depends on serviceState.canStop, but the node is marked invalid
                // either way.
                if (currentServer?.isVipNode() == true && !AppProvider.isVip()) {
                    // 处理 VIP 到期提示
                    if (serviceState.canStop) {
                        ToastUtils.show(
                            AppProvider.application(),
                            R.string.free_one_expired1
                        )
                        com.github.shadowsocks.a.A()
                    }

                    val vip = NodeManager.currentNode()
                    vip?.isInvalid = true
                }
                UserInfoManager.refreshUserInfo(
                    currentContext(),
                    false,
                    false
                )
                //会员到期后,更新状态信息
                if (ChannelConfig.isVipRefreshEnabled()) {
                    activity?.let {
                        VipStatusChecker.check(it)
                    }
                }
            }
        }

        VipManager.purchaseCheckEvent().observe(viewLifecycleOwner) {
            if (it == true) {
                // Both callback arguments are ignored, and any completed query leads to a forced
                // VIP status refresh.
                BillingManager.getInstance().queryPurchases({ _, _ ->
                    VipManager.refreshVipStatus(currentContext(), true)
                }, null, false, false)
            }
        }

        loadData()
        initListeners()
        // The params are changed only when flAd sits in a ConstraintLayout. Setting them back
        // applies the change.
        val layoutParams = binding.flAd.getLayoutParams()
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.j = binding.llTop.getId()
            binding.flAd.setLayoutParams(layoutParams)
        }
        return binding.root
    }

}
