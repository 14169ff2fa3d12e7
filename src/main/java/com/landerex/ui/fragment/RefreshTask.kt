/*
 * Runs setListeners(false) on the activity from the Timer's background thread, not the main
 * thread.
 */
package com.landerex.ui.fragment

import java.util.TimerTask

class RefreshTask(private val activity: MainActivity) : TimerTask() {
    override fun run() {
        activity.setListeners(false)
    }
}
