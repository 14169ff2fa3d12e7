/*
 * Registers a resolvable Play Store market intent for the app's package and asks UpdateUtil to
 * check for an update from a plain AppCompatActivity. It then polls until a dialog shows. Clicking
 * the dialog's positive button must start an activity whose data is that market URI.
 */
package com.galtenor.kxqp.util

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** F15: a newer version on the update server prompts once the main screen asks, and the prompt opens the store. */
@RunWith(RobolectricTestRunner::class)
class UpdateUtilTest : ServersTest() {
    @Test
    fun newerServerVersionPromptsAndOpensTheStore() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}")).setPackage("com.android.vending")
        // Without a ResolveInfo for this exact intent, Robolectric's package manager finds no
        // activity to handle it.
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        val main = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        UpdateUtil.getInstance()!!.checkToShowUpdateDialogAndRequest(main)

        // The loop polls up to 300 times, each round taking 50 ms of real time and one second of
        // looper time. return@repeat only skips to the next round, so once the dialog exists the
        // remaining rounds do nothing.
        repeat(300) {
            if (ShadowDialog.getLatestDialog() != null) return@repeat
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // If no dialog ever showed, getLatestDialog is null and this cast throws, which fails the
        // test.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(prompt.isShowing)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val store = shadowOf(main).nextStartedActivity
        // Only the data URI is compared, not the package the started intent targets.
        assertEquals(market.data, store.data)
    }
}
