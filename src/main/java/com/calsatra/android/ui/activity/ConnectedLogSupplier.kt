/*
 * Lazily supplies a constant log message for the moment after a connection succeeds.
 */
package com.calsatra.android.ui.activity

object ConnectedLogSupplier : Function0<String> {
    override fun invoke(): String {
        return "连接成功之后"
    }
}
