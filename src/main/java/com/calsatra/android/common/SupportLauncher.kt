/*
 * Looks up the feedback activity class through ActivityRouter's shared instance on each call and
 * starts it from the caller's context.
 */
package com.calsatra.android.common

import android.content.Context
import android.content.Intent
import com.calsatra.android.routing.ActivityRouter

/** Opens the feedback and support page. */
object SupportLauncher {
    fun start(context: Context) {
        context.startActivity(Intent(context, ActivityRouter.instance.getFeedbackAndSupportActivityClass()))
    }
}
