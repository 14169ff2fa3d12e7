package com.calsatra.android.di

import android.content.Context
import com.calsatra.android.analytics3.EventParams
import com.calsatra.android.analytics3.report
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Hands a named event, whose values may be null, to the analytics pipeline on the caller's scope. */
object EventRouter {
    fun dispatch(context: Context?, name: String, params: Map<String, Any?>?, scope: CoroutineScope) {
        scope.launch { report(name, EventParams.obtain(params)) }
    }
}
