/*
 * Runs an action at most once per key combination for the life of the process, logging both the
 * run and each skipped repeat.
 */
package com.galtenor.kxqp.util

import java.util.concurrent.ConcurrentHashMap

/**
 * 应用会话内去重事件记录器
 * 同一组键的事件在单次会话中只执行一次。
 */
object SessionEventTracker {
    // 使用并发安全集合
    private val reportedEvents = ConcurrentHashMap.newKeySet<String>()

    /**
     * 尝试执行报告动作
     *
     * @param keys 用于区分事件的唯一键组合
     * @param action 该键组合首次出现时执行的动作
     */
    fun reportEvent(vararg keys: String, action: () -> Unit) {
        val uniqueKey = keys.joinToString("::")

        // Only the first caller whose add succeeds runs the action; keys ("a","b") and ("a::b")
        // both join to "a::b".
        if (reportedEvents.add(uniqueKey)) {
            LogUtil.d("SessionEventTracker", "Reporting event: $uniqueKey")
            action()
        } else {
            LogUtil.d("SessionEventTracker", "Skipped duplicate event: $uniqueKey")
        }
    }
}
