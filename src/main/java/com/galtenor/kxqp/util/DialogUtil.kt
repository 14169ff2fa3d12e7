/*
 * Closes a dialog only when it is non-null and currently showing, logging instead of rethrowing
 * any exception from dismissal.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.util.Log

object DialogUtil {
    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        try {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            Log.e("CommonUtil", "dismissDialog()", e)
        }
    }
}
