/*
 * Returns a fixed Chinese label meaning "return to the main screen".
 */
package com.landerex.ui.fragment

internal object ReturnToHomeLabel : () -> String {
    override fun invoke(): String {
        return "回到主界面"
    }
}
