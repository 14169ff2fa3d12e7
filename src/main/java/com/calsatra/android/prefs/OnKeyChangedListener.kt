package com.calsatra.android.prefs

import android.content.SharedPreferences

/**
 * Told by KeyValueStore after a write or removal of key; prefs is null there.
 */
interface OnKeyChangedListener {
    fun onKeyChanged(prefs: SharedPreferences?, key: String)
}
