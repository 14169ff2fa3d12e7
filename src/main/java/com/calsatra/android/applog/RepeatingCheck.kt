/*
 * Each reschedule drops any pending post of checkTask and posts it again 100 ms later.
 */
package com.calsatra.android.applog

class RepeatingCheck(
    @JvmField val checkTask: Runnable,
) : HandlerScheduler() {

    override fun reschedule() {
        handler.removeCallbacks(checkTask)
        handler.postDelayed(checkTask, 100)
    }
}
