/*
 * Lazily supplies a constant log message marking a return to the main screen.
 */
package com.calsatra.android.ui.activity

object BackToHomeLogSupplier : Function0<String> {
    override fun invoke(): String {
        return "回到主界面"
    }
}
