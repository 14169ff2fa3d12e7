package com.calsatra.android.startup3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Each key moves IDLE -> RUNNING -> DONE or FAILED. DONE is final, and FAILED may run again.
 */
object OneShotTaskCenter {

    enum class State { IDLE, RUNNING, DONE, FAILED }

    /**
     * There is one state per key, and entries are never removed, so a key stays DONE for the life
     * of the process.
     */
    private val tasks = ConcurrentHashMap<String, AtomicReference<State>>()

    /**
     * 启动一次性任务，任务成功后不再重复执行
     *
     * @param key 标识一次性任务的唯一键
     * @param scope 协程作用域，默认使用 AppDispatchers.appScope
     * @param task 一次性任务的挂起函数，返回 false 表示任务失败，true 表示任务成功
     * @param onError 任务出现异常时的回调
     * @param onSuccess 任务成功完成时的回调
     */
    fun tryStart(
        key: String,
        scope: CoroutineScope = AppDispatchers.appScope,
        task: suspend () -> Boolean,
        onError: ((Throwable) -> Unit)? = null,
        onSuccess: ((String) -> Unit)? = null
    ) {
        // 获取任务的原子状态引用
        val state = tasks.getOrPut(key) { AtomicReference(State.IDLE) }

        // 仅在任务失败或未启动时启动
        if (state.get() != State.FAILED && state.get() != State.IDLE) return

        // The check above is not atomic. start() re-checks with compareAndSet, so racing callers
        // launch at most one run.
        start(key, scope, task, onError, onSuccess)
    }

    /**
     * 启动一次性任务，仅在任务未启动或已失败时执行
     *
     * @param key 标识一次性任务的唯一键
     * @param scope 协程作用域，默认使用 AppDispatchers.appScope
     * @param task 一次性任务的挂起函数，返回 false 表示任务失败，true 表示任务成功
     * @param onError 任务出现异常时的回调
     * @param onSuccess 任务成功完成时的回调
     */
    fun start(
        key: String,
        scope: CoroutineScope = AppDispatchers.appScope,
        task: suspend () -> Boolean,
        onError: ((Throwable) -> Unit)? = null,
        onSuccess: ((String) -> Unit)? = null
    ) {
        // 获取任务的原子状态引用
        val state = tasks.getOrPut(key) { AtomicReference(State.IDLE) }
        // 如果任务当前状态为IDLE或FAILED，则进入RUNNING状态
        if (!state.compareAndSet(State.IDLE, State.RUNNING) &&
            !state.compareAndSet(State.FAILED, State.RUNNING)
        ) return

        // The state stays RUNNING until the task returns. A task that never finishes blocks every
        // later start for this key.
        scope.launch {
            // CancellationException is an Exception, so a cancelled run becomes FAILED and reaches
            // onError.
            try {
                // 异步执行一次性任务
                if (task()) {
                    // 任务成功完成,则进入DONE状态
                    state.set(State.DONE)
                    // 调用onSuccess回调
                    onSuccess?.invoke(key)
                } else {
                    // 任务失败，则进入FAILED状态
                    state.set(State.FAILED)
                }
            } catch (e: Exception) {
                // 任务执行异常，设置状态为FAILED
                state.set(State.FAILED)
                // 调用onError回调并传递异常信息
                onError?.invoke(e)
            }
        }
    }
}
