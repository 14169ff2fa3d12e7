// Stand-in for the VPN engine's helpers that the app calls.
package com.github.shadowsocks.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Calls [callback] with the package name once a package is added; the receiver then unregisters. */
fun Context.listenForPackageChanges(callback: (String?) -> Unit): BroadcastReceiver {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            context.unregisterReceiver(this)
            callback(intent.data?.schemeSpecificPart)
        }
    }
    registerReceiver(receiver, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") })
    return receiver
}
