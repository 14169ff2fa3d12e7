/*
 * Loads nodes under a timeout, keeps one node per country that has an IP, and drops VIP nodes
 * unless the VIP check passes. It then formats and filters them and runs getBestNodeBySelectorPing
 * and selectRandomNode in that order, with one shared guard. Failures other than plain
 * cancellation are absorbed, and a pending best-node request is then answered through the stored
 * callback.
 */
package com.calsatra.android.viewmodel

import com.galtenor.kxqp.util.NetworkStateManager
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.error.ServiceException
import com.calsatra.android.nodes.NodeFormatter
import com.calsatra.android.store.DataStore2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal suspend fun SplashViewModel.Companion.fetchNodeData(forceRefresh: Boolean) {
    try {
        // A missing or best-select current node is cleared only when fetchTypeState is below 3,
        // auto-connect is off and the service is not connected.
        if (fetchTypeState.get() < 3) {
            val isConnectState = DataStore.autoConnect
            if (!isConnectState) {
                val neb = DataStore.curNode
                if ((neb == null || neb.selectBest) && DataStore.state != BaseService.State.Connected) {
                    clearSelectedNode("flow_gp, 冷启动主动清除节点信息")
                }
            }
        }
        fetchApiCountryIfNeeded()

        val localRef = Ref.ObjectRef<List<AccNodeBean>?>()
        val type = 0
        val sdkPlayerId = 0
        try {
            // The timeout is 3000 ms when a network is reported connected, otherwise 60000 ms.
            val loadTimeout = if (NetworkStateManager.getInstance().isConnected())
                TimeUnit.SECONDS.toMillis(3)
            else
                TimeUnit.SECONDS.toMillis(60)
            withTimeout(loadTimeout) {
                nodeDataFilter(localRef, type, sdkPlayerId, forceRefresh)
            }
        } catch (e: Exception) {
            // Outer cancellation is rethrown, while a timeout or any load error becomes one
            // timeout ServiceException.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            //加载失败统一按节点请求超时处理
            throw ServiceException(ServiceException.nodesFailedMsg, "节点请求超时", ServiceException.timeoutCode)
        }

        // nodeDataFilter either sets localRef.element or throws, so it is non-null here; a true
        // result ends the flow.
        if (checkSelectedNode(type, localRef.element!!, DataStore2.applicationInstance)) {
            return
        }

        val nodes = pickOneNodePerCountry(localRef.element, true)?.filter {
            it.ip != null
        }
        cachedAccNodes = if (DataStore2.isVipCheckPassed()) {
            nodes
        } else {
            nodes?.filter { accNodeBean ->
                accNodeBean.vip == 0
            }
        }
        // The index is the node's position in the full loaded list, and it is 0 only when that
        // list is null.
        cachedAccNodes?.forEach { item ->
            NodeFormatter.fillNodeFields(item, type, localRef.element?.indexOf(item) ?: 0)
        }

        val filteredResult = filterByExFilter(cachedAccNodes)
        val originNodeBeans = filteredResult.first
        selectedTab = filteredResult.third
        val autoSelectNodeBeans = filteredResult.second

        // An empty auto-select set reaches the outer handler as a no-data ServiceException.
        if (autoSelectNodeBeans.isNullOrEmpty()) {
            throw ServiceException(ServiceException.nodesFailedMsg, ServiceException.noDataCode, ServiceException.noDataCode)
                .withMessage("autoSelectNodeBeans isNullOrEmpty,flow_ez_")
        }

        // One guard instance is shared by both selection calls, so the second call sees whatever
        // the first one set.
        val autoSelectWaitNodeGuard = AtomicBoolean(false)
        val application = DataStore2.applicationInstance
        getBestNodeBySelectorPing(
            autoSelectNodeBeans = autoSelectNodeBeans,
            preferNodes = originNodeBeans,
            getBestNode = autoSelectWaitNodeGuard,
            context = application,
            accNodeBeansTemp = localRef.element!!
        )

        selectRandomNode(
            autoSelectNodeBeans = autoSelectNodeBeans,
            preferNodes = originNodeBeans,
            getBestNode = autoSelectWaitNodeGuard,
            context = DataStore2.applicationInstance,
            accNodeBeansTemp = localRef.element!!
        )

    } catch (e: Exception) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        //读取最新节点异常，主动通知连接失败
        if (bestNodeRequested.getAndSet(false)) {
            // getAndSet(false) makes a failure answer a pending request at most once. The callback
            // gets null, 0 and the exception, and the reference is cleared even when no callback
            // was stored.
            val callback = connectCallbackRef.get()
            if (callback != null) {
                val exception = ServiceException(
                    ServiceException.nodesFailedMsg,
                    e.message ?: ServiceException.noDataCode,
                    ServiceException.noDataCode
                ).withMessage(e.message)
                callback.invoke(null, 0, exception)
            }
            connectCallbackRef.clear()
        }
    }
}
