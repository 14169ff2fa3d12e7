/*
 * Drives the push service and the push-token upload against the local servers and checks their
 * side effects. Each side effect arrives asynchronously, so the tests poll the server records and
 * the analytics events. A received message must produce one webhook post, one visible notification
 * on an existing channel, and a push_received event. A message with an empty body must produce
 * none of these. A stored token, once privacy is agreed, must be posted and then marked as
 * uploaded.
 */
package com.calsatra.android.service

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.store.DataStore2
import com.galtenor.kxqp.util.FirebaseMessageUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** G1 a push is reported, its webhook posted and a notification shown; G2 the push token is uploaded once. */
@RunWith(RobolectricTestRunner::class)
class PushTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls up to 300 times at 50 ms, about 15 s in all, returning as soon as at least count
     * records exist; after the last try it returns whatever is there and leaves the failure to the
     * caller's assertion.
     */
    private fun waitFor(name: String, count: Int): List<String> {
        repeat(300) { LocalServers.records(name).takeIf { it.size >= count }?.let { return it }; Thread.sleep(50) }
        return LocalServers.records(name)
    }

    @Test
    fun aPushIsReportedPostedAndShown() {
        // Without this permission the notification could not be posted, and the shown-notification
        // check would fail for that reason alone.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The server payload travels as a JSON string nested inside notifications_config; its
        // log_id m7 and task_id t1 are what the webhook and the analytics event must carry.
        val server = """{"log_id":"m7","log_str":"spring","task_id":"t1","receipt_time":1}"""
        val extras = Bundle().apply {
            putString("notifications_config", org.json.JSONObject().put("id", "42").put("serverStr", server).toString())
        }
        // Server records can already hold entries, so the test counts them first and looks only at
        // what is added after this point.
        val before = LocalServers.records("gmp_webhook").size
        // buildService(...).create() runs the service's onCreate, as the system would before
        // delivering a message.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(extras, RemoteMessage.Notification("Hello", "Body")))

        // drop(before).single() requires exactly one new webhook post for this message.
        val webhook = waitFor("gmp_webhook", before + 1).drop(before).single()
        // The webhook must echo the message's log_id and carry receipt code 3000.
        assertTrue(webhook, webhook.contains("\"log_id\":\"m7\"") && webhook.contains("\"receipt_code\":3000"))
        val manager = app.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).allNotifications
        assertEquals("Hello", shown.single().extras.getString("android.title"))
        // A notification posted to a channel that does not exist is not shown on Android O and
        // later, so the channel's existence is checked too.
        assertNotNull(manager.getNotificationChannel(shown.single().channelId))
        // The event is logged asynchronously; once it is present, the remaining iterations return
        // at once without sleeping.
        repeat(300) { if (FirebaseAnalytics.getInstance(app).events.any { it.first == "push_received" }) return@repeat; Thread.sleep(50) }
        val event = FirebaseAnalytics.getInstance(app).events.last { it.first == "push_received" }.second!!
        // The event's gmpid is the task_id t1 taken from the server payload.
        assertEquals("t1", event.getString("gmpid"))
    }

    @Test
    fun theStoredTokenIsUploadedOnceAgreed() {
        PrivacyHelper.setPrivacyAgreed(app, true)
        // Clearing the uploaded marker makes the later read reflect only this test's upload.
        DataStore2.setFirebaseTokenUploaded(null)
        // The nanoTime suffix makes the token unique, so records from earlier runs cannot match
        // it.
        val token = "tok-" + System.nanoTime()
        DataStore2.setToken(token)
        // A start-up fetch still in flight makes a call skip; once it ends the next call takes the stored token.
        repeat(200) {
            // Retries up to 200 times, 50 ms apart, and stops calling as soon as the server holds
            // a record with this token.
            if (LocalServers.records("apiservice_gp_fb_token").none { it.contains(token) }) { FirebaseMessageUtil.checkAndUploadToken(0); Thread.sleep(50) }
        }
        assertTrue(LocalServers.records("apiservice_gp_fb_token").any { it.contains(token) })
        // The uploaded marker is written after the post, so it is polled separately for up to
        // about 15 s.
        repeat(300) { if (DataStore2.getFirebaseTokenUploaded() == null) Thread.sleep(50) }
        assertEquals(token, DataStore2.getFirebaseTokenUploaded())
    }

    @Test
    fun aPushWithoutBodyIsNeitherReportedNorShown() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val before = LocalServers.records("gmp_webhook").size
        val extras = Bundle().apply {
            putString("notifications_config", org.json.JSONObject().put("id", "43").put("serverStr", """{"log_id":"m8","log_str":"s"}""").toString())
        }
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The notification has a title but an empty body.
        service.onMessageReceived(RemoteMessage(extras, RemoteMessage.Notification("Hello", "")))

        // Absence cannot be polled for, so the test waits a fixed 500 ms before checking that
        // nothing arrived.
        Thread.sleep(500)
        assertEquals(before, LocalServers.records("gmp_webhook").size)
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }
}
