/*
 * Exposes an update stream, nullable validity and revenue; refresh does nothing unless overridden.
 */
package com.calsatra.android.adstate

import com.calsatra.android.stream.UpdateStream

interface AdValueSource {
    val updates: UpdateStream
    val isValid: Boolean?
    val revenue: Double?
    suspend fun refresh() {

    }
}
