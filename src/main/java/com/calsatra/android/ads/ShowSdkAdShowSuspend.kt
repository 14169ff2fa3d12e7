/*
 * Suspending helper that cancels the given job without suspending.
 */
package com.calsatra.android.ads

import kotlinx.coroutines.Job

suspend fun showSdkAdShowSuspend(showJobOne: Job) {
    showJobOne.cancel()
}
