/*
 * Carries a notification's routing decision: an optional launch task, and VIP, free-trial and
 * resume flags.
 */
package com.calsatra.android.agreement

data class NotificationNavigationResult(
    val startTask2LocationPage: (() -> Unit)?,
    val extraEnterVip: Boolean,
    val extraEnterFreeTry: Boolean,
    val mockResumeApp: Boolean
)
