package com.calsatra.android.utils2

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Process

/** Process name and debuggable-flag lookups. */
object ProcessHelper {
    @Volatile
    private var debuggable: Boolean? = null
    @Volatile
    private var appInfo: ApplicationInfo? = null

    /** Null until the flag has been read from an activity's application info. */
    fun getDebuggable(): Boolean? = debuggable

    /** Keeps the activity's application info for the next applyReflectedFlags call. */
    fun scheduleDebugCheck(activity: Activity) {
        appInfo = activity.applicationInfo
    }

    /** Reads the debuggable flag from the kept application info. */
    fun applyReflectedFlags() {
        val info = appInfo ?: return
        debuggable = info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    fun isMainProcess(context: Context?): Boolean {
        if (context == null) return true
        val name = currentProcessName(context) ?: return true
        return name == context.packageName
    }

    private fun currentProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
