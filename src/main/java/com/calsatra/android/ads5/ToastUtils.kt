/*
 * Every overload ends in show(Context?, CharSequence?). That method drops a null context or empty
 * text and uses the application context, or the given context when that is null.
 */
package com.calsatra.android.ads5

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Short toasts, shown on the main thread whatever thread asks. */
object ToastUtils {
    @JvmStatic
    fun show(context: Context?, resId: Int) {
        if (context != null) show(context, context.getString(resId))
    }

    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        if (context == null || text.isNullOrEmpty()) return
        val appContext = context.applicationContext ?: context
        // Toast needs a looper thread, so a call from any other thread is posted to a Handler on
        // the main looper instead of shown at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show() }
        }
    }

    @JvmStatic
    fun showToast(context: Context?, resId: Int) = show(context, resId)

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?) = show(context, text)
}
