/*
 * Runs each submitted Runnable at once on the caller's thread, without queueing.
 */
package com.calsatra.android.coroutines

import java.util.concurrent.Executor

internal object DirectExecutor : Executor {
    override fun execute(r: Runnable) {
        r.run()
    }
}
