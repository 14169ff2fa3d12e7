/*
 * Reads the OS brand through reflection and returns 1 when it equals harmony and 0 otherwise,
 * caching the result in cachedOsBrand.
 */
package com.calsatra.android.ads5

object HarmonyOsDetector {

    private var cachedOsBrand = -1

    fun isHarmonyOs(): Int {
        if (cachedOsBrand != -1) {
            return cachedOsBrand
        }
        return try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            val getOsBrand = buildEx.getMethod("getOsBrand")
            val classLoader = buildEx.classLoader
            // The brand is read only when BuildEx came from a class loader with no parent; any
            // other loader gives 0.
            if (classLoader == null || classLoader.parent != null) {
                0
            } else {
                val osBrand = getOsBrand.invoke(buildEx)
                cachedOsBrand = if ("harmony" == osBrand) 1 else 0
                cachedOsBrand
            }
        } catch (_: Exception) {
            0
        }.also {
            if (it == 0) {
                cachedOsBrand = it
            }
        }
    }

}
