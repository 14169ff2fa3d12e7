/*
 * Holds a private, process-wide initialization flag that markInitialized switches on and nothing
 * switches off.
 */
package com.calsatra.android.startup4

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object InitFlags {

    private val TAG: String? = InitFlags::class.java.canonicalName

    private var initialized = false

    //标记初始化
    fun markInitialized() {
        initialized = true
    }
}
