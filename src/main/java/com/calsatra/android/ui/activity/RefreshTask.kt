/*
 * Timer task that clears the activity's ad flag; Timer runs it on its own background thread.
 */
package com.calsatra.android.ui.activity

import java.util.TimerTask

class RefreshTask(private val activity: MainActivity) : TimerTask() {
    override fun run() {
        activity.setAdFlag(false)
    }
}
