/*
 * Calling run cancels the Job given at construction.
 */
package com.calsatra.android.ads

import kotlinx.coroutines.Job

// onAdShow 中用于取消任务的协程体
internal class OnAdShowCancelJobOne(private val job: Job) {

    fun run() {
        job.cancel()
    }
}
