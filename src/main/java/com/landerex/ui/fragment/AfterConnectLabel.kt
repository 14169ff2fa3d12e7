/*
 * Returns a fixed Chinese label meaning "after connecting successfully".
 */
package com.landerex.ui.fragment

internal object AfterConnectLabel : () -> String {
    override fun invoke(): String {
        return "连接成功之后"
    }
}
