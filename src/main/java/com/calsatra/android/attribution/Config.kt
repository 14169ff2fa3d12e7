/*
 * Immutable settings: logger, coroutine scope, optional storage and callback, and a user id. When
 * no storage is injected, resolveStorage builds a SharedPrefsStorage from a Context. The default
 * scope pairs a SupervisorJob with Dispatchers.Default.
 */
package com.calsatra.android.attribution

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 用户可配置项
 */
data class Config(
    val logger: Logger = Logger.defaultLogger,
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    val storage: Storage? = null,
    val callback: AttributionCallback? = null,
    val userId: String? = null
) {
    /** 若外部未注入 Storage，则创建 SharedPrefsStorage */
    fun resolveStorage(context: Context): Storage =
        storage ?: SharedPrefsStorage(context)

    override fun toString(): String =
        "TenjinConfig(logger=$logger, scope=$scope, storage=$storage, " +
                "attributionCallback=$callback, userId=$userId)"
}
