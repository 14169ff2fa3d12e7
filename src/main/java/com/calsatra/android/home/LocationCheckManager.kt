/*
 * Decides whether a connection attempt has a usable node, and returns that answer as a Deferred
 * that the caller awaits. checkLocation runs on an IO coroutine and works on shared global state:
 * DataStore.curNode and DataStore.selectedNodeId, plus SplashViewModel.selectedTab and
 * SplashViewModel.cachedAccNodes. It may first replace or clear the current node, then reports the
 * attempt and switches the UI to Connecting. Next it waits briefly for EventBus.waitEvents when
 * the node is a loopback placeholder or missing. Finally it reports the outcome, and on failure it
 * starts a background node refetch whose result reaches mCallBack through nodeCallback.
 */
package com.calsatra.android.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.landerex.bean.toNodeInfoMap
import com.calsatra.android.agreement.PickSource
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.error.ServiceException
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventBus
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.VpnEventReporter
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.viewmodel.SplashViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

/**
 * The constructor takes lambdas rather than values, so every check reads the host's current state
 * at the moment checkLocation runs.
 */
class LocationCheckManager(
    private val fragment: Fragment,
    private val viewModel: MainViewModel,
    private val state: () -> BaseService.State?,
    private val isAutoServer: () -> Boolean,
    private val isBestServer: () -> Boolean,
    private val toggleType: () -> PickSource?,
    private val changeState: (state: BaseService.State, msg: String) -> Unit,
    private val mCallBack: (
        queryBean: AccNodeBean?,
        totalTryCount: Int,
        error : ServiceException?,
    ) -> Unit,
) {

    // The node fetch holds its callback weakly: this one lives as long as the manager.
    private val nodeCallback: (AccNodeBean?, Int?, ServiceException?) -> Unit = { bean, count, error -> mCallBack(bean, count ?: 0, error) }

    /**
     * The coroutine runs in a new CoroutineScope with no parent job, so fragment or view-model
     * lifecycles do not cancel it.
     */
    fun checkLocation(source: PickSource): Deferred<Boolean> {
        return CoroutineScope(Dispatchers.IO).async {
            DataStore.curNode?.let {
                //vip节点，检测权限
                if (DataStore2.isVipCheckPassed() && it.vip == 0) {
                    DataStore.curNode = null
                    DataStore.selectedNodeId = "0"
                }
                //先动态修改不能用的节点,实验配置
                if (ExperimentManager.isExperimentEnabled()) {
                    // Random replacement happens only when all of these hold: selectedTab matches
                    // neither listed value, the node is a "best" pick, it has not been tried yet,
                    // and the user clicked.
                    if (SplashViewModel.selectedTab != 15 &&
                        SplashViewModel.selectedTab!=GlobalConfig.configFlags) {
                        if (it.selectBest && it.hadTryConnect != true && source == PickSource.CLICK) {
                            if (!SplashViewModel.cachedAccNodes.isNullOrEmpty()) {
                                // filterByExFilter returns a triple: first is the candidate list
                                // and third becomes the new selectedTab. selectedTab is updated
                                // even when the list comes back empty.
                                val nodes = SplashViewModel.filterByExFilter(SplashViewModel.cachedAccNodes)
                                val filteredObjects = nodes.first
                                SplashViewModel.selectedTab = nodes.third
                                if (!filteredObjects.isNullOrEmpty()) {
                                    // One filtered node is picked by DataStore2.getRandomIndex,
                                    // flagged fromConfig and selectBest, and stored as the current
                                    // node.
                                    val nodeBean = filteredObjects.get(index = DataStore2.getRandomIndex(filteredObjects.size))
                                    nodeBean.fromConfig = true
                                    nodeBean.selectBest = true
                                    DataStore.curNode = nodeBean
                                    DataStore.selectedNodeId = "0"
                                }
                            }
                        }
                    }

                }
            }

            if (source.isTrackable()) {
                // If the activity or its window is gone, the null chain does not equal VISIBLE and
                // gives false. requireContext on the next line throws if the fragment is detached.
                val isVisible = fragment.activity?.window?.decorView?.visibility == View.VISIBLE
                VpnEventReporter.reportConnected(
                    fragment.requireContext(),
                    isAutoServer.invoke(),
                    isBestServer.invoke(),
                    source.key,
                    getLocalIp(),
                    isVisible,
                    viewModel.getHighSpeedParams(),
                )
            }
            // This code runs on IO, so the state change is posted to the main thread.
            ThreadUtils.runOnMain {
                changeState.invoke(BaseService.State.Connecting, "")
            }
            if (DataStore.curNode?.ip == "127.0.0.1") {
                LogUtil.logInfo("LocationCheckManager:checkLocation, [开始等待真实IP]")
                try {
                    withTimeout(5000) {
                        // The code waits only if the last replayed value is true. If the replay
                        // cache is empty, it does not wait at all.
                        if (EventBus.waitEvents.replayCache.lastOrNull() == true
                        ) {
                            LogUtil.logInfo("LocationCheckManager:checkLocation, [等待真实IP事件]")
                            EventBus.waitEvents.first {it == false}
                            LogUtil.logInfo("LocationCheckManager:checkLocation, [收到真实IP事件]")
                        } else {
                            LogUtil.logInfo("LocationCheckManager:checkLocation2, [不需要等待真实IP事件]")
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.logInfo("LocationCheckManager:checkLocation, [等待真实IP超时]")
                }
            }
            // This second wait covers the case where no node is selected, including one cleared
            // above.
            if (DataStore.curNode == null) {
                //多等一次吧...
                LogUtil.logInfo("LocationCheckManager:checkLocation2, [开始等待真实IP]")
                try {
                    withTimeout(5000) {
                        if (EventBus.waitEvents.replayCache.lastOrNull() == true
                        ) {
                            LogUtil.logInfo("LocationCheckManager:checkLocation2, [等待真实IP事件]")
                            EventBus.waitEvents.first {it == false}
                            LogUtil.logInfo("LocationCheckManager:checkLocation2, [收到真实IP事件]")
                        } else {
                            LogUtil.logInfo("LocationCheckManager:checkLocation2, [不需要等待真实IP事件]")
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.logInfo("LocationCheckManager:checkLocation2, [等待真实IP超时]")
                }
            }
            // A node that is still loopback after waiting is dropped, so it counts as a failure
            // below.
            if (DataStore.curNode?.ip == "127.0.0.1") {
                LogUtil.logInfo("LocationCheckManager:checkLocation, [清空本地IP节点]")
                DataStore.curNode = null
            }
            if (source.isTrackable()) {
                // If there is no node, the report carries only these three keys. Otherwise the
                // node's info map is merged in.
                val params = mutableMapOf<String, Any?>(
                    "isBestServer" to if (isBestServer.invoke()) "yes" else "no",
                    "vpn_timestamp" to System.currentTimeMillis().toString(),
                    "connect_type" to source.name.lowercase(),
                )
                DataStore.curNode?.toNodeInfoMap()?.let { params.putAll(it) }
                Analytics.reportEvent(DataStore2.applicationInstance, Analytics.EventNames.connectResult, params)
            }
            // Success needs a non-null node. An isInvalid value of null counts as valid, because
            // only true fails this check.
            if (DataStore.curNode != null && DataStore.curNode?.isInvalid != true) {
                Analytics.reportEvent(DataStore2.applicationInstance, Analytics.EventNames.connectSuccess)
                return@async true
            } else {
                if (LogUtil.isDebug()) {
                    LogUtil.logDebug("LocationCheckManager", "V57,2023/10/10,checkLocation,job is active " +
                            "join")
                }
                // The refetch is launched in viewModelScope and is not awaited, so false is
                // returned at once while the node list loads in the background.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    val job = SplashViewModel.fetchNodeList(true, false, nodeCallback, 3)
                    job?.join()
                }
                Analytics.reportEvent(
                    DataStore2.applicationInstance,
                    Analytics.EventNames.connectFailed
                )
                return@async false
            }
        }
    }

    private fun getLocalIp(): String? {
        return null
    }

}
