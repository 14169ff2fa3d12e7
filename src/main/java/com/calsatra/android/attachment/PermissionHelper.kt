/*
 * Wraps runtime-permission checks and requests for one Activity, one permission at a time. The
 * request result arrives later through the Activity's permission callback, matched by requestCode.
 */
package com.calsatra.android.attachment

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

public class PermissionHelper(private val activity: Activity) {

    public fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    public fun requestPermission(permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
