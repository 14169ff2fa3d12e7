/*
 * Robolectric tests that open the settings, shortcut, about, account, filter, log,
 * advanced-feature and profile screens with the intents the app itself sends. open builds an
 * activity and idles the main looper; tap advances the clock 2 s, asserts the click was handled
 * and idles again; started pops the latest start intent; row finds a view by its visible text.
 * Navigation is checked by chaining these: a started intent is often reopened with open to test
 * the next screen. Log-upload tests first register NetworkHelper's callback and report network
 * availability or loss to it before opening the log page.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.R
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.CommonWebActivity
import com.calsatra.android.utils2.SelectedItemsStore
import com.calsatra.android.vpnprofile.VpnProfileLoader
import com.calsatra.stubserver.LocalServers
import com.galtenor.kxqp.util.NetworkHelper
import com.github.shadowsocks.preference.DataStore
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import com.mibelor.naos.ui.activity.FeedbackAndSupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** F5-F12, F14, F16: the settings, account and support screens, opened with the intents the app sends. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * setup() runs create, start and resume; idling afterwards runs the work those posted, so the
     * page is settled when returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    /** A click the way a user makes it: later than the click throttle's window. */
    private fun tap(v: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(v.performClick())
        ShadowLooper.idleMainLooper()
    }

    /**
     * Pops the most recent unread start on that activity. The result is declared non-null, so
     * Kotlin fails on the spot with a null error if nothing was started.
     */
    private fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** The button or row that shows [word], as a user finds it. */
    private fun row(activity: Activity, word: String): View =
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }.first()
            .let { if (it.isClickable) it else it.parent as View }

    /**
     * A VIP page is recognized by the router's VIP class and the extra_s_vip_root value that names
     * where it was opened from.
     */
    private fun isVipPage(intent: Intent, root: String) {
        assertEquals(ActivityRouter.getVipActivityClass().name, intent.component?.className)
        assertEquals(root, intent.getStringExtra("extra_s_vip_root"))
    }

    @Test
    fun websiteAddedOnTheShortcutPageIsSavedAndListed() {
        // An empty saved list, so the only stored item afterwards is the one this test adds.
        SelectedItemsStore.saveSelectedItems(emptyList(), app)
        val shortcuts = open(AddShortcutActivity::class.java)
        val list = shortcuts.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(MainScreen.waitFor { list.adapter!!.itemCount > 0 }) // the page lists its entries from a worker thread
        // The list needs a measure and layout pass before view holders exist; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.add_shortcut_view))
        // The add tap starts the website page for a result, with request code 1001.
        val request = shadowOf(shortcuts).nextStartedActivityForResult
        assertEquals(1001, request.requestCode)

        // The website page is opened with the same intent the shortcut page sent.
        val website = open(AddWebsiteActivity::class.java, request.intent)
        website.findViewById<EditText>(R.id.input_edit_text).setText("www.example.org")
        tap(website.findViewById(R.id.btn_shortcut))
        assertTrue(website.isFinishing)
        // Hands the website page's result back to the shortcut page as if it had returned with
        // RESULT_OK.
        shadowOf(shortcuts).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(website).resultIntent)
        // A website is saved as "link@" followed by the typed address.
        assertEquals(listOf("link@www.example.org"), SelectedItemsStore.getSelectedItems(app))
        assertEquals("www.example.org", shortcuts.getItems()[1].name)
    }

    @Test
    fun settingsRowsToggleAutoConnectAndOpenTheirPages() {
        // Starting from off, the tap below must turn it on.
        DataStore.autoConnect = false
        val settings = open(ActivityRouter.getSettingsActivityClass() as Class<Activity>)
        // The rows are found by their English labels.
        tap(row(settings, "Auto connect"))
        assertTrue(DataStore.autoConnect)
        assertTrue(settings.findViewById<View>(R.id.iv_auto_connect).isSelected)
        // A new process reads the engine settings back from their file.
        assertTrue(DataStore.PublicStore().getBoolean("autoConnect", false))
        tap(row(settings, "About"))
        assertEquals(AboutActivity::class.java.name, started(settings).component?.className)
        tap(row(settings, "Appearance"))
        assertEquals(AppearanceActivity::class.java.name, started(settings).component?.className)
        tap(row(settings, "Collect logs"))
        assertEquals(CollectLogsActivity::class.java.name, started(settings).component?.className)
        tap(row(settings, "Remove ads"))
        // Remove ads opens the VIP page with the remove_ads root.
        isVipPage(started(settings), "remove_ads")
        tap(row(settings, "Manage subscriptions"))
        // The manage page is opened with the intent settings sent, and must show its action bar.
        val manage = open(ManageSubscriptionActivity::class.java, started(settings))
        assertTrue(manage.supportActionBar!!.isShowing)
        tap(row(manage, "Manage subscriptions"))
        // Its own manage row sends an ACTION_VIEW intent out of the app.
        assertEquals(Intent.ACTION_VIEW, started(manage).action)
    }

    @Test
    fun aboutOpensTheTermsAndTheSupportPage() {
        val about = open(AboutActivity::class.java)
        tap(row(about, "Terms of Service"))
        val web = started(about)
        assertEquals(CommonWebActivity::class.java.name, web.component?.className)
        // The web page's src extra picks the document: 1 for the terms here, 0 for the privacy
        // policy below, and -1 would mean it was missing.
        assertEquals(1, web.getIntExtra("src", -1))
        tap(row(about, "Privacy Policy"))
        assertEquals(0, started(about).getIntExtra("src", -1))
        tap(row(about, "Feedback"))
        val support = open(FeedbackAndSupportActivity::class.java, started(about))
        tap(support.findViewById(R.id.rl_help_center))
        tap(support.findViewById(R.id.rl_my_tickets))
        assertFalse(support.isFinishing)
        // Navigating up returns true and finishes the support page, which the help and tickets
        // taps left open.
        assertTrue(support.onSupportNavigateUp())
        assertTrue(support.isFinishing)
    }

    @Test
    fun accountInfoShowsAndCopiesTheIdAndSendsNonVipToThePayPage() {
        DataStore2.setVipPurchased(false)
        val account = open(ActivityRouter.getAccountInfoActivityClass() as Class<Activity>)
        // The id shown and the id copied must both equal PhoneInfoUser's id for this app.
        val id = PhoneInfoUser.getAid(app)
        assertEquals(id, account.findViewById<TextView>(R.id.tv_account_id).text.toString())
        tap(account.findViewById(R.id.btn_copy_id))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        // The copy goes to the system clipboard; its first clip item must carry the id.
        assertEquals(id, clip?.getItemAt(0)?.text.toString())
        tap(account.findViewById(R.id.tv_vip_action))
        // Without VIP, the account action opens the VIP page with the account_upgrade root.
        isVipPage(started(account), "account_upgrade")
    }

    @Test
    fun filteredAppIsKeptForTheTunnelBypass() {
        // An installed package gives the filter page a row to pick.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.torrent"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.torrent"; name = "Torrent" }
        })
        // An empty bypass list, so the value afterwards holds only the picked package.
        DataStore.bypassApps = ""
        val filter = open(ActivityRouter.getFilterActivityClass() as Class<Activity>)
        val list = filter.findViewById<ListView>(R.id.app_list)
        // The row is found by a case-insensitive "torrent" in its item text; first() throws if no
        // row matches.
        val row = (0 until list.count).first { list.getItemAtPosition(it).toString().contains("torrent", true) }
        shadowOf(list).performItemClick(row)
        // Clicking the row stores exactly that package name.
        assertEquals("org.example.torrent", DataStore.bypassApps)
    }

    @Test
    fun collectedLogsAreUploadedToTheLogServer() {
        // The registration runs on its own thread and join() waits for it, so the callback exists
        // before it is called below.
        Thread { NetworkHelper.getInstance().registerNetworkCallback(app) }.apply { start(); join() }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Every registered callback is told a network is available: the active one, or a shadow
        // network with id 1 when none is active.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork ?: ShadowNetwork.newInstance(1)) }
        // The count before opening the page, so only this test's upload is counted.
        val before = LocalServers.records("uploads").size
        val logs = open(ActivityRouter.getCollectLogsActivityClass() as Class<Activity>)
        // Turning logging on shows a dialog, which is dismissed before the upload tap.
        tap(logs.findViewById(R.id.tv_turn_on))
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        // logcat does not run on this host: the log file gets the lines it would have written.
        java.io.File(com.calsatra.android.ads5.LogCollector.getInstance(app).logFilePath).appendText("log line\n")
        // Off-and-upload should send the log file to the log server.
        tap(logs.findViewById(R.id.tv_off_and_upload))
        // Polls up to 100 times 100 ms; once the count has risen, return@repeat only skips each
        // remaining round's sleep.
        repeat(100) { if (LocalServers.records("uploads").size > before) return@repeat; Thread.sleep(100); ShadowLooper.idleMainLooper() }
        // A further 300 ms and idle lets any second upload arrive, so the exact count check below
        // catches a duplicate.
        Thread.sleep(300); ShadowLooper.idleMainLooper()
        assertEquals(before + 1, LocalServers.records("uploads").size)
        assertTrue(logs.findViewById<View>(R.id.tv_turn_on).isEnabled)
        // After uploading, turn-on is enabled again and off-and-upload is disabled.
        assertFalse(logs.findViewById<View>(R.id.tv_off_and_upload).isEnabled)
    }

    @Test
    fun advancedFeaturesOpenTheFilterAndThePayPage() {
        DataStore2.setVipPurchased(false)
        val page = open(AdvancedFeatureActivity::class.java)
        tap(row(page, "Filter"))
        // The filter row opens the class the router names for filtering.
        assertEquals(ActivityRouter.getFilterActivityClass().name, started(page).component?.className)
        tap(row(page, "Remove ads"))
        isVipPage(started(page), "remove_ads")
    }

    @Test
    fun profileEditsAreAppliedToTheCurrentProfile() {
        val page = open(ProfileConfigActivity::class.java)
        val fragment = page.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat
        // Setting a preference's text writes the new value and marks the engine settings dirty,
        // asserted next.
        fragment.findPreference<EditTextPreference>("proxy")!!.text = "vpn.example.org"
        fragment.findPreference<EditTextPreference>("remotePortNum")!!.text = "8443"
        assertTrue(DataStore.dirty)
        // The apply menu item writes the edits to the current profile and finishes the page.
        shadowOf(page).clickMenuItem(R.id.action_apply)
        assertEquals("vpn.example.org", VpnProfileLoader.profile.host)
        // The port typed as the string "8443" is read back as the integer 8443.
        assertEquals(8443, VpnProfileLoader.profile.remotePort)
        assertTrue(page.isFinishing)
    }

    @Test
    fun logUploadWithoutNetworkOffersARetryAndGivingUpResetsTheButtons() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        Thread { NetworkHelper.getInstance().registerNetworkCallback(app) }.apply { start(); join() }
        val net = cm.activeNetwork ?: ShadowNetwork.newInstance(1)
        // Each callback sees the network appear and then disappear, so the helper's last state is
        // offline.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net); it.onLost(net) }
        val logs = open(ActivityRouter.getCollectLogsActivityClass() as Class<Activity>)
        tap(logs.findViewById(R.id.tv_turn_on))
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        tap(logs.findViewById(R.id.tv_off_and_upload))
        // Without a network, the upload tap shows a dialog instead of uploading.
        val failed = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(failed.isShowing)
        // The negative button gives up: the buttons return to their initial state and no upload
        // stays pending.
        failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(logs.findViewById<View>(R.id.tv_turn_on).isEnabled)
        assertFalse(logs.findViewById<View>(R.id.tv_off_and_upload).isEnabled)
        assertFalse(com.calsatra.android.ads5.LogCollector.getInstance(app).isNeedUpload)
    }
}
