/*
 * Loads one page of proxy nodes for a tab and turns it into the list the view shows. The nodes
 * come from a bundled asset, a stored file or the repository. getAppList runs on an IO coroutine.
 * It calls loadNodesList, fills in each node, matches it against DataStore.curNode, orders the
 * list by recent ids, and splits it into free, header and paid rows, with an optional best-node
 * row first. On tab 0, free nodes are pinged, and two seconds later they are ranked by delay into
 * signal levels. The view and context are held weakly, and every view call is posted to the main
 * thread.
 */
package com.mibelor.naos.ui.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.mibelor.naos.ui.repository.LocationOrVipRepository
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landerex.bean.AccNodeBean
import com.calsatra.android.extension.findActivity
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.extension.runCatchingOrNull as safeRun
import com.calsatra.android.nodes.NodeFormatter
import com.calsatra.android.proxy.PingTester
import com.calsatra.android.executor.AppScopes
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.StorageFile
import com.calsatra.android.viewmodel.SplashViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The view and context are held through WeakReference, so a load that is still running does not
 * keep them alive; once they are collected, posted updates find null and do nothing.
 */
class LocationsOrVipPresenter(mView: NodesView?, mContext: Context) {
    /**
     * Both callbacks are only invoked from runnables posted to mainHandler.
     */
    interface NodesView {
        fun showNodeList(appEntities: List<AccNodeBean>)

        fun showSelectedNode(accNodeBean: AccNodeBean?)
    }

    private var viewRef: WeakReference<NodesView?> = WeakReference(null)
    private var contextRef: WeakReference<Context?> = WeakReference(null)
    /**
     * Bound to the main looper because getAppList and the delayed ranking task run on background
     * threads.
     */
    private val mainHandler: Handler

    init {
        viewRef = WeakReference(mView)
        contextRef = WeakReference(mContext)
        this.mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Copies the connection fields of a freshly fetched node onto the selected node so it carries
     * the new values; if curNode is null every line does nothing. isVipNode comes from the current
     * VIP check, not from the item, and isInvalid is cleared.
     */
    private fun applyNodeToStore(item: AccNodeBean) {
        DataStore.curNode?.ip = item.ip
        DataStore.curNode?.bw = item.bw
        DataStore.curNode?.port = item.port
        DataStore.curNode?.key = item.key
        DataStore.curNode?.outUp = item.outUp
        DataStore.curNode?.connectId = item.connectId
        DataStore.curNode?.id = item.id
        DataStore.curNode?.vip = item.vip
        DataStore.curNode?.isVipNode = DataStore2.isVipCheckPassed()
        DataStore.curNode?.isInvalid = false
        DataStore.curNode?.limit_type = item.limit_type
    }

    private fun passThrough(list: List<AccNodeBean>?): List<AccNodeBean>? {
        return list
    }

    // Nodes listed in the stored order come first; unknown ones go to the end
    private fun sortNodesByOrder(nodes: List<AccNodeBean>): List<AccNodeBean> {
        return nodes.sortedBy {
            // With recentNodeIds [b, a], nodes a, b, c sort as b (0), a (1), c (999); sortedBy is
            // stable, so unlisted nodes keep their relative order.
            val index: Int = DataStore.recentNodeIds.indexOf(it.id)
            if (index == -1) 999 else index
        }
    }

    /**
     * Returns the nodes plus a flag that getAppList uses as its starting "current node found"
     * value, which blocks the reset of the selected node. Source priority is asset file, then
     * stored file (when fromCache or local node mode is on), then the repository.
     */
    private suspend fun loadNodesList(
        assetFile: String?, tabIndex: Int,
        fromCache: Boolean, nodeType: Int, page: Int, size: Int
    ): Pair<List<AccNodeBean>?, Boolean> {
        var e: Exception? = null

        var entities: List<AccNodeBean>? = null
        try {
            // A non-empty assetFile wins over both cache and network.
            if (!TextUtils.isEmpty(assetFile)) {
                entities = Gson().fromJson<List<AccNodeBean>>(
                    DataStore2.readAssetMix(DataStore2.applicationInstance, assetFile!!),
                    object : TypeToken<List<AccNodeBean>>() {
                    }.type
                )
            } else {
                // The file name combines the new-user phase, tabName and the node type, so tab 1
                // reads a name containing "_tab2".
                if (fromCache || (UserInfoRepository.localNodeMode.value == true)) {
                    entities = Gson().fromJson<List<AccNodeBean>>(
                        DataStore2.readEncryptedFile(
                            DataStore2.applicationInstance,
                            "api_accnode_" + DataStore2.isNewUserPhase() + "_tab" + tabName(tabIndex) + "_type" + nodeType
                        ),
                        object : TypeToken<List<AccNodeBean>>() {
                        }.type
                    )
                } else {
                    val result = LocationOrVipRepository().getSpotOrVipNodes(
                        page, size, tabIndex, false, nodeType
                    )
                    // The repository reports its error as the second value instead of throwing;
                    // keeping it in e lets a failed fetch set the mask flag.
                    e = result.second
                    entities = result.first
                }
            }
        } catch (ex: Exception) {
            // On a parse or read failure, entities stays null and e records the cause.
            e = ex
            if (LogUtil.isDebug()) {
                LogUtil.logErrorDefault(ex.message)
            }
        }

        // True on any error or when the list came from an asset; an incomplete or bundled list
        // cannot show that the selected node is gone.
        val needMaskSelectedNode: Boolean =
            shouldMaskNode(e) || !TextUtils.isEmpty(assetFile)
        // Type-6 filtering only happens once the app has been installed for more than 24 hours;
        // before that such nodes stay in the list.
        if (!DataStore2.isAppInstalledWithin24Hours()) {
            // High-speed nodes are dropped from the list; their parameters are stored instead
            entities = entities?.filter { node ->
                if (node.type == 6 && ExperimentManager.isHighSpeedEnabled()) {
                    // Parameters are stored under "high_speed_params_" plus the node's selectId in
                    // the BG key-value file, so they can be looked up later without the node being
                    // in the list.
                    val value = node.ip + "," + node.port + "," +
                            node.key + "," + node.outUp
                    node.selectId = NodeFormatter.nodeKey(node)
                    val sp =
                        KeyValueStore.getInstance(
                            DataStore2.applicationInstance,
                            StorageFile.BG.fileName
                        )
                    sp.putString("high_speed_params_" + node.selectId, value)
                }
                // Every type-6 node is removed here, whether or not the experiment is enabled;
                // only the parameter storage depends on it.
                node.type != 6
            }
        }
        return Pair(entities, needMaskSelectedNode)
    }

    fun getAppList(
        page: Int,
        size: Int,
        tabIndex: Int,
        fromCache: Boolean,
        result: ((Boolean) -> Unit)?,
        withoutFree: Boolean,
        assetFile: String?,
    ) {
        // The callback is held until results arrive.
        val resultCallback = result
        // This is a new scope not tied to any lifecycle, so results can arrive after the screen is
        // gone; the weak references and null-safe calls cover that case.
        CoroutineScope(Dispatchers.IO).launch {
            val entityResult: MutableList<AccNodeBean> = ArrayList<AccNodeBean>()
            // Set when the selected node is found invalid below; the delayed ranking task reads it
            // to switch the selection to the best node.
            val resetToBestNode = AtomicBoolean(false)
            // Passed as nodeType, so node type 0 is always requested.
            val switchState: Int = 0

            val r: Pair<List<AccNodeBean>?, Boolean> = loadNodesList(
                assetFile, tabIndex, fromCache, switchState, page, size
            )
            var list = r.first
            var findTheCurNode = r.second
            list?.forEach { item ->
                NodeFormatter.fillNodeFields(item, tabIndex, list?.indexOf(item) ?: -1)
                // Only the first node whose selectId matches the selected node is copied into the
                // store; when the mask flag is already true, no copy happens.
                if (!findTheCurNode && item.selectId == DataStore.curNode?.selectId) {
                    findTheCurNode = true
                    applyNodeToStore(item)
                }
                if (tabIndex == 0) {
                    if (item.vip == 0) {
                        // Each ping runs on its own task and writes timeDelay asynchronously; the
                        // ranking below assumes these finished within its 2000 ms delay. A node
                        // whose ping has not finished keeps whatever timeDelay it already had.
                        ThreadUtils.execute(Runnable {
                            item.timeDelay = PingTester.ping(item.ip, 3)
                        })
                    }
                }
            }

            if (tabIndex == 0) {
                val fetchedNodes = list
                // Assign signal levels once the ping results had time to arrive
                ThreadUtils.executeDelayed(Runnable {
                    var freeNodeCount: Int? = null
                    // Null only when the fetched list itself is null, which skips the level split.
                    fetchedNodes?.filter { it.vip == 0 }?.size.also { freeNodeCount = it }

                    if (LogUtil.isDebug()) {
                        LogUtil.logDebug(
                            "LocationsOrVipPresenter",
                            "getSpotOrVipNodes ,virtualTabIndex:$tabIndex total free node count:$freeNodeCount"
                        )
                    }

                    val signLevel4Count = AtomicInteger(0)
                    val signLevel3Count = AtomicInteger(0)
                    val signLevel2Count = AtomicInteger(0)
                    val signLevel1Count = AtomicInteger(0)

                    // For 12 free nodes: level 4 gets floor(2.4)=2, level 1 gets 2, level 3 gets
                    // ceil(3.6)=4, and level 2 gets the rest, 12-2-4-2=4. The level-1 counter is
                    // never decremented below; every node after levels 4 to 2 run out gets 1.
                    freeNodeCount?.let { freeCount ->
                        signLevel4Count.set(
                            floor(((freeCount.div(5.0)))).roundToInt()
                        )
                        signLevel1Count.set(
                            floor(((freeCount.div(5.0)))).roundToInt()
                        )
                        signLevel3Count.set(
                            ceil((freeCount.times(3).div(10.0))).roundToInt()
                        )
                        signLevel2Count.set(
                            freeCount - signLevel4Count.get() -
                                    signLevel3Count.get() - signLevel1Count.get()
                        )
                    }

                    if (LogUtil.isDebug()) {
                        LogUtil.logDebug(
                            "LocationsOrVipPresenter",
                            "getSpotOrVipNodes ,virtualTabIndex:$tabIndex signLevel4:${signLevel4Count.get()}," +
                                    "signLevel3:${signLevel3Count.get()},signLevel2:${signLevel2Count.get()}," +
                                    "signLevel1:${signLevel1Count.get()}," +
                                    ""
                        )
                    }

                    var hasSelectedNode: Boolean = false
                    // Free nodes are sorted by ascending timeDelay, so the lowest delays take the
                    // highest levels.
                    fetchedNodes?.filter {
                        it.vip == 0
                    }?.map { it to it.timeDelay }?.sortedWith { o1, o2 ->
                        o1.second.compareTo(o2.second)
                    }?.map { it.first }?.forEach { item ->
                        var isSelectBest = false
                        if (!hasSelectedNode && item.selectId == DataStore.curNode?.selectId) {
                            hasSelectedNode = true
                            if (DataStore.curNode?.selectBest == true) {
                                item.selectBest = true
                                isSelectBest = true
                            }
                        }
                        // A selected node marked selectBest is forced to level 4 and still uses up
                        // a level-4 slot, so the count can drop below zero and later nodes skip
                        // straight to level 3.
                        val signLevel = if (isSelectBest || signLevel4Count.get() > 0) {
                            signLevel4Count.set(signLevel4Count.get() - 1)
                            4
                        } else if (signLevel3Count.get() > 0) {
                            signLevel3Count.set(signLevel3Count.get() - 1)
                            3
                        } else if (signLevel2Count.get() > 0) {
                            signLevel2Count.set(signLevel2Count.get() - 1)
                            2
                        } else {
                            1
                        }
                        item.signLevel = signLevel
                        // Levels are stored by node id, so other screens can read them without the
                        // list.
                        DataStore.signLevels.put(item.id, item.signLevel)

                        var showBestNode = false
                        // entityResult[0] is the best-node row added by getAppList before this
                        // task runs. getAndSet(false) ensures this block runs once, even though it
                        // sits inside the per-node loop.
                        if (entityResult.size >= 1 && entityResult[0].isBestNode) {
                            val bestNode = entityResult[0]
                            if (bestNode.isDefaultBest.getAndSet(false)) {
                                DataStore.signLevels.put("0", 4)
                                // Only after the selected node was invalidated does the selection
                                // move to the node wrapped by the best row. If the service is
                                // connected, the activity result asks the caller to disconnect.
                                if (resetToBestNode.get()) {
                                    resetToBestNode.set(false)
                                    bestNode.bestNode?.let {
                                        DataStore.curNode = it
                                    }
                                    val activity =
                                        findActivity(contextRef.get())
                                    if (DataStore.state == BaseService.State.Connected && activity != null) {
                                        activity.setResult(
                                            Activity.RESULT_OK,
                                            Intent().putExtra("disconnect", true)
                                        )
                                    }
                                    bestNode.selectBest = true
                                    DataStore.selectedNodeId = "0"
                                }
                                showBestNode = true
                            }
                        }
                        // When the best row was just handled, it is pushed to the view before the
                        // current item.
                        mainHandler.post {
                            if (showBestNode) {
                                viewRef.get()?.showSelectedNode(entityResult[0])
                            }
                            viewRef.get()?.showSelectedNode(item)
                        }
                    }
                }, 2000)
            }

            // Only on a fresh load, and only when the selected node belongs to this tab, can a
            // missing node be invalidated. It is saved to lastNode, cleared, and the selection
            // falls back to "0".
            if (!fromCache) {
                if (tabName(tabIndex) == DataStore.curNode?.tab) {
                    if (!findTheCurNode) {
                        if (LogUtil.isDebug()) {
                            LogUtil.logDebugSpace(
                                "TAG-NODES-V8",
                                "fetchNodeData ,select node invalid,reset",
                                this
                            )
                        }

                        DataStore.curNode?.let { DataStore.lastNode = it }
                        if (LogUtil.isDebug()) {
                            LogUtil.logDebug(
                                "LocationsOrVipPresenter",
                                "v15,5,2023/4/23,getAppList,select node invalid,reset"
                            )
                        }
                        DataStore.curNode = null
                        val activity: Activity? =
                            findActivity(contextRef.get())
                        if (DataStore.state == BaseService.State.Connected && activity != null) {
                            activity.setResult(
                                Activity.RESULT_OK,
                                Intent().putExtra(
                                    "disconnect",
                                    true
                                )
                            )
                        }
                        DataStore.selectedNodeId = "0"
                        resetToBestNode.set(true)
                    }
                }
            }

            // join makes the sorted list visible before the rows are assembled.
            AppScopes.backgroundScope().launch {
                list = list?.let { sortNodesByOrder(it) }
            }.join()

            list = passThrough(list)
            if (tabIndex == 0) {
                // Tab 0 rows run: optional best row, free nodes, optional header, then vip 1
                // nodes.
                entityResult.addAll(list?.filter { it.vip == 0 } ?: emptyList())
                // A best node is chosen only on page 0. It is a random free node, or a random pick
                // from one node per country when the VIP check passed.
                val bestNodeEntity = if (page == 0) {
                    if (!DataStore2.isVipCheckPassed()) {
                        list?.filter { it.vip == 0 }
                    } else {
                        SplashViewModel.pickOneNodePerCountry(list, true)
                    }?.takeIf { it.isNotEmpty() }?.let {
                        it[DataStore2.getRandomIndex(it.size)]
                    }
                } else null

                // safeRun swallows a failure in the constructor, which leaves bestNode null so no
                // best row is added.
                if (!list.isNullOrEmpty() && bestNodeEntity?.ip != null) {
                    var bestNode: AccNodeBean? = null
                    safeRun {
                        bestNode = AccNodeBean(
                            bestNodeEntity.vip ?: 0,
                            tabIndex, true, bestNodeEntity, bestNodeEntity.ip, true
                        ).apply {
                            // The id "0" matches the selection id written by DataStore.selectedNodeId = "0" and
                            // the signal-level key "0".
                            id = "0"
                        }
                    }
                    bestNode?.let { entityResult.add(0, it) }
                }

                // The header row AccNodeBean(1, tabIndex) separates free nodes from vip 1 nodes.
                // It is added only when the last row is a free node with an ip, vip 1 nodes exist,
                // the header is not hidden and withoutFree is false.
                if (entityResult.lastOrNull()?.vip == 0) {
                    if (!entityResult.lastOrNull()?.ip.isNullOrEmpty()) {
                        if (list?.filter { it.vip == 1 }?.isNotEmpty() == true &&
                            !ExperimentManager.isNodeHeaderHidden() && !withoutFree
                        ) {
                            entityResult.add(AccNodeBean(1, tabIndex))
                        }
                    }
                }

                entityResult.addAll(
                    list?.filter { it.vip == 1 } ?: emptyList()
                )
            } else {
                // Other tabs show only vip 2 nodes, with a header row on top of page 0.
                entityResult.addAll(
                    list?.filter { it.vip == 2 } ?: emptyList()
                )

                if (page == 0 && entityResult.isNotEmpty() &&
                    !ExperimentManager.isNodeHeaderHidden() && !withoutFree
                ) {
                    entityResult.add(0, AccNodeBean(2, tabIndex))
                }
            }
            mainHandler.post {
                // An empty cached result is not shown, so the list already on screen stays; the
                // callback still receives false.
                if ((fromCache && entityResult.isEmpty()).not()) {
                    viewRef.get()?.showNodeList(entityResult)
                }
                resultCallback?.invoke(entityResult.size > 0)
            }
        }
    }

    companion object {
        /**
         * Any recorded exception, from the repository or from parsing, turns on masking.
         */
        fun shouldMaskNode(e: Exception?): Boolean {
            if (e != null) {
                if (LogUtil.isDebug()) {
                    LogUtil.logDebug(
                        "LocationsOrVipPresenter",
                        "v17,9,2023/5/17,maskCheckTheCurrentNode,exception:" +
                                "${e.message},set maskFindTheConnectNode to true"
                    )
                }
                return true
            }
            return false
        }

        /**
         * Tab 0 maps to "0" and other tabs shift by one (1 becomes "2", 2 becomes "3"), so "1" is
         * never produced; the result appears in the stored file name and is compared with
         * curNode.tab.
         */
        fun tabName(tabIndex: Int) =
            (if (tabIndex == 0) tabIndex else tabIndex + 1).toString()
    }
}
