/*
 * Function object that returns the fixed text "Consent Info result".
 */
package com.landerex.ui.fragment

internal object ConsentInfoResultLog : () -> String {
    override fun invoke(): String {
        return "Consent Info result"
    }
}
