/*
 * Runs the splash screen: a countdown published as a StateFlow with a one-shot finish event, plus
 * a set of startup fetches. Most of the logic sits in the companion object as state shared by the
 * whole process. That code loads node lists, matches the stored current node against the fresh
 * list, and otherwise auto-selects a node by a latency probe, with a random pick as fallback.
 * fetchNodeList first records a pending request and a weakly held callback, and whichever
 * selection path delivers a node clears the flag and invokes the callback. Campaign strategy ids
 * are reduced to one id per prefix group, and that choice is persisted so it stays stable across
 * launches.
 */
package com.calsatra.android.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mibelor.naos.ui.presenter.LocationsOrVipPresenter
import com.mibelor.naos.ui.repository.LocationOrVipRepository
import com.mibelor.naos.ui.repository.NodeInfoRepository
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetUtils
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landerex.bean.AccNodeBean
import com.calsatra.android.bi.BiManager
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.error.ServiceException
import com.calsatra.android.model.SurveyData
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.StartupCallbacks
import com.calsatra.android.startup3.OneShotTaskCenter
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.nodes.NodeFormatter
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.StorageFile
import com.calsatra.android.latency.IpEndpoint
import com.calsatra.android.latency.LatencyListener
import com.calsatra.android.latency.OptimalLatencyUtil
import com.calsatra.android.viewmodel3.PromotionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The instance side owns the countdown and the startup fetches; the node selection it triggers
 * runs in the companion object. The repository argument is used only by refreshDailyUsage.
 */
class SplashViewModel(
    private val dailyUsageRepository: DailyUsageRepository,
) : ViewModel() {

    /**
     * Starts as Hidden. SplashCountdownTimer writes Ticking on each tick and Hidden when it
     * finishes.
     */
    private val _stateFlow = MutableStateFlow<CountdownState>(CountdownState.Hidden)
    private val _uiState = _stateFlow.asStateFlow()
    /**
     * The one-slot buffer lets the non-suspending tryEmit calls succeed while a collector is still
     * busy. With no replay, an emission made before anyone collects is dropped, so the screen must
     * already be collecting when the countdown can end.
     */
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val _event = _events.asSharedFlow()
    /**
     * Non-null only while a countdown runs. isCountingDown reads it, and startCountdown uses it to
     * refuse a second timer.
     */
    private var countdownTimer: CountDownTimer? = null

    sealed class CountdownState {
        object Idle : CountdownState()
        object Hidden : CountdownState()
        /**
         * Both values are whole seconds cut down by integer division. For example, a 5000 ms
         * countdown with 3200 ms left gives costSeconds 1 and secondsRemaining 3.
         */
        data class Ticking(
            val costSeconds: Long,
            val secondsRemaining: Long
        ) : CountdownState()
    }

    fun getUiState(): StateFlow<CountdownState> = _uiState
    /**
     * Returns the same flow as getFinishEvent. It emits once when the countdown ends, or at once
     * when startCountdown gets a duration that is not positive.
     */
    fun getEventFlow(): SharedFlow<Unit> = _event



    companion object {
        /**
         * Created on first need by refreshNodeExtra or refreshAcl from whatever context they
         * receive, then kept for the life of the process.
         */
        @SuppressLint("StaticFieldLeak")
        internal var nodeInfoRepository: NodeInfoRepository? = null
        /**
         * Each job guards one kind of background run. fetchNodeList and refreshFetchState launch
         * new work only when the previous job is null or no longer active.
         */
        var bestNodeJob: Job? = null
        var strategyJob: Job? = null
        /**
         * Tab index that every node load and reconcile here passes to loadNodesList and
         * checkSelectedNode.
         */
        var selectedTab = 0
        /**
         * Node type for the next load. fetchNodeList writes it before starting, and
         * refreshFetchState posts it to fetchTypeLiveData once reconciling is done.
         */
        internal val fetchTypeState = AtomicInteger(0)
        internal val fetchTypeLiveData = MutableLiveData(1)
        /**
         * The last list from loadNodesList. fetchNodeList stores it even when the load failed and
         * returned null, while prefetchNodes stores it only on success.
         */
        var cachedAccNodes: List<AccNodeBean>? = null

        /**
         * Persistent store for the two strategy maps, opened on first use with the application
         * instance.
         */
        private val strategyCache: KeyValueStore by lazy {
            KeyValueStore.getInstance(DataStore2.getApplicationInstance(), StorageFile.STRATEGY.fileName)
        }

        private val gson = Gson()

        /**
         * Maps each id prefix to the index chosen within that group. It is read once from JSON,
         * and when nothing is stored or parsing fails, runCatchingOrNull yields null and an empty
         * map is used instead.
         */
        val strategyGroupSelectionMap: MutableMap<String, Int> by lazy {
            val raw = strategyCache.getString("strategy_group_selection_map", null)
            if (!raw.isNullOrEmpty()) {
                runCatchingOrNull {
                    gson.fromJson<MutableMap<String, Int>>(raw, object : TypeToken<MutableMap<String, Int>>() {}.type)
                } ?: LinkedHashMap()
            } else {
                LinkedHashMap()
            }
        }

        /**
         * Maps each prefix to the group size at the time its index was chosen. pickStrategyIds
         * reuses a stored index only while this size still matches.
         */
        private val strategyGroupSizeMap: MutableMap<String, Int> by lazy {
            val raw = strategyCache.getString("strategy_group_size_map", null)
            if (!raw.isNullOrEmpty()) {
                runCatchingOrNull {
                    gson.fromJson<MutableMap<String, Int>>(raw, object : TypeToken<MutableMap<String, Int>>() {}.type)
                } ?: LinkedHashMap()
            } else {
                LinkedHashMap()
            }
        }

        /**
         * True while a fetchNodeList caller waits for a node. Each delivery path resets it to
         * false before or as it invokes the callback, so one request is answered by one path.
         */
        var bestNodeRequested = AtomicBoolean(false)
            private set
        /**
         * The callback is held weakly, so it fires only if the caller still keeps a strong
         * reference to it. Each delivery path invokes it and then clears the reference.
         */
        var connectCallbackRef: WeakReference<((AccNodeBean?, Int?, ServiceException?) -> Unit)?> = WeakReference(null)

        /**
         * Has two sources. In local node mode it reads an encrypted file whose name is built from
         * the new-user phase, the tab name and the node type, and reports no error. Otherwise it
         * delegates to the repository, which returns its own list and error pair.
         */
        private suspend fun loadNodesList(
            tabIndex: Int,
            nodeType: Int,
            onceApiStatistic: Boolean,
        ): Pair<List<AccNodeBean>?, ServiceException?> {
            if (UserInfoRepository.localNodeMode.value == true) {
                val json = DataStore2.readEncryptedFile(
                    DataStore2.getApplicationInstance(),
                    "api_accnode_" + DataStore2.isNewUserPhase() + "_tab" + NodeFormatter.tabName(tabIndex) + "_type" + nodeType
                )
                return Pair(Gson().fromJson<List<AccNodeBean>>(json, object : TypeToken<List<AccNodeBean>>() {}.type), null)
            }
            return LocationOrVipRepository().getSpotOrVipNodes(
                0,
                tabIndex = tabIndex,
                onceApiStatistic = onceApiStatistic,
                nodeType = nodeType
            )
        }

        // Falls back to a random node when no node has been picked yet.
        internal fun selectRandomNode(
            autoSelectNodeBeans: List<AccNodeBean>,
            preferNodes: List<AccNodeBean>?,
            getBestNode: AtomicBoolean,
            context: Context,
            accNodeBeansTemp: List<AccNodeBean>,
        ) {
            // getAndSet(true) makes this a fallback: if the latency probe already claimed the
            // flag, nothing happens here, and otherwise the flag is claimed atomically before
            // picking. An empty candidate list also does nothing.
            if (autoSelectNodeBeans.isNotEmpty() && !getBestNode.getAndSet(true)) {
                // Any exception inside this block is swallowed by runCatchingOrNull, so a failed
                // pick leaves the flag claimed without delivering a node.
                runCatchingOrNull {
                    val bean = autoSelectNodeBeans[DataStore2.getRandomIndex(autoSelectNodeBeans.size)]
                    applyAutoSelectedNode(context, bean, accNodeBeansTemp)
                    if (!preferNodes.isNullOrEmpty()) {
                        // Set after the node is applied, to mark that the pick came from a
                        // non-empty preferred subset.
                        bean.fromConfig = true
                    }
                    Analytics.track(
                        context,
                        Analytics.autoSelectNodeEvent,
                        mutableMapOf("current_network" to NetUtils.getNetworkName(GlobalConfig.getApp()))
                    )
                    if (bestNodeRequested.getAndSet(false)) {
                        // The index reported is the node's position in the full list, not in the
                        // candidate subset.
                        connectCallbackRef.get()?.invoke(DataStore.curNode, accNodeBeansTemp.indexOf(bean), null)
                        connectCallbackRef.clear()
                    }
                }
            }
        }

        /**
         * Returns early when the current node has no app package. Otherwise it makes sure the
         * shared repository exists and launches the refresh on IO in a fresh CoroutineScope, so
         * the work is not tied to any ViewModel lifecycle.
         */
        private fun refreshNodeExtra(context: Context) {
            if (LogUtil.isEnabled()) {
                LogUtil.logDebug("SplashViewModel", "refreshNodeExtra->")
            }
            val pkg = DataStore.curNode?.app?.pkg
            if (pkg == null) {
                if (LogUtil.isEnabled()) {
                    LogUtil.logDebug("SplashViewModel", "refreshNodeExtra ,return,package null")
                }
                return
            }
            if (nodeInfoRepository == null) {
                nodeInfoRepository = NodeInfoRepository(context)
            }
            CoroutineScope(Dispatchers.IO).launch {
                // The fully qualified name calls the package-level function of the same name
                // rather than recursing into this member.
                com.calsatra.android.viewmodel.refreshNodeExtra(context)
            }
        }

        private fun saveStrategyGroupMaps() {
            // Both maps are written in full as JSON after every pickStrategyIds call, so the next
            // process start reloads the same choices.
            strategyCache.putString("strategy_group_selection_map", gson.toJson(strategyGroupSelectionMap))
            strategyCache.putString("strategy_group_size_map", gson.toJson(strategyGroupSizeMap))
        }

        // Returns true when the current selection was kept and refreshed.
        internal fun checkSelectedNode(tabIndex: Int, accNodeBeansTemp: List<AccNodeBean>?, context: Context): Boolean {
            // The stored selection is reconciled whether or not a connect request is pending.
                if (!DataStore.autoConnect) {
                    val bean = DataStore.curNode
                    // With auto-connect off, a missing or auto-picked node (selectBest) is not
                    // kept unless the service is connected. Returning false lets fetchNodeList go
                    // on to auto-select.
                    if ((bean == null || bean.selectBest) && DataStore.state != BaseService.State.Connected) {
                        return false
                    }
                }
                if (DataStore.curNode != null) {
                    // When the current node belongs to another tab, it is kept as it is without
                    // refreshing its fields, and a pending request is answered with index 0.
                    if (NodeFormatter.tabName(tabIndex) != DataStore.curNode?.tab) {
                        refreshNodeExtra(context)
                        if (bestNodeRequested.get()) {
                            bestNodeRequested.set(false)
                            connectCallbackRef.get()?.invoke(DataStore.curNode, 0, null)
                            connectCallbackRef.clear()
                        }
                        return true
                    }
                    var updated = false
                    // Every node goes through fillNodeFields with its list index, even after a
                    // match. Only the first node whose selectId equals the current one copies its
                    // server fields into curNode.
                    accNodeBeansTemp?.forEach { node ->
                        NodeFormatter.fillNodeFields(node, tabIndex, accNodeBeansTemp.indexOf(node))
                        if (!updated && node.selectId == DataStore.curNode?.selectId) {
                            DataStore.curNode?.ip = node.ip
                            DataStore.curNode?.bw = node.bw
                            DataStore.curNode?.port = node.port
                            DataStore.curNode?.vip = node.vip
                            // The VIP flag comes from the local VIP check, not from the matched
                            // node.
                            DataStore.curNode?.isVipNode = DataStore2.isVipCheckPassed()
                            DataStore.curNode?.isInvalid = false
                            DataStore.curNode?.key = node.key
                            DataStore.curNode?.outUp = node.outUp
                            DataStore.curNode?.connectId = node.connectId
                            DataStore.curNode?.id = node.id
                            DataStore.curNode?.limit_type = node.limit_type
                            updated = true
                        }
                    }
                    if (updated) {
                        refreshNodeExtra(context)
                        if (bestNodeRequested.get()) {
                            bestNodeRequested.set(false)
                            connectCallbackRef.get()?.invoke(DataStore.curNode, 0, null)
                            connectCallbackRef.clear()
                        }
                        return true
                    }
                    // No fresh node matches, so the selection is no longer offered. It is
                    // remembered as lastNode and cleared, a connected service is stopped with both
                    // connect marks reset, and false is returned so the caller auto-selects.
                    val selected = DataStore.curNode
                    if (selected != null) {
                        DataStore.lastNode = selected
                    }
                    clearSelectedNode()
                    if (DataStore.state == BaseService.State.Connected) {
                        Core.stopService()
                        DataStore.markAutoConnect = false
                        DataStore.markDelayedConnect = false
                    }
                }
            return false
        }

        /**
         * Resets to no selection. The id "0" is the same value applyAutoSelectedNode writes for
         * auto-picked nodes. The tips argument is not read.
         */
        internal fun clearSelectedNode(tips: String? = null) {
            DataStore.curNode = null
            DataStore.selectedNodeId = "0"
        }

        internal fun fetchApiCountryIfNeeded() {
            // Launches a refresh only when the experiment is on and the stored country config is
            // empty. It is fire-and-forget, so callers do not wait for the result.
            if (ExperimentManager.isEnabled() && TextUtils.isEmpty(DataStore2.getApiCountryConfig().value)) {
                CoroutineScope(Dispatchers.IO).launch {
                    DataStore2.refreshApiCountryConfig()
                }
            }
        }

        internal suspend fun getBestNodeBySelectorPing(
            autoSelectNodeBeans: List<AccNodeBean>,
            preferNodes: List<AccNodeBean>?,
            getBestNode: AtomicBoolean,
            context: Context,
            accNodeBeansTemp: List<AccNodeBean>,
        ) {
            // Fewer than two candidates, or any preferred nodes, skip the probe and leave the
            // choice to selectRandomNode.
            if (autoSelectNodeBeans.isEmpty() || autoSelectNodeBeans.size <= 1) {
                return
            }
            if (!preferNodes.isNullOrEmpty()) {
                return
            }
            // A LinkedHashSet drops duplicate endpoints while keeping list order. Nodes without an
            // ip are skipped.
            val endpoints = LinkedHashSet<IpEndpoint>()
            for (bean in autoSelectNodeBeans) {
                val ip = bean.ip
                if (ip != null) {
                    endpoints.add(IpEndpoint(ip, 4444))
                }
            }
            val latencyUtil = OptimalLatencyUtil(endpoints.toTypedArray())
            val listener = LatencyListener { }
            latencyUtil.listener = listener
            val job = latencyUtil.start()
            // Suspends until the latency job completes, so the results read below are final.
            job.join()
            val best = latencyUtil.getResults()?.getOrNull(0)
            latencyUtil.getResults()?.getOrNull(1)
            DataStore2.selectedNode = null
            DataStore2.connectedNode = null
            // A missing result or ping counts as 1000, which fails the test below, so no node is
            // chosen here. For example, a best ping of 180 selects the first candidate whose ip
            // equals the best endpoint's ip.
            val latency = best?.pings?.getOrNull(0) ?: 1000
            if (latency < 1000) {
                val bean = autoSelectNodeBeans.filter { it.ip == best?.ip?.ip }.getOrNull(0)
                if (bean != null) {
                    // Setting this flag makes the selectRandomNode call that follows in
                    // fetchNodeList do nothing. If no candidate matches the ip, the flag stays
                    // false and the random fallback runs.
                    getBestNode.set(true)
                    applyAutoSelectedNode(context, bean, accNodeBeansTemp)
                    if (bestNodeRequested.getAndSet(false)) {
                        connectCallbackRef.get()?.invoke(DataStore.curNode, accNodeBeansTemp.indexOf(bean), null)
                        connectCallbackRef.clear()
                    }
                }
            }
        }

        // Picks one id per prefix group, reusing the stored choice while the group size is unchanged.
        fun pickStrategyIds(strategyIds: List<String>): String {
            if (strategyIds.isEmpty()) {
                return ""
            }
            // A prefix is the text before the first digit; an id without digits is its own prefix.
            // For example, ["ab1","ab2","cd7"] groups into ab:[ab1,ab2] and cd:[cd7], in order of
            // first appearance.
            val groups = strategyIds.groupBy { id ->
                var prefix = id
                for (i in id.indices) {
                    if (Character.isDigit(id[i])) {
                        prefix = id.substring(0, i)
                        break
                    }
                }
                prefix
            }
            val picked = ArrayList<String>()
            for ((key, value) in groups) {
                val size = value.size
                val selected = strategyGroupSelectionMap[key]
                val groupSize = strategyGroupSizeMap[key]
                // For example, a stored index of 1 for "ab" with a stored size of 2 picks "ab2"
                // again. If the group has grown to 3, a new random index is drawn and both maps
                // are updated.
                if (selected != null && groupSize != null && groupSize == size) {
                    picked.add(value[selected])
                    continue
                }
                val index = DataStore2.getRandomIndex(size)
                strategyGroupSelectionMap[key] = index
                strategyGroupSizeMap[key] = size
                picked.add(value[index])
            }
            saveStrategyGroupMaps()
            // The picks are joined with commas in group order, for example "ab2,cd7".
            return picked.joinToString(",")
        }

        /**
         * Returns the LiveData at once; the new value arrives later. When no strategy job is
         * running, it reconciles the cached nodes on IO and then posts fetchTypeState. Without an
         * application it returns the LiveData unchanged.
         */
        fun refreshFetchState(): MutableLiveData<Int> {
            val application = GlobalConfig.getApp() ?: return fetchTypeLiveData
            val job = strategyJob
            if (job == null || !job.isActive) {
                strategyJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                    checkSelectedNode(selectedTab, cachedAccNodes, application)
                    fetchTypeLiveData.postValue(fetchTypeState.get())
                }
            }
            return fetchTypeLiveData
        }

        /**
         * Returns true on any successful response, even when the list is empty, which yields an
         * empty strategy. distinct() runs first so duplicate ids do not inflate a group's size and
         * reset its stored choice.
         */
        suspend fun fetchCampaignStrategy(): Boolean {
            val result = RetrofitManager.getApiService().getCampaignStrategy(DataStore2.deviceDetail)
            if (result.isSuccess) {
                val data = result.data
                val list = data?.strategyIds
                val strategyId = if (!list.isNullOrEmpty()) {
                    pickStrategyIds(list.distinct())
                } else {
                    ""
                }
                // The value is saved and reported only when it changes. The apply event is sent
                // only for a non-empty value, and it carries the full received list rather than
                // the picked ids.
                if (DataStore2.strategyIds.value != strategyId) {
                    DataStore2.strategyIds.saveValue(strategyId)
                    Analytics.setPublicAttr("apply_strategy_id", strategyId)
                    BiManager.setUserCommonField("apply_strategy_id", strategyId)
                    if (!TextUtils.isEmpty(strategyId)) {
                        Analytics.track(
                            DataStore2.getApplicationInstance(),
                            Analytics.strategyApplyEvent,
                            mutableMapOf(
                                "strategy_id" to (list?.joinToString(",") ?: ""),
                                "firebase_campaign_id" to "[" + result.data?.campaignIds + "]"
                            )
                        )
                    }
                }
                return true
            }
            return false
        }

        /**
         * The first pending request wins: while one is outstanding, later callers' flag and
         * callback are ignored, but fetchType is always overwritten. If a load job is still
         * active, no new one starts and that running job is returned.
         */
        fun fetchNodeList(
            fetchToConnect: Boolean,
            onceApiStatistic: Boolean,
            connectCallback: ((AccNodeBean?, Int?, ServiceException?) -> Unit)? = null,
            fetchType: Int,
        ): Job? {
            if (!bestNodeRequested.get()) {
                bestNodeRequested.set(fetchToConnect)
                connectCallbackRef = WeakReference(connectCallback)
            }
            fetchTypeState.set(fetchType)
            val job = bestNodeJob
            if (job == null || !job.isActive) {
                bestNodeJob = CoroutineScope(Dispatchers.IO).launch {
                    val (nodes, error) = loadNodesList(selectedTab, fetchTypeState.get(), onceApiStatistic)
                    cachedAccNodes = nodes
                    // An empty list with no error answers the request with all three arguments
                    // null.
                    if (error != null || nodes.isNullOrEmpty()) {
                        if (bestNodeRequested.getAndSet(false)) {
                            connectCallbackRef.get()?.invoke(null, null, error)
                            connectCallbackRef.clear()
                        }
                        return@launch
                    }
                    val context = DataStore2.getApplicationInstance()
                    // A kept or refreshed selection ends the run. Otherwise candidates are
                    // filtered and auto-selection proceeds.
                    if (checkSelectedNode(selectedTab, nodes, context)) {
                        return@launch
                    }
                    // The count in the third slot is not used here.
                    val (preferNodes, autoSelectNodeBeans, _) = filterByExFilter(nodes)
                    val getBestNode = AtomicBoolean(false)
                    if (autoSelectNodeBeans != null) {
                        // The order matters: the probe runs first, so its getBestNode flag can
                        // suppress the random pick that follows.
                        getBestNodeBySelectorPing(autoSelectNodeBeans, preferNodes, getBestNode, context, nodes)
                        selectRandomNode(autoSelectNodeBeans, preferNodes, getBestNode, context, nodes)
                    }
                }
            }
            return bestNodeJob
        }

        // Keeps one node per country, remembering the chosen index per country.
        fun pickOneNodePerCountry(accNodeBeansTemp: List<AccNodeBean>?, getBestNode: Boolean): List<AccNodeBean>? {
            // Applies only when the VIP check passed, getBestNode is true and the list is
            // non-empty; otherwise the input comes back unchanged. Nodes are grouped by the
            // country's string form.
            if (DataStore2.isVipCheckPassed() && getBestNode && !accNodeBeansTemp.isNullOrEmpty()) {
                return accNodeBeansTemp.groupBy { it.country.toString() }.flatMap { (country, nodes) ->
                    if (nodes.isNotEmpty()) {
                        val index = DataStore2.newComerDaysMap[country]
                            ?: DataStore2.getRandomIndex(nodes.size).also { DataStore2.newComerDaysMap[country] = it }
                        // An out-of-range stored index resets to 0. For example, a stored 3 for a
                        // country with two nodes picks the first node and stores 0.
                        val picked = if (index >= 0 && index < nodes.size) {
                            nodes[index]
                        } else {
                            DataStore2.newComerDaysMap[country] = 0
                            nodes.first()
                        }
                        mutableListOf(picked)
                    } else {
                        emptyList()
                    }
                }
            }
            return accNodeBeansTemp
        }

        fun applyAutoSelectedNode(context: Context, accNodeBean: AccNodeBean, accNodeBeansTemp: List<AccNodeBean>) {
            if (DataStore.latestState != BaseService.State.Connected) {
                if (DataStore.latestState == BaseService.State.Connecting && DataStore.curNode != null) {
                    if (DataStore.curNode?.ip != "127.0.0.1") {
                        return
                    }
                }
                // Fields are filled as tab 0 with the node's full-list index. selectBest marks the
                // node as auto-picked, which checkSelectedNode later uses to decide whether to
                // keep it.
                NodeFormatter.fillNodeFields(accNodeBean, 0, accNodeBeansTemp.indexOf(accNodeBean))
                accNodeBean.selectBest = true
                DataStore.curNode = accNodeBean
                DataStore.selectedNodeId = "0"
                refreshNodeExtra(context)
            }
        }

        fun filterByExFilter(
            autoSelectNodeBeans: List<AccNodeBean>?,
        ): Triple<List<AccNodeBean>?, List<AccNodeBean>?, Int> {
            // Returns the preferred nodes, the list to pick from, and a configured count. For
            // example, with filters {"a"} and nodes tagged a and b, both the preferred list and
            // the pick list become the a-node.
            var nodes = autoSelectNodeBeans
            var preferNodes: List<AccNodeBean>? = null
            val count: Int
            if (ExperimentManager.isEnabled()) {
                val config = GlobalConfig.getExFilterConfig()
                count = config.second
                val filters = config.first
                if (filters != null && nodes != null) {
                    preferNodes = nodes.filter { filters.contains(it.exFilter) }
                }
                // When no node matches, the original list is kept and the preferred list is empty;
                // with the experiment off, it is null and the count is 0.
                if (!preferNodes.isNullOrEmpty()) {
                    nodes = preferNodes
                }
            } else {
                count = 0
            }
            return Triple(preferNodes, nodes, count)
        }
    }

    private val loading = MutableLiveData(false)

    fun prefetchBanner(bannerConfigViewModel: PromotionViewModel) {
        val dataStore = DataStore2
        // Fetches only when either the deeplink-or-report value or the API country config is still
        // empty.
        val shouldFetch =
            TextUtils.isEmpty(dataStore.getDeeplinkOrReported()) ||
                    TextUtils.isEmpty(dataStore.getApiCountryConfig().value)
        if (shouldFetch) {
            CoroutineScope(Dispatchers.IO).launch {
                // This starts its own coroutine, so the banner steps below do not wait for the
                // country config.
                fetchApiCountryIfNeeded()
                bannerConfigViewModel.logMessage("splash")
                fetchDiscIpCountry(bannerConfigViewModel)
            }
        }
    }

    fun prefetchNodes(context: Context) {
        // Runs in the app-wide scope, so it outlives this ViewModel. It uses type 0 and passes no
        // callback, but checkSelectedNode may still answer a request left pending by
        // fetchNodeList.
        AppDispatchers.appScope.launch {
            val (nodes, error) = loadNodesList(selectedTab, 0, false)
            if (error == null) {
                cachedAccNodes = nodes
                checkSelectedNode(selectedTab, nodes, context)
            }
        }
    }

    fun refreshDailyUsage(onceApiStatistic: Boolean) {
        dailyUsageRepository.refreshUsage(onceApiStatistic)
    }

    fun getFinishEvent(): SharedFlow<Unit> = _event

    fun isCountingDown(): Boolean = countdownTimer != null

    fun splashFetch(context: Context, onceApiStatistic: Boolean) {
        // Waits for startup init, then runs the ACL, survey and A/B fetches as concurrent
        // children. The campaign strategy fetch is started through OneShotTaskCenter under its
        // key.
        AppDispatchers.appScope.launch {
            StartupCallbacks.awaitInit()
            launch { refreshAcl(context, onceApiStatistic) }
            launch { fetchSurvey() }
            launch { fetchUserAb() }
            OneShotTaskCenter.tryStart("key_campaign_strategy", task = Companion::fetchCampaignStrategy)
        }
    }

    fun startCountdown(durationMillis: Long) {
        // A duration that is not positive emits the finish event at once and leaves the state
        // untouched.
        if (durationMillis <= 0L) {
            _events.tryEmit(Unit)
            return
        }
        // A second call while a timer runs is ignored, along with its duration.
        if (countdownTimer != null) return

        val timer = SplashCountdownTimer(durationMillis, this)
        timer.start()
        countdownTimer = timer
    }

    fun cancelCountdown() {
        // Cancelling emits no finish event and does not reset the state, so the last Ticking value
        // stays visible to collectors.
        countdownTimer?.cancel()
        countdownTimer = null
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the timer so its callbacks cannot touch this ViewModel after it is cleared.
        cancelCountdown()
    }


    internal suspend fun fetchSurvey() {
        // Skipped for VIP users and for surveys already marked dealt.
        if (DataStore2.isVipCheckPassed()) return
        if (DataStore2.surveyData.value?.dealt == true) return

        try {
            val response = RetrofitManager.getApiService().getSurvey(DataStore2.deviceDetail)
            if (response.isSuccess) {
                (DataStore2.surveyData as MutableLiveData<SurveyData?>).postValue(response.data)
                val data = response.data
                if (data != null) {
                    // The first fetch time is recorded only once per question id, when no time is
                    // stored yet.
                    if (data.qid > 0 && DataStore2.getSurveyFetchTime(data.qid.toString()) == 0L) {
                        DataStore2.setSurveyFetchTime(data.qid.toString(), System.currentTimeMillis())
                    }
                    DataStore2.setLastSurveyTime(data.timestamp / 1000)

                    if ((data.vipExpire != 0L && data.timestamp != 0L && data.vipExpire > data.timestamp)) {
                        // The offset is server time minus uptime, so adding elapsedRealtime later
                        // estimates server time. For example, a timestamp of 1,000,000 with
                        // elapsedRealtime of 400,000 stores 600,000.
                        DataStore2.setServerTimeOffset(data.timestamp - SystemClock.elapsedRealtime())
                        DataStore2.setVipFreeUntil(data.vipExpire)
                        val application = DataStore2.getApplicationInstance()
                        Analytics.track(application, Analytics.surveyRewardEvent, mutableMapOf(
                            "reward_day" to data.rewardDay.toString(),
                            "vip_type" to DataStore2.getVipType()
                        ))
                        DataStore2.setVipFreeType(1)
                    } else {
                        // A missing or already passed VIP expiry sets the free type to 0.
                        DataStore2.setVipFreeType(0)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is printed and dropped, leaving the stored survey state as it was.
            e.printStackTrace()
        }
    }

    internal suspend fun fetchUserAb() {
        try {
            val response = RetrofitManager.getApiService().getUserAb(DataStore2.deviceDetail)
            if (response?.isSuccess == true) {
                val map = JSONObject()
                // Each entry is split into its letter prefix (key) and numeric suffix (value).
                response.data?.abVersion?.forEach {
                    var key = it
                    for (i in it.indices) {
                        if (Character.isDigit(it[i])) {
                            key = it.substring(0, i)
                            break
                        }
                    }

                    // An entry with no digits keeps its whole text as the key and gets an empty
                    // value. For example, "abc12" gives key "abc" and value "12".
                    var value = ""
                    for (i in it.indices) {
                        if (Character.isDigit(it[i])) {
                            value = it.substring(i)
                            break
                        }
                    }
                    // JSONObject.put replaces existing keys, so a later entry with the same prefix
                    // wins.
                    map.put(key, value)
                }
                // The whole map is handed over in one call after parsing.
                ExperimentManager.applyHandler(false, map)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal suspend fun refreshAcl(context: Context, onceApiStatistic: Boolean) {
        if (LogUtil.isEnabled()) {
            LogUtil.logDebug("SplashViewModel", "refreshAcl->")
        }
        if (nodeInfoRepository == null) {
            nodeInfoRepository = NodeInfoRepository(context)
        }
        // Only ServiceException is turned into null here; other exceptions propagate to the
        // launching coroutine.
        val result = try {
            val byPass = nodeInfoRepository?.getByPass(onceApiStatistic)
            if (LogUtil.isEnabled()) {
                LogUtil.logDebug("SplashViewModel", "refreshAcl ,getByPass finish")
            }
            byPass
        } catch (e: ServiceException) {
            if (LogUtil.isEnabled()) {
                LogUtil.logError("SplashViewModel", "refreshAcl" + e.message)
            }
            null
        }
        // The result is cached only when it contains "refreshCache", under a key suffixed with the
        // package name.
        if (result != null && result.contains("refreshCache")) {
            KeyValueStore.getInstance(context, "sp_node_cache")
                .putString("sp_node_cache_domain_" + context.packageName, result)
            if (LogUtil.isEnabled()) {
                LogUtil.logDebug("SplashViewModel", "refreshAcl ,getByPass$result")
            }
        }
    }


    /**
     * Ticks every 1000 ms. onFinish resets the state to Hidden, clears the ViewModel's timer
     * reference so isCountingDown turns false and a new countdown may start, and only then emits
     * the finish event.
     */
    private class SplashCountdownTimer(
        private val durationMillis: Long,
        private val viewModel: SplashViewModel
    ) : CountDownTimer(durationMillis, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            viewModel._stateFlow.update {
                CountdownState.Ticking(
                    costSeconds = (durationMillis - millisUntilFinished) / 1000,
                    secondsRemaining = millisUntilFinished / 1000
                )
            }
        }

        override fun onFinish() {
            viewModel._stateFlow.update { CountdownState.Hidden }
            viewModel.countdownTimer = null
            viewModel._events.tryEmit(Unit)
        }
    }
}
