/*
 * Keeps one dynamic launcher shortcut, which opens the QuickToggleShortcut activity, in step with
 * a condition: a passed VIP check plus a non-empty stored config URL. updateShortcut adds or
 * removes the shortcut to match. Both add and remove first look at the existing dynamic shortcuts,
 * so repeated calls change nothing, and failures inside them are swallowed.
 */
package com.calsatra.android.ads5

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.calsatra.android.R
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.store.DataStore2

object VpnShortcutHelper {

    private const val VPN_SHORTCUT_ID = "vpn_toggle_shortcut"

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    fun addVpnShortcut(context: Context) {
        try {
            // The condition is rechecked here so that a direct call cannot add the shortcut while
            // it is unmet.
            if (!isShortcutEnabled(context)) return

            val shortcutManager = context.getSystemService(
                Context.SHORTCUT_SERVICE
            ) as ShortcutManager

            val enabledShortcuts = shortcutManager.dynamicShortcuts

            // Matching by id keeps repeated calls from adding a second copy or replacing the
            // existing one.
            if (enabledShortcuts.any { it.id == VPN_SHORTCUT_ID }) return

            val shortcutIntent = Intent().apply {
                // The target activity is given as a class-name string, so the compiler does not
                // check it.
                setClassName(
                    context,
                    "com.github.shadowsocks.QuickToggleShortcut"
                )
                action = Intent.ACTION_MAIN
                // Starts the activity in a new task and clears any activities above an existing
                // instance.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            val shortcutInfo =
                ShortcutInfoCompat.Builder(
                    context,
                    VPN_SHORTCUT_ID
                )
                    .setIntent(shortcutIntent)
                    .setIcon(
                        IconCompat.createWithResource(
                            context,
                            R.drawable.ic_vpn_toggle_shortcut
                        )
                    )
                    .setShortLabel(
                        context.getString(R.string.vpn_toggle_shortcut_label)
                    )
                    .setLongLabel(
                        context.getString(R.string.vpn_toggle_shortcut_label)
                    )
                    .build()

            ShortcutManagerCompat.addDynamicShortcuts(
                context,
                listOf(shortcutInfo)
            )

        } catch (_: Exception) {
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    fun removeVpnShortcut(context: Context) {
        try {
            val shortcutManager = context.getSystemService(
                Context.SHORTCUT_SERVICE
            ) as ShortcutManager

            val enabledShortcuts =
                shortcutManager.dynamicShortcuts

            val exists = enabledShortcuts.any {
                it.id == VPN_SHORTCUT_ID
            }

            if (!exists) return

            ShortcutManagerCompat.removeDynamicShortcuts(
                context,
                listOf(VPN_SHORTCUT_ID)
            )

        } catch (_: Exception) {
        }
    }

    fun isShortcutEnabled(context: Context): Boolean {
        val isVip = DataStore2.isVipCheckPassed
        // A missing key reads as an empty string, which disables the shortcut just as a null value
        // does.
        val configUrl = KeyValueStore.getDefault()
            .getString("config_url_key", "")

        return isVip && !configUrl.isNullOrEmpty()
    }

    fun updateShortcut(context: Context) {
        try {
            // The shortcut ends up present exactly when isShortcutEnabled is true, unless an
            // exception interrupts the add or remove.
            if (isShortcutEnabled(context)) addVpnShortcut(context) else removeVpnShortcut(context)
        } catch (_: Exception) {
        }
    }
}
