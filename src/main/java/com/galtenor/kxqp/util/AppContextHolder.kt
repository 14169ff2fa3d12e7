/*
 * Exposes the application context from DataStore2, through an overridable instance getter and
 * through companion accessors for static callers.
 */
package com.galtenor.kxqp.util

import android.app.Application
import android.content.Context
import com.calsatra.android.store.DataStore2

open class AppContextHolder {
    open fun getApplication(): Application = DataStore2.getApplicationInstance()

    companion object {
        /**
         * Returns DataStore2.getApplicationInstance(); nothing is cached here.
         */
        fun getContext(): Context {
            return DataStore2.getApplicationInstance()
        }

        // Each read calls getContext again; the JVM getter is named contextValue.
        @get:JvmName("contextValue")
        val context: Context? get() = getContext()
    }

}
