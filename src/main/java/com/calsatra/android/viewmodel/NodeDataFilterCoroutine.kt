/*
 * Loads nodes through loadNodes and throws on an empty result or on a returned error. When the
 * experiment flag is set, it stores the connection parameters of type 6 nodes in the BG key-value
 * file. Every other node goes into localRef.
 */
package com.calsatra.android.viewmodel

import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.ExperimentManager
import com.landerex.bean.AccNodeBean
import com.calsatra.android.error.ServiceException
import com.calsatra.android.nodes.NodeFormatter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.StorageFile
import kotlin.jvm.internal.Ref

internal suspend fun SplashViewModel.Companion.nodeDataFilter(
    localRef: Ref.ObjectRef<List<AccNodeBean>?>,
    type: Int,
    sdkPlayerId: Int,
    forceRefresh: Boolean,
) {
    val nullableResult = loadNodes(type, sdkPlayerId, forceRefresh)
    val err = nullableResult.second
    val result = nullableResult.first
    // An empty result wins over err, which is thrown only when the list is non-empty.
    if (result.isNullOrEmpty())
        throw ServiceException(ServiceException.nodesFailedMsg, ServiceException.noDataCode, ServiceException.noDataCode)
            .withMessage("accNodeBeansTemp isNullOrEmpty")
    else err?.let { throw it }
    val list = mutableListOf<AccNodeBean>()
    result.forEach {
        // type 6: high-speed node, its parameters are stored separately
        if (it.type == 6 && ExperimentManager.experimentResultAsync) {
            // The stored value is ip, port, key and outUp joined by commas, and its key uses the
            // node key that is also set into selectId.
            val remoteIp = it.ip
            val innerPort = it.port
            val remotePort = it.key
            val packageName = it.outUp
            val value = "$remoteIp,$innerPort,$remotePort,$packageName"
            it.selectId = NodeFormatter.nodeKey(it)

            KeyValueStore
                .getInstance(DataStore2.applicationInstance, StorageFile.BG.fileName)
                .putString("high_speed_params_${it.selectId}", value)
        }
        // Type 6 nodes are always left out of the list, even when the experiment flag is off.
        if (it.type != 6) {
            list.add(it)
        }
    }
    localRef.element = list
}
