// Stand-in for the app's wrapper of the Zendesk Support SDK (support ticket screens), which no
// registry serves: the screens cannot be shown, so each call only logs that it was asked for.
package com.galtenor.kxqp.util

import android.content.Context

object ZenDeskUtil {
    /** Would open the screen for a new support request. */
    fun showRequestActivity(context: Context) {
        LogUtil.logDebug("ZenDeskUtil", "support request screen asked for; Zendesk is not available")
    }

    /** Would open the list of the user's support requests. */
    fun showRequestList(context: Context) {
        LogUtil.logDebug("ZenDeskUtil", "support request list asked for; Zendesk is not available")
    }

    /** Would open the help center's articles. */
    fun showHelpCenter(context: Context) {
        LogUtil.logDebug("ZenDeskUtil", "help center asked for; Zendesk is not available")
    }
}
