/*
 * Receives the outcome of a remote config fetch through FirebaseRemoteConfigUtil's FetchCallback
 * and writes a debug line with the time since session start; it changes no state.
 */
package com.calsatra.android.remoteconfig

import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.store.SessionInfo
import com.calsatra.android.utils2.FirebaseRemoteConfigUtil

class RemoteConfigCallback : FirebaseRemoteConfigUtil.Companion.FetchCallback {
    /**
     * Both callbacks only log, and only when logging is on; launchTime is the current time minus
     * SessionInfo.getStartTime().
     */
    override fun onSuccess() {
        if (LogUtil.isLogEnabled()) {
            LogUtil.logDebug(
                "RemoteConfigCallback",
                "V57,v18,1,2023/5/22,onSuccess,launchTime:" + (System.currentTimeMillis() - SessionInfo.getStartTime())
            )
        }
    }

    override fun onError(error: Exception) {
        // If the error has no message, string concatenation appends the text null.
        if (LogUtil.isLogEnabled()) {
            LogUtil.logDebug(
                "RemoteConfigCallback",
                "V57,v18,1,2023/5/22,launchTime:" + (System.currentTimeMillis() - SessionInfo.getStartTime()) + ",onError," + error.message
            )
        }
    }

}
