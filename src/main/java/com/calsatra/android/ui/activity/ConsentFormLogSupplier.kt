/*
 * Lazily supplies a constant log message labelling the consent form result.
 */
package com.calsatra.android.ui.activity

object ConsentFormLogSupplier : Function0<String> {
    override fun invoke(): String {
        return "Consent Form result"
    }
}
