/*
 * Lazily supplies a constant log message for after a disconnect, excluding disconnects that will
 * reconnect.
 */
package com.calsatra.android.ui.activity

object DisconnectedLogSupplier : Function0<String> {
    override fun invoke(): String {
        return "断开连接之后(不包括将重连情形)"
    }
}
