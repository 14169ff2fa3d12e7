// Stand-in for Tenjin's preference store (see com.tenjin.android.TenjinSDK): one SharedPreferences file.
package com.tenjin.android.store

import android.content.Context

class SharedPrefsStore(context: Context) {
    val prefs = context.getSharedPreferences("tenjinInstallationPreferences", Context.MODE_PRIVATE)
}
