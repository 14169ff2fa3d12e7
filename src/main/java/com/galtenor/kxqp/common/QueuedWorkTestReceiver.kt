/*
 * Handles one test broadcast action: when an intent with that action arrives, it logs a start
 * marker and passes the receiving context to AnrTestHelper.runAnrTest; a null intent or any other
 * action is ignored.
 */
package com.galtenor.kxqp.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.mmkv.AnrTestHelper

/**
 * QueuedWork ANR 测试广播接收器
 * 
 * 收到 com.calsatra.TEST_QUEUEDWORK_ANR 广播时触发 ANR 测试。
 */
internal class QueuedWorkTestReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.calsatra.TEST_QUEUEDWORK_ANR") {
            LogUtil.logWarn("QueuedWorkTest", "========== ANR Test Started ==========")
            
            // 运行 ANR 测试
            AnrTestHelper.runAnrTest(context!!)
        }
    }
}
