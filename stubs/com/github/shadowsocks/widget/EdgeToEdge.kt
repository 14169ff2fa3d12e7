// Stand-in for the VPN engine's window-inset helpers used by the profile screens.
package com.github.shadowsocks.widget

import android.app.Activity
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object EdgeToEdge {
    /** Draws the activity behind the system bars and pads its content below the status bar. */
    fun setup(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content)) { view, insets ->
            view.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
            insets
        }
    }
}

/** Pads a list above the navigation bar, so its last row can scroll clear of it. */
object ListInsetsListener : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight,
            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
        return insets
    }
}
