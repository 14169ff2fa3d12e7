package com.calsatra.android

import android.app.Application
import com.calsatra.android.store.DataStore2

/** The app's context and user state as the pay and guide pages read them. */
object AppContext {
    @JvmStatic
    fun getApp(): Application = DataStore2.getApplication()

    /** VIP as the store decides it (DataStore2.isVipCheckPassed). */
    @JvmStatic
    fun isVip(): Boolean = DataStore2.isVipCheckPassed()

    /**
     * Whether this is the pro edition, whose pages use the pro texts and hide the guide's close
     * button; the label only says what the caller switches. This build is the standard edition.
     */
    @JvmStatic
    fun isProMode(label: String): Boolean = false
}
