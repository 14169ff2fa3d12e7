/*
 * Reads build, locale, network and display facts from the system on each call, with no caching.
 * Release and product fall back to an empty string, while brand, manufacturer and model can pass
 * through as null.
 */
package com.calsatra.android.common

import android.content.Context
import android.os.Build
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale

/** Device facts read straight from the system; PhoneInfoUser caches them. */
object DeviceInfo {
    fun getAndroidVersion(): String = Build.VERSION.RELEASE ?: ""
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT
    fun getBrand(): String? = Build.BRAND
    fun getManufacturer(): String? = Build.MANUFACTURER
    fun getModel(): String? = Build.MODEL
    fun getProduct(): String = Build.PRODUCT ?: ""
    fun getLanguage(): String = Locale.getDefault().language

    /** The first non-loopback IPv4 address of this device, or "". */
    fun getIp(): String = try {
        // Walks every interface's addresses in enumeration order. A null enumeration becomes an
        // empty list and gives "". Any exception while reading the interfaces is caught and also
        // gives "".
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * A null context gives null; a density of 2.0 gives "2.0".
     */
    fun getDensity(context: Context?): String? = context?.resources?.displayMetrics?.density?.toString()
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
