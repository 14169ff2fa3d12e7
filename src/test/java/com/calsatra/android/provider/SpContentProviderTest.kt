/*
 * Registers SpContentProvider under its authority and uses SpStore on top of it. The first test
 * writes a value and reads it back through the store and also directly from the PACKAGE
 * preferences file. The second test writes an event_up_ key holding an event JSON and waits for
 * Firebase Analytics to log that event exactly once.
 */
package com.calsatra.android.provider

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adevent.SpStore
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.FirebaseManager
import com.calsatra.android.utils2.PreferenceFile
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A3: values written through the multi-process store land in the main process's preferences and read back by key. */
@RunWith(RobolectricTestRunner::class)
class SpContentProviderTest {

    @Test
    fun aValueWrittenThroughTheProviderIsReadBackByItsKey() {
        val app: Application = ApplicationProvider.getApplicationContext()
        Robolectric.setupContentProvider(SpContentProvider::class.java, "com.calsatra.android.provider")
        val store = SpStore.getInstance(app)

        store.putValue("s_last_node", "de-fra-1")

        assertEquals("de-fra-1", store.getValue("s_last_node"))
        // A key that was never written reads back as null.
        assertNull(store.getValue("s_other"))
        val prefs = app.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        assertEquals("de-fra-1", prefs.getString("s_last_node", null))
    }

    @Test
    fun anEventWithoutParametersIsTracked() {
        val app: Application = ApplicationProvider.getApplicationContext()
        Robolectric.setupContentProvider(SpContentProvider::class.java, "com.calsatra.android.provider")
        ConnectStateHolder.disconnectChannel.complete(Unit)
        FirebaseManager.initialize(app)
        val events = FirebaseAnalytics.getInstance(app).events

        // The value is JSON carrying only an eventName, with no parameters.
        SpStore.getInstance(app).putValue("event_up_1", """{"eventName":"vpn_service_alive"}""")

        // Polls up to 300 times at 50 ms intervals, about 15 s in all, reading the events list
        // only while holding its lock.
        repeat(300) { if (synchronized(events) { events.none { it.first == "vpn_service_alive" } }) Thread.sleep(50) }
        // Exactly one event must be logged, so a duplicate would fail here.
        assertEquals(1, synchronized(events) { events.count { it.first == "vpn_service_alive" } })
    }
}
