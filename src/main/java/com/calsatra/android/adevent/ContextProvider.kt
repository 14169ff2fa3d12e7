package com.calsatra.android.adevent

import android.app.Application
import android.content.Context

/**
 * ContextProvider
 *
 * Lazy Application Context holder, set once via [init].
 */
object ContextProvider {

    @Volatile
    private var application: Application? = null

    /**
     * Throws IllegalStateException until init() has run in this process.
     */
    fun getContext(): Context = getApplication()

    /** The same context, under the names its callers use. */
    @get:JvmName("contextValue")
    val context: Context
        get() = getContext()

    val appContext: Context
        get() = getContext()

    val globalContext: Context
        get() = getContext()

    fun getApplication(): Application {
        return application ?: throw IllegalStateException(
            "ContextProvider not initialized; ensure ComApp.attachBaseContext ran in this process"
        )
    }

    /**
     * Set the application instance; later calls are ignored.
     */
    fun init(application: Application) {
        // The first call wins, so later calls with another Application have no effect.
        if (this.application == null) {
            this.application = application
        }
    }
}
