/*
 * Holds a Context as a function object that finishes it as an Activity when invoked, so the
 * context must be an Activity.
 */
package com.landerex.widget

import android.app.Activity
import android.content.Context

/**
 * 关闭 Activity
 */
internal class FinishActivityAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        finishActivity()
    }

    private fun finishActivity() {
        (context as Activity).finish()
    }
}
