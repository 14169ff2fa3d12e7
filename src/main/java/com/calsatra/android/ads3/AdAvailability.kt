/*
 * Single-method contract for asking an implementer whether its ad can be used right now.
 */
package com.calsatra.android.ads3

interface AdAvailability {
    /**
     * ready
     */
    fun isAvailable(): Boolean
}
