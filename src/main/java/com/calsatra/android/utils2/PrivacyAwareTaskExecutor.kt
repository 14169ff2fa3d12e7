package com.calsatra.android.utils2

import android.content.Context
import com.calsatra.android.privacy.PrivacyHelper

object PrivacyAwareTaskExecutor {
    /**
     * Runs task at once on the calling thread when the user has agreed to the privacy terms;
     * otherwise the task is dropped.
     */
    fun executeTask(context: Context, task: () -> Unit) {
        if (PrivacyHelper.checkAgreed(context)) task()
    }
}
