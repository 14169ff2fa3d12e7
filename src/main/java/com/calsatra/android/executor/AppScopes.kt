package com.calsatra.android.executor

import com.calsatra.android.startup3.AppDispatchers
import kotlinx.coroutines.CoroutineScope

/** The app-wide coroutine scopes. */
object AppScopes {
    /** Background (IO) work for the life of the app; uncaught errors are dropped. */
    fun getAppScope(): CoroutineScope = AppDispatchers.appScope

    fun backgroundScope(): CoroutineScope = AppDispatchers.appScope
}
