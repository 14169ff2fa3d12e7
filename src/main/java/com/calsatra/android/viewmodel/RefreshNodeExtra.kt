/*
 * Fetches extra data for the current node's app package and saves it to preferences only when a
 * result arrives. A ServiceException is logged and nothing is saved.
 */
package com.calsatra.android.viewmodel

import android.content.Context
import com.galtenor.kxqp.gs.util.SpHelper
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.bean.NodeExtraBean
import com.calsatra.android.error.ServiceException

suspend fun refreshNodeExtra(context: Context) {
    var beanList: NodeExtraBean? = null
    try {
        val nodeRepo = SplashViewModel.nodeInfoRepository
        // Without a repository on the view model companion, beanList stays null and nothing is
        // saved.
        if (nodeRepo != null) {
            val node: AccNodeBean? = DataStore.curNode
            // The node or its app may be null, and then a null package is passed on.
            beanList = nodeRepo.getNodeExtra(node?.app?.pkg)
        }
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("SplashViewModel", "refreshAcl ,getNodeExtra finish")
        }
    } catch (e: ServiceException) {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logError("SplashViewModel", "getNodeExtra ," + e.message)
        }
    }
    // On a null result the stored preference is left untouched.
    if (beanList != null) {
        SpHelper.saveNodeExtra(context, beanList)
    }
}
