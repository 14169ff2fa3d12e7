/*
 * Runs the main VPN screen. It binds to the Shadowsocks background service through
 * ShadowsocksConnection and turns every state report (onServiceConnected, stateChanged,
 * onServiceDisconnected) into a call to changeState, which updates the views, DataStore and the
 * per-state handlers. onCreateView must run setupAll before initManagers, because the managers are
 * built from the views and bindings that setupAll fills in; startObservers comes after both. Most
 * work is handed to manager objects that read and write this fragment's fields (serviceState,
 * pageResumed, the ad flags, the timer task) through lambdas, so they always see current values
 * rather than copies. A connect request made while connected is queued in
 * pendingConnect/pendingToggleType and replayed once the service reports Stopped.
 */
package com.landerex.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.PreferenceDataStore
import com.mibelor.naos.ui.repository.LocationOrVipRepository as ConnectionRepository
import com.galtenor.kxqp.util.ShowDialogPath as ActionReporter
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.google.android.material.snackbar.Snackbar
import com.landerex.App
import com.landerex.bean.AccNodeBean
import com.landerex.ui.manager.ConnectAnimationManager
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.R
import com.calsatra.android.ads.CacheRegistry as AdCache
import com.calsatra.android.ads.AdSdkFactory as AdManager
import com.calsatra.android.ads3.ThemedActivity as AdPageHost
import com.calsatra.android.ads3.AdPosition as AdPlacement
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.agreement.PickSource as ToggleType
import com.calsatra.android.store.DataStore2 as AppGlobals
import com.calsatra.android.store.SessionInfo
import com.calsatra.android.core.StateAwareApplication
import com.calsatra.android.databinding.FragmentMainBinding
import com.calsatra.android.databinding.LayoutNodeBannerBinding
import com.calsatra.android.databinding.LayoutServerButtonBinding
import com.calsatra.android.databinding.LayoutServerButtonBindingImpl
import com.calsatra.android.error.ServiceException as NodeLoadException
import com.calsatra.android.config.UserInfoRepository as VipEvents
import com.calsatra.android.executor.AppScopes
import com.calsatra.android.tasks.ThreadUtils as IoExecutor
import com.calsatra.android.utils2.VpnEventReporter as ConnectionReporter
import com.calsatra.android.utils2.VipExpiredManager as DialogTracker
import com.calsatra.android.viewmodel3.PromotionStateViewModel as NodeViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel
import com.calsatra.android.viewmodel3.BannerGate
import com.calsatra.android.home.ActivityResultHandler
import com.calsatra.android.home.AutoConnectManager
import com.calsatra.android.home.ConnectAdController as ConnectedAdManager
import com.calsatra.android.home.ConnectionToggleManager
import com.calsatra.android.home.ConsentPermissionManager
import com.calsatra.android.home.ConnectionEventHandler as DataStoreChangeHandler
import com.calsatra.android.home.PromotionBanner as ExclusiveOfferManager
import com.calsatra.android.home.LocationCheckManager
import com.calsatra.android.manager.MainFragmentHost
import com.calsatra.android.home.NodeStatusView as NodeInfoUIUpdater
import com.calsatra.android.home.ResumeTaskManager
import com.calsatra.android.home.ServerSlowBannerManager
import com.calsatra.android.home.SurveyController as SurveyManager
import com.calsatra.android.home.ConnectTimer as TimeUIUpdater
import com.calsatra.android.home.ConnectStateUpdater as VipUIUpdater
import com.calsatra.android.home.VpnConnectionManager
import com.calsatra.android.model.PurchaseDataResponse
import com.github.shadowsocks.preference.OnPreferenceDataStoreChangeListener
import com.calsatra.android.page.IdentifiablePage
import com.calsatra.android.promotion2.PurchaseTracker as PurchaseHandler
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.routing.ActivityRouter
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.tasks.ThreadUtils as ThreadUtil
import com.calsatra.android.ads5.ToastUtils as ToastUtil
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.ui3.PrivateBrowserActivity
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectFailedActivity
import com.calsatra.android.extension.ClickThrottle as ClickGuard
import com.calsatra.android.extension.delaySchedule
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.extension.toIndexedMap
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.viewmodel.SplashViewModel
import com.calsatra.android.vip.VipPayFragment
import com.calsatra.android.widget.ConnectButtonView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

/**
 * The fragment is its own service callback (state, traffic and binder death), preference-store
 * listener, DataStore listener and the MainFragmentHost that the managers call back into.
 */
class MainFragment : BaseFragment(), ShadowsocksConnection.Callback, AdPageHost, OnPreferenceDataStoreChangeListener, IdentifiablePage,
	MainFragmentHost {

	//region property

	private var disconnectedNode: AccNodeBean? = null
	/**
	 * These three lateinit views are assigned in initViews; reading them before setupAll runs
	 * throws.
	 */
	private lateinit var tvStatus: TextView
	private lateinit var tvTime: TextView
	private lateinit var llSpeed: ViewGroup
	/**
	 * The rate views are looked up by id inside llSpeed and may be null, so trafficUpdated writes
	 * to them with safe calls.
	 */
	private var tvTxRate: TextView? = null
	private var tvRxRate: TextView? = null
	private var nodeBannerBinding: LayoutNodeBannerBinding? = null
	/**
	 * Inflated in onCreateView; every method that touches views depends on it being set first.
	 */
	lateinit var binding: FragmentMainBinding
	private var serverButtonBinding: LayoutServerButtonBinding? = null
	private var ivNodeFlag: ImageView? = null
	private var tvNodeName: TextView? = null
	private var tvNodeDesc: TextView? = null
	/**
	 * True only between onResume and onPause; the auto-connect, consent and ad-consent code reads
	 * it through lambdas.
	 */
	private var pageResumed = false
	/**
	 * Created and replaced by ConnectionToggleManager through getter/setter lambdas;
	 * cancelConnectTimer cancels it only when clickTriggered is set.
	 */
	private var connectTimerTask: TimerTask? = null
	/**
	 * Set by the toggle manager; onStopped uses it to pick the end type "click" or "other" for the
	 * disconnect report.
	 */
	private var clickTriggered = false
	/**
	 * Both ad flags are written by ConnectionToggleManager and read by the animation,
	 * location-check and report calls.
	 */
	private var isAdShowed = false
	private var isInterstitialAdShowed = false
	/**
	 * A connect queued while the service is running; resumePendingConnect consumes it once, after
	 * the next Stopped state.
	 */
	private var pendingConnect = false
	private var pendingToggleType: ToggleType? = null
	/**
	 * Holds only trackable toggle types; it feeds the node-fail and connect reports and is cleared
	 * at the end of onConnected.
	 */
	private var lastToggleType: ToggleType? = null

	/**
	 * Must be assigned before onCreateView, because initUiManagers, initConnectionManagers and
	 * initActivityResultHandler pass it to managers, and updateDailyUsageLater reads it.
	 */
	lateinit var dailyUsageRepository: DailyUsageRepository
	private lateinit var surveyManager: SurveyManager
	private lateinit var animationManager: ConnectAnimationManager
	private lateinit var consentPermissionManager: ConsentPermissionManager
	private lateinit var autoConnectManager: AutoConnectManager
	private lateinit var serverSlowBannerManager: ServerSlowBannerManager
	private lateinit var connectedAdManager: ConnectedAdManager
	private lateinit var nodeInfoUIUpdater: NodeInfoUIUpdater
	private lateinit var timeUIUpdater: TimeUIUpdater
	private lateinit var vipUIUpdater: VipUIUpdater
	private lateinit var vpnConnectionManager: VpnConnectionManager
	private lateinit var resumeTaskManager: ResumeTaskManager
	private lateinit var activityResultHandler: ActivityResultHandler
	private lateinit var connectionToggleManager: ConnectionToggleManager
	private lateinit var locationCheckManager: LocationCheckManager
	private lateinit var exclusiveOfferManager: ExclusiveOfferManager
	private lateinit var dataStoreChangeHandler: DataStoreChangeHandler
	private var connectButton: ConnectButtonView? = null
	/**
	 * LinkedHashSet keeps insertion order and drops repeats; the show*Ui methods fade all these
	 * views to alpha 0 and disable them while connecting, then restore them.
	 */
	private val animatedViews: MutableSet<View> = LinkedHashSet()
	/**
	 * False from showConnectingUi until a non-connected state arrives or the connected progress
	 * animation finishes; connect-button clicks are dropped while it is false.
	 */
	private var canClick = true

	/**
	 * Lazy, so the lambda is created on first use, when LocationCheckManager is built. With a node
	 * it logs and prepares node data. With an error it reports the failure, moves the UI to
	 * Stopped carrying the error fields and opens the failure page with "no_nodes". When both are
	 * null, or the fragment has no activity, nothing happens.
	 */
	private val onNodeCallback: (AccNodeBean?, Int, NodeLoadException?) -> Unit by lazy {
		{ bean: AccNodeBean?, _: Int, error: NodeLoadException? ->
			val activity = activity
			if (activity != null) {
				if (bean != null) {
					Analytics.logEvent(AppGlobals.getApplication(), Analytics.nodeSelected())
					vpnConnectionManager.prepareNodeData()
				} else if (error != null) {
					Analytics.reportNodeFail(lastToggleType?.name, error)
					// changeState touches views, so it is posted to the main thread.
					ThreadUtil.runOnMain {
						changeState(
							BaseService.State.Stopped, activity.getString(2131886448), true,
							error.what, error.message, error.dfCode
						)
					}
					ConnectFailedActivity.start(activity, "no_nodes")
				}
			}
		}
	}
	/**
	 * The node and promotion view models are shared with the host activity; mainViewModel belongs
	 * to this fragment only.
	 */
	private val nodeViewModel by activityViewModels<NodeViewModel>()
	internal val promotionViewModel by activityViewModels<PromotionViewModel>()
	val mainViewModel by viewModels<MainViewModel>()
	/**
	 * Shared with ConnectedAdManager, which receives this same instance.
	 */
	private val adLoadCount = AtomicInteger(0)
	/**
	 * Wall-clock start of the current attempt, set in showConnectingUi and reset to -1 after a
	 * connect or a failure. For example, a start at 1,000 ms and a Connected report at 7,000 ms
	 * give 6,000 ms, which is over the 5,000 ms slow threshold.
	 */
	private var connectStartTime = -1L
	/**
	 * Shared with the toggle, ad and result managers. onStateReset copies it into
	 * lastConnectAttempts and zeroes it on Stopped; showConnectedAd runs only when it is above 0.
	 */
	private val connectAttempts = AtomicInteger(0)
	private val lastConnectAttempts = AtomicInteger(0)
	private val application: Application = AppGlobals.getApplication()
	/**
	 * The last state applied by changeState. It is assigned after the per-state handler runs, so
	 * handlers can compare the new state with the previous one.
	 */
	private var serviceState = BaseService.State.Idle
	/**
	 * listenForDeath makes the connection call onBinderDied when the service process dies.
	 */
	private val connection = ShadowsocksConnection(listenForDeath = true)
	private val purchaseCallback: (PurchaseDataResponse) -> Unit = { purchase ->
		PurchaseHandler.trackRestoredPurchase(safeContext(), purchase)
	}

	//endregion

	//region init view
	private fun setupAll() {
		// Built by hand from the ll_server view before initViews, because initViews and
		// initServerButton use this binding.
		serverButtonBinding = LayoutServerButtonBindingImpl(binding.root.findViewById(R.id.ll_server))
		initViews()
		initConnectButton()
		setupToolbar()
		initServerButton()
		observeLiveData()
		setClickListeners()
		// Runs last because it adds the node-banner root, which only exists after initViews has
		// inflated the stub.
		collectAnimatedViews()
	}

	private fun initViews() {
		// Only TextView children are marked selected; other child views are skipped.
		binding.buttonServerGr.children.forEach {
			(it as? TextView)?.isSelected = true
		}
		binding.buttonPrivateBrowserGr.children.forEach {
			(it as? TextView)?.isSelected = true
		}
		binding.rotateViewEoBg.visibility = View.VISIBLE
		// The image is set after the view's next layout pass, and only if the fragment is still
		// attached with a view; runCatchingOrNull swallows any failure.
		binding.rotateViewEoBg.post {
			runCatchingOrNull {
				if (isAdded && view != null) {
					binding.rotateViewEoBg.setImageResource(2131231141)
				}
			}
		}

		// DataBinding's ViewStubProxy returns a null viewStub once inflated, so this inflates at
		// most once.
		binding.stubNodeBanner.viewStub?.inflate()
		nodeBannerBinding = binding.stubNodeBanner.binding as? LayoutNodeBannerBinding
		// Selected state on the banner, the VIP icon and the status text follows whether the VIP
		// check passes.
		nodeBannerBinding?.root?.isSelected = AppGlobals.isVipCheckPassed()
		nodeBannerBinding?.ivVip?.isSelected = AppGlobals.isVipCheckPassed()
		ivNodeFlag = nodeBannerBinding?.ivNodeFlag
		tvNodeName = nodeBannerBinding?.tvNodeName
		tvNodeDesc = nodeBannerBinding?.tvNodeDesc

		tvTime = binding.tvTimeGr
		llSpeed = binding.llSpeedGr
		tvTxRate = llSpeed.findViewById(R.id.txRate)
		tvRxRate = llSpeed.findViewById(R.id.rxRate)
		val statusView = binding.tvStatusEo
		statusView.visibility = View.VISIBLE
		tvStatus = statusView
		// The same 0.59 bias is handed to ExclusiveOfferManager, which moves the status view with
		// the same callback.
		setVerticalBias(tvStatus, 0.59f)
		tvNodeName?.isSelected = true
		tvStatus.text = getString(2131887624)
		tvStatus.setTextColor(AppCompatResources.getColorStateList(AppGlobals.getApplication(), 2131100620))
		tvStatus.isSelected = AppGlobals.isVipCheckPassed()
		tvStatus.setTypeface(null, Typeface.BOLD)

		// Kept hidden until the first connect click, which makes it visible.
		serverButtonBinding?.llServer?.visibility = View.GONE
	}

	private fun initConnectButton() {
		connectButton = binding.connectButton
		connectButton?.setVisible(true)
		connectButton?.setVip(AppGlobals.isVipCheckPassed())
		// Fast repeat clicks, and clicks while canClick is false, are ignored. Otherwise the
		// ad-loading flag and interstitial state are cleared and connecting is set before the
		// CLICK toggle.
		connectButton?.setOnClickListener { view ->
			if (ClickGuard.isFastClick(view) || !canClick) {
				return@setOnClickListener
			}
			AdDataStore.getAdLoadingFlag().set(false)
			AdDataStore.getInterstitialState().setEnabled(false)
			AppGlobals.connecting = true
			serverButtonBinding?.llServer?.visibility = View.VISIBLE
			toggleConnection(toggleType = ToggleType.CLICK)
		}
	}

	private fun setupToolbar() {
		val toolbar = binding.toolbar
		val drawable = resources.getDrawable(2131231654)
		drawable.setTint(resources.getColor(2131099807))
		toolbar.navigationIcon = drawable

		binding.toolbar.setNavigationOnClickListener {
			// The drawer opens only when the service is not in the middle of connecting.
			if (serviceState != BaseService.State.Connecting) {
				Analytics.logEvent(AppGlobals.getApplication(), Analytics.drawerClick())
				(activity as? AppMainActivity)?.binding?.drawerLayout?.openDrawer(8388611)
			}
		}
		binding.toolbar.title = getString(com.ironsource.adapters.admob.R.string.app_name)
	}

	private fun initServerButton() {
		// The top server button and the node banner share one listener that opens the server list
		// with refer "top".
		val views = arrayOf<View?>(serverButtonBinding?.llServer, nodeBannerBinding?.root)
		for (view in views) {
			view?.setOnClickListener {
				if (ClickGuard.isFastClick(it)) {
					return@setOnClickListener
				}
				Analytics.logEvent(AppGlobals.getApplication(), Analytics.serverTopClick())
				openServerList(refer = "top")
			}
		}
		// The margins and height are applied only when the view has MarginLayoutParams; otherwise
		// the layout is left unchanged.
		val params = serverButtonBinding?.llServer?.layoutParams as? ViewGroup.MarginLayoutParams
		if (params != null) {
			params.marginStart = AppGlobals.getApplication().resources.getDimension(2131166023).toInt()
			params.marginEnd = AppGlobals.getApplication().resources.getDimension(2131166023).toInt()
			params.height = safeContext().resources.getDimension(2131166267).toInt()
			serverButtonBinding?.llServer?.layoutParams = params
		}
		serverButtonBinding?.tvServerLabel?.visibility = View.VISIBLE
		serverButtonBinding?.ivServerArrow?.visibility = View.GONE
		// The bottom server button opens the same list but reports refer "bottom".
		binding.buttonServerGr.setOnClickListener {
			if (ClickGuard.isFastClick(it)) {
				return@setOnClickListener
			}
			Analytics.logEvent(it.context, Analytics.serverBottomClick())
			openServerList(refer = "bottom")
		}
	}

	private fun collectAnimatedViews() {
		animatedViews.add(binding.btnFreeTrial)
		animatedViews.add(binding.toolbar)
		animatedViews.add(binding.buttonServerGr)
		animatedViews.add(binding.buttonPrivateBrowserGr)
		animatedViews.add(binding.flBottomContainer)
		nodeBannerBinding?.root?.let { animatedViews.add(it) }
	}

	/**
	 * No-op unless the view sits in a ConstraintLayout; reassigning layoutParams makes the change
	 * take effect.
	 */
	private fun setVerticalBias(view: View, bias: Float) {
		val params = view.layoutParams as? ConstraintLayout.LayoutParams
		if (params != null) {
			params.verticalBias = bias
			view.layoutParams = params
		}
	}

	//endregion

	//region click
	private fun setClickListeners() {
		// A premium-guide flag that is exactly true opens the try-3-day page without animation;
		// false or null opens the VIP pay page with root "crown".
		binding.btnFreeTrial.setOnClickListener { view ->
			if (ClickGuard.isFastClick(view)) {
				return@setOnClickListener
			}
			Analytics.logEvent(safeContext(), Analytics.crownClick())
			if (AppGlobals.getPremiumGuide() == true) {
				val intent = Intent(activity, ActivityRouter.getTry3DayPayActivityClass())
				intent.putExtra("extra_b_crown", true)
				intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
				startActivity(intent)
				return@setOnClickListener
			}
			startActivity(VipPayFragment.createVipIntent(safeContext()).putExtra("extra_s_vip_root", "crown"))
		}

		// Users who don't pass the VIP check get the pay page tagged "private_browser"; VIP users
		// get the browser with a slide transition.
		binding.buttonPrivateBrowserGr.setOnClickListener { view ->
			if (!ClickGuard.isFastClick(view)) {
				Analytics.logEvent(view.context, Analytics.privateBrowserClick())
				if (!AppGlobals.isVipCheckPassed()) {
					if (activity != null) {
						startActivity(
							VipPayFragment.createVipIntent(safeContext()).putExtra("extra_s_vip_root", "private_browser")
						)
					}
				} else {
					Analytics.logEvent(view.context, Analytics.privateBrowserOpen())
					startActivity(Intent(context, PrivateBrowserActivity::class.java))
					activity?.overridePendingTransition(R.anim.move_in, R.anim.move_out)
				}
			}
		}
	}

	/**
	 * Request code 2 marks this result in onActivityResult, which turns an OK result with a true
	 * "connect" extra into a queued reconnect.
	 */
	private fun openServerList(showGuide: Boolean = false, refer: String? = null) {
		startActivityForResult(
			Intent(activity, ActivityRouter.getNodesListActivityClass())
				.putExtra("extra_b_show_guide", showGuide).putExtra("refer", refer), 2
		)
	}

	//endregion

	//region init manager && observe
	private fun initManagers() {
		// UI managers come first because connectedAdManager is passed into the connection
		// managers, and those must exist before initActivityResultHandler, which takes
		// vpnConnectionManager and vipUIUpdater directly.
		initUiManagers()
		initConnectionManagers()
		initActivityResultHandler()
	}

	private fun initUiManagers() {
		connectedAdManager = ConnectedAdManager(this, connectAttempts, adLoadCount)
		surveyManager = SurveyManager(this, mainViewModel) { binding.root }
		// The lambdas let AutoConnectManager read the current connection and resume state on each
		// call instead of values captured now.
		autoConnectManager = AutoConnectManager(
			{ serviceState == BaseService.State.Connected },
			application,
			{ pageResumed },
			{ toggleType: ToggleType -> toggleConnection(toggleType = toggleType) },
			dailyUsageRepository
		)
		animationManager = ConnectAnimationManager(
			binding.connectProgressBar, binding.tvStatusGm, binding.ivGuide
		) { isAdShowed }
		serverSlowBannerManager = ServerSlowBannerManager(this, binding.root)
		nodeInfoUIUpdater = NodeInfoUIUpdater(this, nodeBannerBinding, serverButtonBinding, ivNodeFlag, tvNodeName, tvNodeDesc)
		timeUIUpdater = TimeUIUpdater(this, tvTime)
		// getMainActivity() is evaluated once here and may be null if the host is not
		// AppMainActivity.
		vipUIUpdater = VipUIUpdater(binding, nodeBannerBinding, tvStatus, connectButton, getMainActivity(), dailyUsageRepository)
		exclusiveOfferManager = ExclusiveOfferManager(
			this, binding, nodeViewModel, promotionViewModel, llSpeed, tvStatus,
			{ view: View, bias: Float -> setVerticalBias(view, bias) }, 0.59f
		)
	}

	private fun initConnectionManagers() {
		consentPermissionManager = ConsentPermissionManager(this, connectedAdManager) { pageResumed }
		vpnConnectionManager = VpnConnectionManager(
			this,
			mainViewModel,
			connectedAdManager,
			{ state: BaseService.State, msg: String?, animate: Boolean, what: String?, errorMsg: String?, errorCode: String? ->
				changeState(state, msg, animate, what, errorMsg, errorCode)
			},
			dailyUsageRepository
		)
		// Passing onNodeCallback here forces the lazy callback to be created.
		locationCheckManager = LocationCheckManager(
			this,
			mainViewModel,
			{ serviceState },
			{ isAdShowed },
			{ isInterstitialAdShowed },
			{ lastToggleType },
			{ state: BaseService.State, msg: String? -> changeState(state, msg) },
			onNodeCallback
		)
		// The lambdas that call locationCheckManager and vpnConnectionManager dereference those
		// lateinit fields only when invoked, but connectedAdManager is passed directly and must
		// already exist.
		connectionToggleManager = ConnectionToggleManager(
			this,
			{ serviceState },
			connectAttempts,
			connectedAdManager,
			{ triggered: Boolean -> clickTriggered = triggered },
			{ connectTimerTask },
			{ task: TimerTask? -> connectTimerTask = task },
			{ isInterstitialAdShowed },
			{ showed: Boolean -> isInterstitialAdShowed = showed },
			{ showed: Boolean -> isAdShowed = showed },
			{ toggleType: ToggleType -> locationCheckManager.checkLocation(toggleType) },
			{ vpnConnectionManager.prepareNodeData() }
		)
	}

	private fun initActivityResultHandler() {
		resumeTaskManager = ResumeTaskManager(
			this, mainViewModel, promotionViewModel, connectedAdManager, purchaseCallback, this, dailyUsageRepository
		)
		dataStoreChangeHandler = DataStoreChangeHandler(
			this,
			{ serviceState },
			connectedAdManager,
			vipUIUpdater,
			{ nodeInfoUIUpdater.updateState(serviceState) },
			{ updateSpeedVisibility() },
			{ updateVipUI() },
			{ msg: String -> exclusiveOfferManager.show(msg) },
			{ refreshVipState() }
		)
		// The toggle lambda mirrors toggleConnection, recording trackable types in lastToggleType
		// before delegating; the empty lambda fills a callback slot with a no-op.
		activityResultHandler = ActivityResultHandler(
			this,
			{ serviceState },
			connectAttempts,
			lastConnectAttempts,
			vpnConnectionManager,
			{ state: BaseService.State, msg: String? -> changeState(state, msg) },
			{ toggleType: ToggleType ->
				if (toggleType.isTrackable()) {
					lastToggleType = toggleType
				}
				connectionToggleManager.toggleConnection(toggleType = toggleType) { result: Boolean ->
					animationManager.setFadeInPending(result)
				}
			},
			{},
			{ vpnConnectionManager.loadConfigAndConnect() },
			{ vpnConnectionManager.prepareVpnPermission() },
			{ text: CharSequence -> makeSnackbar(text) }
		)
	}

	//endregion

	//region observe livedata
	private fun observeLiveData() {
		// Any change in these VIP and status LiveData refreshes the VIP UI and asks the main
		// activity to refresh its drawer when idle, for as long as the view lifecycle lasts.
		val liveDatas = arrayOf<LiveData<Boolean>>(
			AppGlobals.vipChangedData,
			AppGlobals.isPremiumEnableData,
			AppGlobals.isPremiumEnableData,
			AppGlobals.statusData
		)
		for (liveData in liveDatas) {
			liveData.observe(viewLifecycleOwner) {
				refreshVipState()
				getMainActivity()?.refreshDrawerOnIdle()
			}
		}
	}

	/**
	 * Called after initManagers, because the observers use surveyManager and
	 * consentPermissionManager.
	 */
	private fun startObservers() {
		surveyManager.observeSurvey(viewLifecycleOwner)
		observeAdConsent()
		observeVipExpired()
	}

	private fun observeAdConsent() {
		// GDPR consent is requested only when the ad SDK reports true while the page is resumed.
		AdManager.getAdSdk().loadingLiveData.observe(viewLifecycleOwner) { ready: Boolean? ->
			if (ready == true && pageResumed) {
				consentPermissionManager.requestGdprConsent("observe")
			}
		}
	}

	/**
	 * The flag is reset to false so the same expiry is not handled again. If the current node is a
	 * VIP node and the user no longer passes the check, a stoppable service is stopped with a
	 * toast and the node is marked invalid. The node list is then refetched unless a connect is in
	 * progress.
	 */
	private fun observeVipExpired() {
		VipEvents.expiredLiveData.observe(viewLifecycleOwner) { expired: Boolean? ->
			if (expired == true) {
				VipEvents.expiredLiveData.postValue(false)
				val node = DataStore.curNode
				if (node != null && node.isVipNode) {
					if (!AppGlobals.isVipCheckPassed()) {
						if (serviceState.canStop) {
							ToastUtil.show(AppGlobals.getApplication(), 2131886805)
							Core.stopService()
						}
						DataStore.curNode?.isInvalid = true
					}
				}
				if (serviceState != BaseService.State.Connecting) {
					SplashViewModel.fetchNodeList(false, false, fetchType = 4)
				}
			}
		}
	}

	//endregion

	//region change state
	@SuppressLint("SetTextI18n")
	@Keep
	private fun changeState(
		state: BaseService.State, msg: String? = null, animate: Boolean = true,
		what: String? = null, errorMsg: String? = null, errorCode: String? = null,
	) {
		// latestState is recorded even when the activity is gone; everything else runs only for a
		// live, non-finishing activity.
		DataStore.latestState = state
		val activity = activity
		if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
			serverButtonBinding?.ivServerState?.isSelected = false
			tvTime.visibility = View.GONE
			when (state) {
				BaseService.State.Connected -> onConnected()
				BaseService.State.Connecting -> onConnecting()
				BaseService.State.Stopped -> onStopped(msg, what, errorMsg, errorCode)
				else -> onOtherState(state)
			}
			serviceState = state
			updateSpeedVisibility()
			// Idle is never written to DataStore.state or forwarded to the application.
			if (state != BaseService.State.Idle) {
				DataStore.state = state
				(AppGlobals.getApplication() as? StateAwareApplication)?.onStateChanged(state)
			}
		}
	}

	/**
	 * Several steps here read DataStore.state before changeState updates it, so they see the state
	 * from before this Connected report.
	 */
	private fun onConnected() {
		if (LogUtil.isDebug()) {
			LogUtil.logFlow("flow_2083_4, State.Connected")
		}
		mainViewModel.fetchConnectedIpCountry()
		showConnectedUi()
		// For example, connectCount 3 gives count 4, but it is stored only when the previous state
		// was neither Idle nor Connected, so a repeated Connected report on rebinding does not
		// count twice.
		val count = DataStore.connectCount + 1
		ensureLastNode()
		DataStore.curNode?.hadTryConnect = true
		DataStore.connectedNode = DataStore.curNode
		// The last connected IP is written off the main thread.
		IoExecutor.execute {
			KeyValueStore.getDefault().putString("last_connected_ip", DataStore.curNode?.ip)
		}
		saveLastNodeId()
		// Start time and data counters are reset only when DataStore.state was not already
		// Connected.
		updateConnectTime()
		playConnectedAnimation()
		vpnConnectionManager.scheduleConnectReport(lastToggleType, connectStartTime, isInterstitialAdShowed, count)
		reportIfNotConnected()
		// A connect slower than 5 s marks the server slow for a non-VIP user: the banner shows for
		// 24 h and the next main-screen resume opens the server-slow dialog.
		if (connectStartTime > 0 && System.currentTimeMillis() - connectStartTime > 5000L && !AppGlobals.isVipCheckPassed()) {
			AppGlobals.setSlowBannerEndTime(System.currentTimeMillis() + 86_400_000L)
			SessionInfo.getInitialized().set(true)
		}
		connectStartTime = -1L
		// If the activity asked for a stop while connecting, the service is stopped as soon as it
		// connects.
		stopPendingService()
		DataStore.curNode = DataStore.curNode
		nodeInfoUIUpdater.updateState(serviceState)
		ConnectionRepository.confirmTokenInBackground(true, activity as? BaseActivity, true)
		// serviceState still holds the previous state here
		val previousState = serviceState
		if (previousState != BaseService.State.Idle && previousState != BaseService.State.Connected) {
			vpnConnectionManager.openConnectedReport(lastToggleType)
			vpnConnectionManager.showTrialPageIfNeeded()
			showConnectedAd()
			animationManager.stopAnimation()
			activity?.let {
				AdManager.getAdSdk().requestAdWithSource(it, "connected") { "\u8fde\u63a5\u6210\u529f\u4e4b\u540e" }
			}
			DataStore.connectCount = count
		}
		// Cleared so a later Connected report is not attributed to this toggle.
		lastToggleType = null
	}

	/**
	 * resetConnectionState runs on every Connecting report, but the connecting UI, which also
	 * stamps connectStartTime, is shown only on entering Connecting.
	 */
	private fun onConnecting() {
		if (LogUtil.isDebug()) {
			LogUtil.debugTag("MainFragment", "flow_2083_4, v15,17,2023/4/27,changeState,connecting")
		}
		resetConnectionState()
		if (serviceState != BaseService.State.Connecting) {
			showConnectingUi()
		}
	}

	/**
	 * Stopping saves the connected node first; every state routed here clears connectedNode and
	 * re-enables clicks.
	 */
	private fun onOtherState(state: BaseService.State) {
		if (state == BaseService.State.Stopping) {
			saveDisconnectedNode()
		}
		DataStore.connectedNode = null
		canClick = true
	}

	/**
	 * Handles two cases: an ordinary stop and a failed connect attempt.
	 */
	private fun onStopped(msg: String?, what: String?, errorMsg: String?, errorCode: String?) {
		if (LogUtil.isDebug()) {
			LogUtil.logFlow("flow_2083_4, State.Stopped")
		}
		saveDisconnectedNode()
		onStateReset(BaseService.State.Stopped)
		showStoppedUi()

		// Lowercasing with Locale.ROOT keeps the "failed to" match independent of the device
		// language.
		val failedToConnect = msg != null && msg.lowercase(Locale.ROOT).contains("failed to")
		// Ordinary stop: the previous state was not Connecting and the message is not a failure.
		// Connected then Stopped with a null msg takes this branch; Connecting then Stopped, or
		// any "Failed to ..." message, falls through to the failure path.
		if (serviceState != BaseService.State.Connecting && !failedToConnect) {
			mainViewModel.cancelRefresh()
			val endType = if (clickTriggered) "click" else "other"
			cancelConnectTimer()
			reportDisconnect(endType, msg)
			connectionToggleManager.updateNodeInfo(pendingConnect) {
				nodeInfoUIUpdater.updateState(BaseService.State.Stopped)
			}
			DataStore.connectStartTime = -1L
			AppScopes.getAppScope().launch {
				DataStore.dataConsume = 0.0f
			}
			resumePendingConnect()
			// The connect timer's start gives the seconds of the run that just ended, reported as the last used time.
			if (serviceState == BaseService.State.Stopping && DataStore.connectStartElapsed > 0) {
				AppGlobals.setSmilastTempo(AppGlobals.getSmilastTempo() + (SystemClock.elapsedRealtime() - DataStore.connectStartElapsed) / 1000)
			}
			updateDailyUsageLater()
			return
		}

		// connection attempt failed
		DataStore.curNode = DataStore.curNode
		animationManager.stopAnimation()
		ConnectionReporter.reportConnectFailed(
			safeContext(), msg, what, errorMsg, errorCode, isAdShowed, connectStartTime, isInterstitialAdShowed
		)
		vpnConnectionManager.onErrorCode(errorCode)
		DataStore.curNode?.hadTryConnect = true
		connectStartTime = -1L
		resumePendingConnect()
		updateDailyUsageLater()
	}

	/**
	 * For example, 2 attempts become lastConnectAttempts 2 and connectAttempts 0; the state
	 * argument is not read.
	 */
	private fun onStateReset(state: BaseService.State) {
		lastConnectAttempts.set(connectAttempts.get())
		connectAttempts.set(0)
	}

	/**
	 * Skipped when the previous state was Idle. The report uses disconnectedNode, falling back to
	 * curNode. A VIP node (vip > 0) for a user who no longer passes the check opens the pay page,
	 * unless the expiry dialog is showing or pending. Non-VIP users with no queued reconnect get a
	 * "disconnected" ad request.
	 */
	private fun reportDisconnect(endType: String, msg: String?) {
		if (serviceState != BaseService.State.Idle) {
			ConnectionReporter.reportDisconnect(
				safeContext(), endType, msg, disconnectedNode ?: DataStore.curNode, isInterstitialAdShowed, "front"
			)
			val vipLevel = disconnectedNode?.vip ?: 0
			if (vipLevel > 0 && !AppGlobals.isVipCheckPassed()) {
				val dialog = DialogTracker.dialogRef.get() as Dialog?
				val dialogShowing = dialog != null && dialog.isShowing
				if (!dialogShowing && !DialogTracker.vipExpiredPending.get()) {
					startActivity(VipPayFragment.createVipIntent(safeContext()).putExtra("extra_s_vip_root", "home_disconnect"))
				}
			}
			if (!AppGlobals.isVipCheckPassed() && !pendingConnect) {
				activity?.let {
					AdManager.getAdSdk().requestAdWithSource(it, "disconnected") {
						"\u65ad\u5f00\u8fde\u63a5\u4e4b\u540e(\u4e0d\u5305\u62ec\u5c06\u91cd\u8fde\u60c5\u5f62)"
					}
				}
			}
		}
	}

	/**
	 * The timer is cancelled only for a click-started connect, and the flag is cleared so this
	 * runs once per click.
	 */
	private fun cancelConnectTimer() {
		if (clickTriggered) {
			clickTriggered = false
			connectTimerTask?.cancel()
		}
	}

	/**
	 * A null connectedNode leaves the previous disconnectedNode in place; connectedNode is cleared
	 * in either case.
	 */
	private fun saveDisconnectedNode() {
		run {
			if (DataStore.connectedNode != null) {
				disconnectedNode = DataStore.connectedNode
			}
			DataStore.connectedNode = null
		}
	}

	private fun reportIfNotConnected() {
		if (DataStore.state != BaseService.State.Connected) {
			ActionReporter.recordPath(safeContext(), 6)
		}
	}

	/**
	 * When Connected arrives without a connect started in this process and no current node is set,
	 * the last node is used instead.
	 */
	private fun ensureLastNode() {
		if (!DataStore.connectStarted && DataStore.curNode == null) {
			DataStore.curNode = DataStore.lastNode
		}
	}

	/**
	 * A best-select node is stored as id "0"; with no current node the stored id is left
	 * unchanged.
	 */
	private fun saveLastNodeId() {
		val node = DataStore.curNode
		if (node != null) {
			if (!node.selectBest) {
				DataStore.selectedNodeId = node.id
				return
			}
			DataStore.selectedNodeId = "0"
		}
	}

	/**
	 * When no connect was started here and the elapsed start is unset (-1), the earlier start is
	 * restored and converted to wall time. For example, wall clock 1,000,000, elapsedRealtime
	 * 50,000 and a stored start of 20,000 give 970,000. Otherwise the start is now.
	 */
	private fun updateConnectTime() {
		if (DataStore.state != BaseService.State.Connected) {
			DataStore.dataConsume = 0.0f
			DataStore.rxTotal = 0.0f
			if (!DataStore.connectStarted && DataStore.connectStartElapsed == -1L) {
				DataStore.connectStartElapsed = DataStore.lastConnectStartElapsed
				DataStore.connectStartTime = System.currentTimeMillis() - SystemClock.elapsedRealtime() + DataStore.connectStartElapsed
				return
			}
			DataStore.connectStartElapsed = SystemClock.elapsedRealtime()
			DataStore.connectStartTime = System.currentTimeMillis()
		}
	}

	/**
	 * Setting connectStarted makes ensureLastNode skip its fallback and updateConnectTime take the
	 * fresh-start path.
	 */
	private fun resetConnectionState() {
		DataStore.connectStarted = true
		DataStore.connectedNode = null
		DataStore.connectStartTime = -1L
		DataStore.connectStartElapsed = -1L
	}

	/**
	 * The queued connect is consumed once and re-toggled after 100 ms; with a null toggle type the
	 * flag is still cleared but nothing toggles.
	 */
	private fun resumePendingConnect() {
		if (pendingConnect) {
			pendingConnect = false
			val toggleType = pendingToggleType
			if (toggleType != null) {
				ThreadUtil.postDelayed({ toggleConnection(toggleType = toggleType) }, 100L)
			}
			pendingToggleType = null
		}
	}

	/**
	 * Usage is recorded one second later, after the seconds counter has been updated.
	 */
	private fun updateDailyUsageLater() {
		ThreadUtil.postDelayed({
			dailyUsageRepository.recordUsage(AppGlobals.getSmilastTempo(), AppGlobals.getPerditaTempo())
		}, 1000L)
	}

	/**
	 * Only trackable types overwrite lastToggleType; the manager's result sets whether the fade-in
	 * animation is pending.
	 */
	private fun toggleConnection(makeNode: Boolean = false, toggleType: ToggleType) {
		if (toggleType.isTrackable()) {
			lastToggleType = toggleType
		}
		connectionToggleManager.toggleConnection(makeNode, toggleType) { result: Boolean ->
			animationManager.setFadeInPending(result)
		}
	}

	private fun stopPendingService() {
		val mainActivity = activity as? AppMainActivity
		if (mainActivity != null && mainActivity.isStopPending()) {
			(activity as? AppMainActivity)?.setStopPending(false)
			Core.stopService()
		}
	}

	/**
	 * The ad is shown only after at least one counted attempt; the continuation is empty.
	 */
	private fun showConnectedAd() {
		if (connectAttempts.get() > 0) {
			connectedAdManager.showAdThenConnect {}
		}
	}

	/**
	 * The callback runs when the progress animation ends, re-enabling clicks and showing the
	 * connected server state, speed and status text.
	 */
	private fun playConnectedAnimation() {
		animationManager.startProgressAnimation {
			canClick = true
			serverButtonBinding?.ivServerState?.isSelected = true
			updateSpeedVisibility()
			tvStatus.setText(2131886116)
		}
	}

	/**
	 * INVISIBLE keeps the row's space in the layout; it is shown only when connected and the saved
	 * switch is off.
	 */
	private fun updateSpeedVisibility() {
		llSpeed.visibility =
			if (serviceState == BaseService.State.Connected && !AppGlobals.getSavedSwitch()) View.VISIBLE else View.INVISIBLE
	}

	/**
	 * The connect button state is 0 here, 1 in showConnectingUi and 2 in showConnectedUi;
	 * setDrawerLocked gets true here and when connected, false while connecting.
	 */
	private fun showStoppedUi() {
		canClick = true
		animationManager.updateColors()
		connectButton?.setState(0)
		for (view in animatedViews) {
			view.alpha = 1.0f
			view.isEnabled = true
		}
		binding.tvStatusGm.visibility = View.GONE
		binding.connectProgressBar.visibility = View.GONE
		(activity as? AppMainActivity)?.setDrawerLocked(true)
		tvStatus.setText(2131887624)
	}

	private fun showConnectedUi() {
		tvTime.setTextColor(
			ContextCompat.getColor(AppGlobals.getApplication(), if (AppGlobals.isVipCheckPassed()) 2131099735 else 2131099731)
		)
		tvTime.visibility = View.VISIBLE
		connectButton?.setState(2)
		for (view in animatedViews) {
			view.alpha = 1.0f
			view.isEnabled = true
		}
		binding.tvStatusGm.visibility = View.GONE
		binding.connectProgressBar.visibility = View.GONE
		(activity as? AppMainActivity)?.setDrawerLocked(true)
		binding.btnFreeTrial.visibility = if (AppGlobals.isVipCheckPassed()) View.GONE else View.VISIBLE
	}

	/**
	 * Stamps connectStartTime for the slow-connect check and the failure reports; the progress
	 * drawable is assigned only the first time.
	 */
	private fun showConnectingUi() {
		canClick = false
		connectStartTime = System.currentTimeMillis()
		connectButton?.setState(1)
		for (view in animatedViews) {
			view.alpha = 0.0f
			view.isEnabled = false
		}
		binding.tvStatusGm.visibility = View.VISIBLE
		if (binding.connectProgressBar.progressDrawable == null) {
			val drawable = ContextCompat.getDrawable(binding.connectProgressBar.context, 2131231268)
			binding.connectProgressBar.progressDrawable = drawable
		}
		binding.connectProgressBar.visibility = View.VISIBLE
		(activity as? AppMainActivity)?.setDrawerLocked(false)
		binding.btnFreeTrial.visibility = if (!AppGlobals.isVipCheckPassed()) View.VISIBLE else View.GONE
		binding.connectProgressBar.progress = 0
		animationManager.startRotationAnimation()
		animationManager.showFinger()
		tvStatus.text = ""
	}

	private fun destroyAppOpenAd() {
		AdCache.getCacheForPlace(AdPlacement.AD_I_APP_OPEN.ordinal).destroy()
	}

	private fun getMainActivity(): AppMainActivity? {
		return activity as? AppMainActivity
	}

	//endregion

	//region public method
	fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		onActivityResult(requestCode, resultCode, data)
	}

	/**
	 * Starts a SELECT connect only when the service is not in a stoppable state.
	 */
	fun connectIfStopped() {
		if (!serviceState.canStop) {
			toggleConnection(toggleType = ToggleType.SELECT)
		}
	}

	override fun getServerButtonView(): View? {
		return serverButtonBinding?.llServer
	}

	/**
	 * Drops the dead binding on IO, swallowing any failure, then rebinds on the main thread with
	 * this fragment as callback.
	 */
	override fun onBinderDied() {
		lifecycleScope.launch(Dispatchers.IO) {
			runCatchingOrNull(tag = "onBinderDied disconnect") { connection.disconnect(safeContext()) }
			withContext(Dispatchers.Main) {
				connection.connect(safeContext(), this@MainFragment)
			}
		}
	}

	override fun refreshServerSlowBanner() {
		serverSlowBannerManager.hideExpiredBanner()
		serverSlowBannerManager.showValidBanner()
	}

	override fun isVpnConnectionBusy(): Boolean {
		return vpnConnectionManager.isBusy()
	}

	override fun updateVipUI() {
		vipUIUpdater.onConnecting(
			{ nodeInfoUIUpdater.updateState(serviceState) },
			{ updateSpeedVisibility() },
			surveyManager.getSurveyView()
		)
	}

	fun markPendingConnect(pending: Boolean) {
		pendingConnect = pending
	}

	fun markPendingToggleType(toggleType: ToggleType?) {
		pendingToggleType = toggleType
	}

	override fun getIdentifier(): String {
		return "MainPage"
	}

	/**
	 * A failed state read counts as Stopped. A Stopped report while the UI is still Connecting is
	 * ignored, so a rebind does not cut off the attempt in progress.
	 */
	override fun onServiceConnected(service: IShadowsocksService) {
		val stateIndex = runCatchingOrNull { service.state } ?: BaseService.State.Stopped.ordinal
		if (serviceState == BaseService.State.Connecting && stateIndex == BaseService.State.Stopped.ordinal) {
			return
		}
		val state = try {
			BaseService.State.entries[stateIndex]
		} catch (e: RemoteException) {
			BaseService.State.Idle
		}
		changeState(state)
	}

	/**
	 * Only builds the snackbar on the anchor; the caller must call show().
	 */
	fun makeSnackbar(text: CharSequence): Snackbar {
		return Snackbar.make(binding.snackbarAnchor, text, Snackbar.LENGTH_LONG)
	}

	/**
	 * A visible survey is hidden once the user passes the VIP check.
	 */
	@SuppressLint("CommitPrefEdits")
	override fun refreshVipState() {
		vipUIUpdater.updateFreeTrialState()
		nodeInfoUIUpdater.updateState(serviceState)

		val survey = surveyManager.getSurveyView()
		if (survey != null && survey.visibility == View.VISIBLE && AppGlobals.isVipCheckPassed()) {
			surveyManager.getSurveyView()?.visibility = View.GONE
		}
	}

	override fun vpnConnectionInfo(): String {
		return vpnConnectionManager.getStatusInfo()
	}

	override fun requestConsentPermission(from: String) {
		consentPermissionManager.requestGdprConsent(from)
	}

	/**
	 * Losing the binding shows as Idle, which changeState does not write to DataStore.state.
	 */
	override fun onServiceDisconnected() {
		changeState(BaseService.State.Idle)
	}

	/**
	 * Results are ignored until onCreateView has built the handler. A server-list OK result asking
	 * to connect while the service can stop queues a reconnect: AUTO_SELECT for a best-select
	 * node, otherwise SELECT. resumePendingConnect runs it after Stopped.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (::activityResultHandler.isInitialized) {
			if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null &&
				data.getBooleanExtra("connect", false) && serviceState.canStop
			) {
				pendingConnect = true
				val node = DataStore.curNode
				pendingToggleType = if (node != null && node.selectBest) ToggleType.AUTO_SELECT else ToggleType.SELECT
			}
			activityResultHandler.onActivityResult(requestCode, resultCode, data)
			// Request codes 1, 2 and 4 are not passed on to the base class.
			if (requestCode != 1 && requestCode != 2 && requestCode != 4) {
				super.onActivityResult(requestCode, resultCode, data)
			}
		}
	}

	/**
	 * Each collector runs only while the fragment is at least STARTED, which is after
	 * onCreateView, so the managers it uses already exist; repeatOnLifecycle cancels collection on
	 * stop and restarts it on start.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		lifecycleScope.launch {
			repeatOnLifecycle(Lifecycle.State.STARTED) {
				promotionViewModel.promotionState.collect {
					updateVipUI()
				}
			}
		}
		lifecycleScope.launch {
			repeatOnLifecycle(Lifecycle.State.STARTED) {
				nodeViewModel.nodeState.collect {
					nodeInfoUIUpdater.updateState(serviceState)
				}
			}
		}
		// The promotion banner's readiness and its background-image failures (BannerGate).
		lifecycleScope.launch {
			repeatOnLifecycle(Lifecycle.State.STARTED) {
				// The first collector is launched in a child coroutine so both collectors run at
				// once, since collect suspends.
				launch { OfferVisibilityCollector(this@MainFragment).collect() }
				PromotionFlowCollector(this@MainFragment).collect()
			}
		}
	}

	/**
	 * Order matters: bind the layout, wire the views, build the managers, then show the banner,
	 * start the observers and start the timer.
	 */
	@SuppressLint("CommitPrefEdits")
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		binding = DataBindingUtil.inflate(inflater, 2131558448, container, false)
		setupAll()
		initManagers()
		serverSlowBannerManager.showValidBanner()
		startObservers()
		timeUIUpdater.startTicking()
		return binding.root
	}

	/**
	 * The callback is cleared before disconnecting. The disconnect runs on the app scope because
	 * the fragment's lifecycleScope is cancelled on destroy; the isInitialized checks cover a
	 * destroy before onCreateView.
	 */
	override fun onDestroy() {
		super.onDestroy()
		DataStore.publicStore.unregisterChangeListener(this)
		AppGlobals.removeListener(this)
		connection.clearCallback()
		AppScopes.getAppScope().launch(Dispatchers.IO) {
			runCatchingOrNull(tag = "onDestroy - disconnect") { connection.disconnect(safeContext()) }
		}
		if (::timeUIUpdater.isInitialized) {
			timeUIUpdater.stopTicking()
		}
		destroyAppOpenAd()
		if (::autoConnectManager.isInitialized) {
			autoConnectManager.cancelCountdown()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onDetach() {
		super.onDetach()
	}

	/**
	 * Also marks the banner UI not ready, so it waits for the next resume.
	 */
	override fun onPause() {
		super.onPause()
		pageResumed = false
		BannerGate.setUiReady(false)
		if (LogUtil.isDebug()) {
			LogUtil.debugTag("MainFragment", "v26,1,onPause->")
		}
	}

	/**
	 * After 500 ms, pending auto-connect work runs only if the page is still resumed and the
	 * interstitial state is off; resume tasks are posted to run after the current view message.
	 */
	override fun onResume() {
		super.onResume()
		pageResumed = true
		BannerGate.setUiReady(true)
		if (LogUtil.isDebug()) {
			LogUtil.debugTag("MainFragment", "v26,1,onResume->")
		}
		delaySchedule(500L) {
			if (pageResumed && !AdDataStore.getInterstitialState().isEnabled) {
				autoConnectManager.runPendingAction()
			}
		}
		view?.post {
			resumeTaskManager.scheduleResumeTasks()
		}
	}

	/**
	 * A non-zero bandwidthTimeout makes the service send traffic updates; onStop sets it back to 0
	 * to stop them while the page is hidden.
	 */
	override fun onStart() {
		super.onStart()
		connection.bandwidthTimeout = 500L
	}

	override fun onStop() {
		if (LogUtil.isDebug()) {
			LogUtil.debugTag("MainFragment", "V51,,V55,,2023/9/25,onStop")
		}
		connection.bandwidthTimeout = 0L
		super.onStop()
	}

	/**
	 * The UI starts from Idle without animation, then binding the service delivers the real state
	 * through onServiceConnected.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		viewLifecycleOwner.lifecycleScope.launch {
			repeatOnLifecycle(Lifecycle.State.STARTED) {
				mainViewModel.vipState.collect {
					refreshVipState()
				}
			}
		}

		changeState(BaseService.State.Idle, animate = false)
		connection.connect(safeContext(), this)
		(AppGlobals.getApplication() as? App)?.onMainReady()

		AppScopes.getAppScope().launch {
			// This pairs with DataStore.publicStore.unregisterChangeListener(this) in onDestroy.
			DataStore.publicStore.registerChangeListener(this@MainFragment)
		}
		AppGlobals.addListener(this)
		// The launching intent's event name is logged only when it is non-empty.
		val eventName = activity?.intent?.getStringExtra("eventName")
		if (eventName != null && eventName.length > 0) {
			Analytics.logEvent(safeContext(), eventName)
		}

		// Without auto-connect, a null or best-select node while Connected is marked as
		// best-select.
		if (!DataStore.autoConnect) {
			val node = DataStore.curNode
			if ((node == null || node.selectBest) && serviceState == BaseService.State.Connected) {
				if (LogUtil.isDebug()) {
					LogUtil.logInfo("onCreate ,set selectBest true , saveLastServer is not true")
				}
				DataStore.curNode?.selectBest = true
			}
		}

		KeyValueStore.getDefault().putBoolean("guide_viewed", true)

		// Auto-connect starts only after the service binding and listeners are set up.
		autoConnectManager.start2()
	}

	/**
	 * All DataStore key changes are handed to the change handler.
	 */
	override fun onDataStoreChanged(key: String) {
		dataStoreChangeHandler.onConnectionEvent(key)
	}

	/**
	 * A message containing the given string resource text is logged as a connect error and opens
	 * the failure page with "so"; the int is then mapped to its state by ordinal.
	 */
	override fun stateChanged(state: Int, profileName: String?, msg: String?) {
		val text = msg.orEmpty()
		val keyword = AppGlobals.getApplication().getString(2131887538)
		if (text.contains(keyword)) {
			Analytics.logEvent(
				AppGlobals.getApplication(), Analytics.connectErrorSo(), msg.toIndexedMap("error_msg")
			)
			activity?.let { ConnectFailedActivity.start(it, "so") }
		}
		changeState(BaseService.State.entries[state], msg)
	}

	/**
	 * A serviceMode change rebinds the service connection; a lastNodeId change refreshes the node
	 * views on the main thread.
	 */
	override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
		if (key == "serviceMode") {
			lifecycleScope.launch(Dispatchers.IO) {
				runCatchingOrNull(tag = "serviceMode changed - disconnect") { connection.disconnect(safeContext()) }
				withContext(Dispatchers.Main) {
					connection.connect(safeContext(), this@MainFragment)
				}
			}
			return
		}
		if (key == "lastNodeId") {
			ThreadUtil.runOnMain {
				nodeInfoUIUpdater.updateState(serviceState)
			}
		}
	}

	/**
	 * Persisted traffic is not used on this screen.
	 */
	override fun trafficPersisted(profileId: Long) {}

	/**
	 * Rates are shown as formatted sizes, and the running total of sent plus received bytes is
	 * stored both as a float and as formatted text.
	 */
	override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
		tvTxRate?.text = getString(2131887565, Formatter.formatFileSize(safeContext(), stats.txRate))
		tvRxRate?.text = getString(2131887565, Formatter.formatFileSize(safeContext(), stats.rxRate))
		DataStore.dataConsume = (stats.txTotal + stats.rxTotal).toFloat()
		DataStore.dataTotal = Formatter.formatFileSize(context, stats.txTotal + stats.rxTotal)
	}

	/**
	 * Falls back to the application context when the fragment is detached.
	 */
	fun safeContext(): Context {
		return context ?: AppGlobals.getApplication()
	}

	override fun bindConsentActivity(activity: Activity) {
		consentPermissionManager.checkNotificationPermission(activity)
	}

	fun currentServiceState(): BaseService.State {
		return serviceState
	}

	override fun showExclusiveOffer(msg: String) {
		exclusiveOfferManager.show(msg)
	}

	/**
	 * Hides the guide on the first touch and marks connect tips as shown; returning false leaves
	 * the event unconsumed.
	 */
	fun handleTouchEvent(event: MotionEvent): Boolean {
		if (binding.ivGuide.visibility == View.VISIBLE) {
			binding.ivGuide.clearAnimation()
			Analytics.logEvent(safeContext(), Analytics.guideTouch())
			binding.ivGuide.visibility = View.GONE
		}
		ThreadUtil.runOnBackground {
			DataStore.connectTipsShown = true
		}
		return false
	}

	//endregion

	companion object
}
