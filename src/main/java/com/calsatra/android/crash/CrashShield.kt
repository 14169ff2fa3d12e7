/*
 * Marks objects whose code threw so that callers can check isIgnored and skip them afterwards.
 * Nothing happens until enable() has been called. Each handled throwable adds its object to a weak
 * set. When Facebook SDK debug mode is on, the throwable is also analyzed and saved as a
 * CrashShield report. The error is then handed to rethrowOnMainThread.
 */
package com.calsatra.android.crash

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap

object CrashShield {
    private var enabled = false
    /**
     * Backed by a WeakHashMap, so marking an object does not keep it alive, and marking it twice
     * stores it once.
     */
    private val ignoredObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun handleThrowable(e: Throwable?, o: Any) {
        if (!enabled) return
        // The object is marked before the debug reporting and rethrow, so isIgnored reports it
        // even if a later step throws.
        ignoredObjects.add(o)
        if (FacebookSdk.isDebugEnabled()) {
            ExceptionAnalyzer.execute(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashShield).save()
        }
        rethrowOnMainThread(e)
    }

    @JvmStatic
    fun isIgnored(o: Any): Boolean {
        return ignoredObjects.contains(o)
    }

    @JvmStatic
    @VisibleForTesting
    fun isRethrowEnabled(): Boolean = false

    @JvmStatic
    @VisibleForTesting
    fun rethrowOnMainThread(e: Throwable?) {
        if (!isRethrowEnabled()) {
            return
        }
        // Throwing from a posted Runnable raises the error on the main looper rather than in the
        // caller's stack, wrapped in a RuntimeException.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                throw RuntimeException(e)
            }
        })
    }
}
