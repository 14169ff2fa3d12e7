/*
 * Holds a session id, a timestamp and custom keys that default to empty; @JvmOverloads lets Java
 * callers omit the keys.
 */
package com.calsatra.android.event

data class EventMetadata @JvmOverloads constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, String> = emptyMap()
)
