package com.calsatra.android.extension

import com.calsatra.android.startup3.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch as launchIn

/** Runs block in the background (the app's IO scope); launchMain is the main-thread form. */
fun launch(block: suspend CoroutineScope.() -> Unit): Job = AppDispatchers.appScope.launchIn(block = block)

fun launchMain(block: suspend CoroutineScope.() -> Unit): Job = AppDispatchers.mainScope.launchIn(block = block)

/** Runs block on the main thread after delayMillis; cancelling the job drops it. */
fun delaySchedule(delayMillis: Long, block: () -> Unit): Job = AppDispatchers.mainScope.launchIn {
    delay(delayMillis)
    block()
}
