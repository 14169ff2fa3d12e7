/*
 * Four tests drive the private browser, its settings, the search engine chooser and the clear-type
 * chooser. The chosen engine is the value stored by DataStore2.setInstallSource. Each test writes
 * it before building a screen, and the browser and settings read it from there. Each later screen
 * is built from the intent the earlier screen started. The engine chooser's answer is handed back
 * to the settings page with receiveResult, as the system would deliver it.
 */
package com.calsatra.android.ui3

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.R
import com.calsatra.android.store.DataStore2
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** F1 private browser, F2 browser settings, F3 search engine, F4 what to clear. */
@RunWith(RobolectricTestRunner::class)
class BrowserScreensTest : ServersTest() {
    @Test
    fun privateBrowserSearchesWithTheChosenEngineAndOpensItsSettings() {
        DataStore2.setInstallSource("Bing")
        val browser = Robolectric.buildActivity(PrivateBrowserActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), PrivateBrowserActivity::class.java)).setup().get()
        // Running the looper's pending work first lets the page finish setting up before text is
        // typed.
        ShadowLooper.idleMainLooper()
        val input = browser.findViewById<EditText>(R.id.et_url_input)
        input.setText("kotlin")
        // GO submits the address bar as the keyboard's action key would.
        input.onEditorAction(EditorInfo.IME_ACTION_GO)
        val web = browser.findViewById<WebView>(R.id.web_view)
        // A plain word becomes the chosen engine's query URL, and the page is expected to show the
        // web view.
        assertEquals("https://www.bing.com/search?q=kotlin", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, web.visibility)

        browser.findViewById<View>(R.id.btn_to_setting).performClick()
        assertEquals(BrowserSettingActivity::class.java.name, shadowOf(browser).nextStartedActivity.component?.className)
    }

    @Test
    fun chosenSearchEngineComesBackToTheSettingsAndIsKept() {
        DataStore2.setInstallSource("Google")
        val settings = Robolectric.buildActivity(BrowserSettingActivity::class.java).setup().get()
        assertEquals("Google", settings.findViewById<TextView>(R.id.tv_search_engine_name).text.toString())
        settings.findViewById<View>(R.id.ll_search_engine).performClick()
        // The chooser is started for a result, so the settings page waits for the engine to come
        // back.
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(SearchEngineActivity::class.java.name, request.intent.component?.className)

        // Built from the same intent, the chooser sees what the settings page passed it.
        val engines = Robolectric.buildActivity(SearchEngineActivity::class.java, request.intent).setup().get()
        assertEquals(View.VISIBLE, engines.findViewById<View>(R.id.iv_google_selected).visibility)
        engines.findViewById<View>(R.id.ll_duckduckgo).performClick()
        // Picking an engine is expected to close the chooser at once with RESULT_OK.
        assertTrue(engines.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(engines).resultCode)

        // This delivers the chooser's result intent to the settings page's result handler.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(engines).resultIntent)
        assertEquals("DuckDuckGo", settings.findViewById<TextView>(R.id.tv_search_engine_name).text.toString())
        // The choice must show in the label and also be stored.
        assertEquals("DuckDuckGo", DataStore2.getInstallSource())
    }

    @Test
    fun clearTypeIsChosenFromTheSettingsPage() {
        // Starting from false makes the switch done by the first option visible.
        DataStore2.setAutoClear(false)
        val settings = Robolectric.buildActivity(BrowserSettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_clean_history).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        val clear = Robolectric.buildActivity(ChooseClearTypeActivity::class.java, intent).setup().get()
        // The first option turns auto-clear on and the second turns it off again.
        clear.findViewById<View>(R.id.flag1_layout).performClick()
        assertTrue(DataStore2.isAutoClear())
        clear.findViewById<View>(R.id.flag2_layout).performClick()
        assertFalse(DataStore2.isAutoClear())
    }

    @Test
    fun addressBarLoadsAddressesAsIsAndSearchesPlainWords() {
        DataStore2.setInstallSource("Amazon.com")
        val browser = Robolectric.buildActivity(PrivateBrowserActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val input = browser.findViewById<EditText>(R.id.et_url_input)
        val web = browser.findViewById<WebView>(R.id.web_view)
        // go types the text, submits it and returns the last URL the web view loaded.
        fun go(text: String): String { input.setText(text); input.onEditorAction(EditorInfo.IME_ACTION_GO); return shadowOf(web).lastLoadedUrl }
        assertEquals("http://example.org/a", go("http://example.org/a"))
        assertEquals("https://www.example.org", go("www.example.org"))
        // Amazon.com uses its own query path, /s?k=, not /search?q=.
        assertEquals("https://www.amazon.com/s?k=shoes", go("shoes"))
        DataStore2.setInstallSource("Yahoo")
        // An engine name the browser does not handle, here Yahoo, is expected to fall back to
        // Google.
        assertEquals("https://www.google.com/search?q=shoes", go("shoes"))
        // The query is percent-encoded: + becomes %2B, & becomes %26 and a space becomes %20, not
        // +.
        assertEquals("https://www.google.com/search?q=c%2B%2B%20%26%20rust", go("c++ & rust"))
    }
}
