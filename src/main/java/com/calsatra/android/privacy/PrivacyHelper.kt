/*
 * Tracks whether the user has accepted the service protocol, and holds back tasks until they have.
 * checkAgreed reads the stored consent once and caches it in agreedState. setPrivacyAgreed updates
 * that cache and storage, and on the first grant it releases each task queued by postDelayed with
 * its own delay. The agreed flag that gates the queues is separate from agreedState. checkAgreed
 * never sets that flag, and setAgreed changes only the flag, without persisting anything or
 * running queued tasks.
 */
package com.calsatra.android.privacy

import android.app.Application
import android.content.Context
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.ProcessHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * 包功能 协议同意助手
 */

class PrivacyHelper {
    companion object {
        /** 是否同意协议*/
        private var agreed = false

        /**
         * This must be set before the first checkAgreed for the comparison against 146 to use it.
         * At the default of 0, migration runs whenever GLOBAL_CONFIG lacks the key.
         */
        private var protocolVersion = 0

        private var agreedState: Boolean? = null

        /** 同意协议后stub调用到主线程的任务*/
        private val mainTasks = ConcurrentHashMap<() -> Unit, Long>()

        /** 同意协议后stub调用到后台线程的任务*/
        private val backgroundTasks = ConcurrentHashMap<() -> Unit, Long>()

        fun init(app: Application) {
            checkAgreed(app)
        }

        fun checkAgreed(context: Context?): Boolean {
            agreedState?.let { return it }
            // Processes other than the main one count as agreed, and storage is not read for them.
            if (!ProcessHelper.isMainProcess(DataStore2.getContext())) {
                agreedState = true
                return agreedState!!
            }
            // 旧版本的同意状态保存在 HELLO 中，迁移到 GLOBAL_CONFIG
            if (protocolVersion < 146 && !SmartPrefs.of(PreferenceFile.GLOBAL_CONFIG.getFileName()).contains("KEY_SERVICE_PROTOCOL")) {
                agreedState = KeyValueStore.getInstance(DataStore2.getContext(), PreferenceFile.HELLO.getFileName())
                    .getBoolean("KEY_SERVICE_PROTOCOL", false)
                SmartPrefs.of(PreferenceFile.GLOBAL_CONFIG.getFileName()).putBoolean("KEY_SERVICE_PROTOCOL", agreedState!!)
                return agreedState!!
            }
            agreedState = SmartPrefs.of(PreferenceFile.GLOBAL_CONFIG.getFileName()).getBoolean("KEY_SERVICE_PROTOCOL")
            return agreedState!!
        }

        fun setPrivacyAgreed(context: Context, state: Boolean) {
            // While agreedState is still null, this comparison is false for either state, so the
            // first call always persists.
            val sameAgreeState = agreedState == state
            agreedState = state
            if (!sameAgreeState) {
                SmartPrefs.of(PreferenceFile.GLOBAL_CONFIG.getFileName()).putBoolean("KEY_SERVICE_PROTOCOL", state)
                DataStore2.onKeyChange("KEY_SERVICE_PROTOCOL")
            }
            // This uses the same lock as postDelayed, so a concurrent post is either already in
            // the maps when they are drained or sees agreed and is scheduled directly.
            // ConcurrentHashMap keeps no insertion order, so only their delays order the queued
            // tasks.
            if (state && !agreed) synchronized(this) {
                agreed = true
                mainTasks.forEach {
                    AppDispatchers.appScope.launch {
                        delay(it.value)
                        it.key.invoke()
                    }
                }
                mainTasks.clear()
                backgroundTasks.forEach { (task, delay) ->
                    ThreadUtils.postDelayed({
                        task()
                    }, delay)
                }
                backgroundTasks.clear()
            }
        }

        fun isAgreed() = agreed

        fun setAgreed(value: Boolean) {
            agreed = value
        }

        fun getProtocolVersion() = protocolVersion

        fun setProtocolVersion(version: Int) {
            protocolVersion = version
        }

        fun postDelayed(delay: Long, run: () -> Unit, inBackgroundThread: Boolean) {
            synchronized(this) {
                // Once agreed, tasks are scheduled directly instead of queued.
                if (agreed) {
                    if (inBackgroundThread) {
                        ThreadUtils.postDelayed({ run() }, delay)
                    } else {
                        AppDispatchers.appScope.launch {
                            kotlinx.coroutines.delay(delay)
                            run()
                        }
                    }
                    return
                }
                if (!inBackgroundThread) {
                    // The task lambda is the key, so posting the same instance twice keeps one
                    // entry with the last delay. Posting it with 500 and then 200 gives a single
                    // run, 200 ms after the grant.
                    mainTasks[run] = delay
                } else {
                    backgroundTasks[run] = delay
                }
            }
        }
    }
}
