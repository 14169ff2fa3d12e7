/*
 * Exposes the Logger singleton through an app extension property on AppScope.
 */
package com.calsatra.android.analytics3

object AppScope

val AppScope.app: Logger
    get() = Logger.getInstance()
