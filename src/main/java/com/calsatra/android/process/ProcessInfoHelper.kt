/*
 * Describes processes as f0.e.d.a.c values built from a name, pid, importance and a boolean.
 * getSameUidProcesses converts the running processes that share this app's uid, flagging the one
 * named like the app's default process. getCurrentProcessInfo picks the entry whose c() equals
 * this pid, or else builds one from the process name with importance 0.
 */
package com.calsatra.android.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.calsatra.android.fa.f0
import com.calsatra.android.km.s

object ProcessInfoHelper {

    private fun getProcessName(): String {
        // Process.myProcessName is used only above TIRAMISU; API 28 through 33 use
        // Application.getProcessName, and older releases get an empty name.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName() ?: ""
        } else {
            ""
        }
    }

    fun createProcessInfo(
        name: String,
        pid: Int,
        importance: Int
    ): f0.e.d.a.c {
        return buildProcessInfo(name, pid, importance)
    }

    fun buildProcessInfo(
        name: String,
        pid: Int = 0,
        importance: Int = 0,
        state: Boolean = false
    ): f0.e.d.a.c {
        return f0.e.d.a.c.a()
            .e(name)
            .d(pid)
            .c(importance)
            .b(state)
            .a()
    }

    fun getSameUidProcesses(context: Context): List<f0.e.d.a.c> {
        val uid = context.applicationInfo.uid
        val name = context.applicationInfo.processName
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list is replaced by s.l() before filtering,
        // so the result is never built from null.
        val processes = manager?.runningAppProcesses ?: s.l()
        return s.n0(processes)
            .filter {
                it.uid == uid
            }.map {
                f0.e.d.a.c.a()
                    .e(it.processName)
                    .d(it.pid)
                    .c(it.importance)
                    .b(it.processName == name)
                    .a()
            }
    }

    fun getCurrentProcessInfo(context: Context): f0.e.d.a.c {
        val myPid = Process.myPid()
        return getSameUidProcesses(context).firstOrNull { it.c() == myPid
            } ?: buildProcessInfo(getProcessName(), myPid)
    }
}
