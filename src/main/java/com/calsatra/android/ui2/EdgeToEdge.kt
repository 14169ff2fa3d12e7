/*
 * Lets an activity draw behind the system bars while keeping its content below the status bar.
 * applyEdgeToEdge installs this object as the insets listener on the content view and turns off
 * decor fitting. Each insets dispatch then pads that view by the status-bar insets.
 */
package com.calsatra.android.ui2

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object EdgeToEdge : OnApplyWindowInsetsListener {
    fun applyEdgeToEdge(activity: AppCompatActivity) {
        ViewCompat.setOnApplyWindowInsetsListener(
            activity.findViewById(android.R.id.content), this
        )
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    override fun onApplyWindowInsets(
        view: View,
        rootApplyInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val statusBar =
            rootApplyInsets.getInsets(WindowInsetsCompat.Type.statusBars())
        view.setPadding(
            statusBar.left,
            statusBar.top,
            statusBar.right,
            statusBar.bottom
        )
        // The returned copy reports zero status-bar insets, so children of the padded view do not
        // add the same space a second time.
        val windowInsetsBuilder = WindowInsetsCompat.Builder(rootApplyInsets)
        windowInsetsBuilder.setInsets(
            WindowInsetsCompat.Type.statusBars(),
            Insets.NONE
        )
        return windowInsetsBuilder.build()
    }
}
