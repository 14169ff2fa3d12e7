/*
 * Runs a one-time asynchronous initialization through doInit and makes callers wait for it. Once
 * the flag is set, initIfNeeded runs the callback at once. Before that, it queues the callback,
 * and only a caller whose enqueue returns false goes on to start doInit. The success path sets the
 * flag and hands each queued callback to launch. The failure path drains the queue with an empty
 * action, so those callbacks never run.
 */
package com.calsatra.android.ads4

import android.content.Context
import android.os.Looper
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads5.DeferredActionQueue
import com.calsatra.android.extension.launch
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseFactory {
    companion object {
    }

    private val tag = "BaseFactory"

    private var initialized = AtomicBoolean(false)

    private val pendingCallbacks = DeferredActionQueue<() -> Unit>()

    open fun createPresenter(): AdPresenter? {
        return null
    }

    fun isInitialized(): Boolean {
        return initialized.get()
    }

    fun initIfNeeded(context: Context, callback: () -> Unit) {
        LogUtil.logDebug(tag, "initWithCheck: init = $initialized")
        if (initialized.get()) {
            callback()
            return
        }

        // 添加到待执行回调队列
        LogUtil.logDebug(tag, "initWithCheck: init callback check")
        if (pendingCallbacks.enqueue(callback)) {
            return
        }

        // 执行初始化
        LogUtil.logDebug(tag, "initWithCheck: init")
        doInit(context, {
            LogUtil.logDebug(tag, "initWithCheck: init finish")
            initialized.set(true)
            pendingCallbacks.drain {
                if (requiresMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
                    launch {
                        it()
                    }

                    // The pause happens once per callback: with three queued callbacks, draining
                    // off the main looper blocks the success thread for about 300 ms.
                    Thread.sleep(100)
                } else {
                    launch {
                        it()
                    }
                }
            }
        }, {
            pendingCallbacks.drain {

            }
        })
    }

    open fun requiresMainThread(): Boolean {
        return false
    }

    protected abstract fun doInit(
        context: Context,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    )
}
