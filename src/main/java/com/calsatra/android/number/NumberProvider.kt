/*
 * Declares a single source of an Int value that callers can query.
 */
package com.calsatra.android.number

interface NumberProvider {
    fun getNumber(): Int
}
