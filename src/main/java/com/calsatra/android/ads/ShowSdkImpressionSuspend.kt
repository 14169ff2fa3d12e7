/*
 * Suspending helper that cancels the given job without suspending.
 */
package com.calsatra.android.ads

import kotlinx.coroutines.Job

suspend fun showSdkImpressionSuspend(showJobTwo: Job) {
    showJobTwo.cancel()
}
