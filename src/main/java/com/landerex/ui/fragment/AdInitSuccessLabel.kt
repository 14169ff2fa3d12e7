/*
 * Function object that returns a fixed English text marking successful ad SDK initialisation.
 */
package com.landerex.ui.fragment

internal object AdInitSuccessLabel : () -> String {
    override fun invoke(): String {
        return "ad SDK init success"
    }
}
