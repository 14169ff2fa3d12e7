/*
 * Computes the parent of the app's files directory as a path ending in "/" and logs it when
 * logging is enabled.
 */
package com.calsatra.android.storage2

import android.content.Context

object PathUtil {
    // filesDir 的上级目录（以 / 结尾）
    @JvmStatic
    fun getDataPkgPath(context: Context): String {
        val packageResourcePath = context.filesDir.toString()
        // For example, a files directory of "/data/user/0/pkg/files" gives "/data/user/0/pkg/".
        var userPath = packageResourcePath.substring(0, packageResourcePath.lastIndexOf("/")) + "/"
        if (com.galtenor.kxqp.util.LogUtil.isLoggingEnabled()) com.galtenor.kxqp.util.LogUtil.logDebug("PathUtil", "getDataPkgPath userPath: $userPath")
        return userPath
    }
}
