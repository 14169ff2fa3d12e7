/*
 * Holds fully qualified activity class names as plain strings, for referring to activities by
 * name.
 */
package com.calsatra.android.utils2

object ActivityNames {
    val appMainActivity = "com.calsatra.android.ui.activity.AppMainActivity"

    val splashActivity = "com.calsatra.android.ui.activity.Splash2Activity"

    val payResultActivity = "com.calsatra.android.ui.activity.PayResultActivity"
}
