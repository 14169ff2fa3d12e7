/*
 * Turns a notification config string into a NotificationNavigationResult. The string is parsed,
 * its receipt time is recorded, and its enterPage decides the result. freetrial and vip set the
 * matching flag. stream, game and location produce a deferred task that opens the nodes list
 * activity; the caller must invoke that task, since nothing here runs it. A null or unparseable
 * string returns an empty result that keeps the caller's mockResumeApp.
 */
package com.calsatra.android.agreement

import android.content.Context
import android.content.Intent
import com.galtenor.kxqp.push.model.PushData
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.utils2.PushHandler

internal object NotificationNavigator {


    private fun startTargetActivity(
        context: Context,
        mockResumeApp: Boolean,
        config: String?,
        tabToCheck: String?,
    ) {
        // The config string and the referer "notification" travel as extras, so the opened
        // activity can read the original payload.
        var intent = Intent(
            context, ActivityRouter.getNodesListActivityClass()
        ).putExtra(
            "mock_resume_app", mockResumeApp
        ).putExtra(
            "notifications_config", config
        ).putExtra(
            "refer", "notification"
        ).putExtra(
            "requestCode", 2
        )

        // Only stream and game add a "tab" extra; location opens the default tab.
        tabToCheck?.let {
            intent = intent.putExtra("tab", it)
        }
        context.startActivity(intent)
    }

    private fun emptyResult(mockResumeApp: Boolean): NotificationNavigationResult {
        return NotificationNavigationResult(
            null, false, false, mockResumeApp
        )
    }


    fun navigateFromNotification(
        context: Context,
        stringExtra: String?,
        mockResumeApp: Boolean
    ): NotificationNavigationResult {
        if (stringExtra == null) return emptyResult(mockResumeApp)

        // An unparseable string returns the same empty result as a null one.
        val pushData = PushHandler.parseNotificationsConfig(stringExtra)
            ?: return emptyResult(mockResumeApp)

        // Receipt time is recorded only for configs that parse.
        PushHandler.markReceiptTime(pushData)

        return resolveNavigation(context, pushData, stringExtra, mockResumeApp)
    }


    private fun createLaunchTask(
        context: Context,
        mockResumeApp: Boolean,
        config: String?,
        tabToCheck: String?
    ): () -> Unit {
        // The launch is wrapped in a lambda so the caller decides when, or whether, the activity
        // starts.
        return { startTargetActivity(context, mockResumeApp, config, tabToCheck) }
    }

    private fun resolveNavigation(
        context: Context,
        pushData: PushData,
        config: String,
        initialMockResumeApp: Boolean
    ): NotificationNavigationResult {
        return when (pushData.enterPage) {
            "freetrial" -> NotificationNavigationResult(
                null, false, true, initialMockResumeApp
            )

            "vip" -> NotificationNavigationResult(
                null, true, false, initialMockResumeApp
            )

            "stream", "game", "location" -> {
                val tab = when (pushData.enterPage) {
                    "stream" -> "stream"
                    "game" -> "game"
                    else -> null
                }
                val task = createLaunchTask(context, initialMockResumeApp, config, tab)
                // The task keeps the original mockResumeApp, but the result reports false for the
                // launching pages.
                NotificationNavigationResult(
                    task, false, false, false
                )
            }

            else -> NotificationNavigationResult(
                null, false, false, initialMockResumeApp
            )
        }
    }
}
