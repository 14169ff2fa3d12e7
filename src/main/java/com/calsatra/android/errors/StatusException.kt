package com.calsatra.android.errors

/**
 * Holds a private status code and message; only cause reaches Exception.
 */
class StatusException(
    private var code: Int,
    private var msg: String?,
    cause: Throwable? = null
) : Exception(cause)
