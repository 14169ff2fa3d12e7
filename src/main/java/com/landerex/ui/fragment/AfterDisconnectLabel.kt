/*
 * Returns a fixed Chinese label meaning "after disconnecting", excluding the case where a
 * reconnect will follow.
 */
package com.landerex.ui.fragment

internal object AfterDisconnectLabel : () -> String {
    override fun invoke(): String {
        return "断开连接之后(不包括将重连情形)"
    }
}
