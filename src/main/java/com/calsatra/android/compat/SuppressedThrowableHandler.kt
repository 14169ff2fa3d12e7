/*
 * Records one throwable as suppressed by another, using Throwable.addSuppressed when the Android
 * SDK level is 19 or higher and otherwise the PlatformCompat base method. The SDK level is read
 * reflectively, once, the first time the private holder object is used.
 */
package com.calsatra.android.compat

import com.calsatra.android.platform.PlatformCompat

public open class SuppressedThrowableHandler : PlatformCompat() {

    private object BuildSdkVersion {
        // Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive
        @JvmField
        val sdkVersion: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }

    private fun isSdkAtLeast(sdkVersion: Int): Boolean {
        val androidSdkVersion = BuildSdkVersion.sdkVersion
        // An unknown SDK level counts as new enough, so runtimes without android.os.Build take the
        // addSuppressed path.
        return if (androidSdkVersion != null) androidSdkVersion >= sdkVersion else true
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else { // below API 19, fall back to the base implementation
            super.addSuppressed(cause, exception)
        }
    }
}
