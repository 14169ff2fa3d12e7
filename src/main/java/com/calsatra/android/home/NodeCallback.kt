/*
 * Declares what an implementer supplies: its view and tag, refresh, lifecycle hooks, source-change
 * handling and message display.
 */
package com.calsatra.android.home

import android.app.Activity
import android.view.View

interface NodeCallback {
    fun getView2(): View

    fun refresh()

    fun onResume2()

    fun onDestroy2()

    fun getTag(): String

    fun onSourceChanged(from: String)

    fun onAttach(activity: Activity)

    fun showMessage(msg: String)
}
