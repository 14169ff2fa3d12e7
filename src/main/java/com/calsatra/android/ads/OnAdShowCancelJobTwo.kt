/*
 * Calling run cancels the Job it was built with.
 */
package com.calsatra.android.ads

import kotlinx.coroutines.Job

// onAdShow 中用于取消任务的协程体
internal class OnAdShowCancelJobTwo(private val job: Job) {

    fun run() {
        job.cancel()
    }
}
