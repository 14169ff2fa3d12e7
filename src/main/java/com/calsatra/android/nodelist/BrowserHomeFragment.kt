/*
 * Runs one private-browser tab: a home panel of shortcut rows (mainLayout) is swapped with a
 * WebView, and "about:blank" is the marker for showing the home panel. Typed text reaches
 * submitInput from the IME Go key or from the load and search choices under the input. submitInput
 * turns it into a URL or a search query, logs an analytics event and loads it. The WebViewClient
 * callbacks keep the toolbar URL, the back and forward buttons and the visible panel in step with
 * navigation. Extra tabs are further instances added to the parent fragment manager, and the
 * activity's pageModel fragment collects their snapshots. The connection state from
 * onServiceStateChanged drives the connect icon, the tracking parameters and a delayed tip popup;
 * all lateinit views are bound in onViewCreated, before any other member uses them.
 */
package com.calsatra.android.nodelist

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.google.android.material.appbar.AppBarLayout
import com.ironsource.adapters.admob.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.browser.ActionListener
import com.calsatra.android.browser.BrowserTab
import com.calsatra.android.drawable.TintedDrawable
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.extension.startsWithPrefix
import com.calsatra.android.serverrequest.ServiceStateListener
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BrowserSettingActivity
import com.calsatra.android.ui3.PrivateBrowserActivity
import com.calsatra.android.widget.CustomToolbar
import java.io.File

/**
 * main and paySuccess only gate the delayed tip popup in onViewCreated, which is considered only
 * when main is true and paySuccess is false; openNewTab always passes false for both, so later
 * tabs never show it.
 */
class BrowserHomeFragment(private val main: Boolean = false, private val paySuccess: Boolean = false) : Fragment(), ActionListener,
    ServiceStateListener {

    private lateinit var webView: WebView
    private lateinit var webviewParent: FrameLayout
    private lateinit var btnGoBack: View
    private lateinit var btnGoForward: View
    private lateinit var btnClear: View
    private lateinit var btnToSetting: View
    private lateinit var mainLayout: LinearLayout
    private lateinit var toVpn: View
    /**
     * Nullable rather than lateinit, so updateConnectIcon does nothing if a state change arrives
     * before onViewCreated binds it.
     */
    private var connectIcon: ImageView? = null
    /**
     * Kept in a field so that the popup's own close view and onDestroy can dismiss it and drop the
     * reference.
     */
    private var vpnTipPopup: PopupWindow? = null
    private lateinit var etUrlInput: EditText
    private lateinit var llInputTypeRoot: LinearLayout
    private lateinit var inputLoad: TextView
    private lateinit var inputSearch: TextView
    private lateinit var customToolbar: CustomToolbar
    private lateinit var appBarLayout: AppBarLayout
    /**
     * Stays Idle until the first onServiceStateChanged call; read by updateConnectIcon,
     * trackingParams and the popup check in onViewCreated.
     */
    private var connectState = BaseService.State.Idle
    private var tabCountText: TextView? = null
    override fun onServiceStateChanged(state: BaseService.State) {
        connectState = state
        updateConnectIcon()
    }

    /**
     * Holds the latest icon from onReceivedIcon and is passed as the third BrowserTab argument; it
     * stays null until a page supplies an icon.
     */
    private var tabPreview: Bitmap? = null
    /**
     * Clears the pageModel tabs, then removes every fragment except BrowserTabIndexFragment
     * instances and the activity's current page, committing at once. The commit also goes through
     * if state was already saved. Because openNewTab has just made the new fragment the page, this
     * fragment itself is among those removed.
     */
    private fun closeOtherFragments() {
        val model = (activity as? PrivateBrowserActivity)?.pageModel
        model?.clearTabs()
        val transaction: FragmentTransaction = parentFragmentManager.beginTransaction()
        for (fragment in parentFragmentManager.fragments) {
            if (fragment !is BrowserTabIndexFragment && fragment != (activity as? PrivateBrowserActivity)?.page
            ) {
                transaction.remove(fragment)
            }
        }
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * Every event sent here carries the connection fields built by trackingParams.
     */
    private fun reportEvent(eventName: String) {
        Analytics.logEvent(
            DataStore2.applicationInstance,
            eventName,
            trackingParams
        )
    }

    /**
     * The tab button snapshots this tab into pageModel, then shows the tab manager or adds it if
     * it isn't there yet. Next it makes the manager the activity's page and hides this fragment.
     * The back stack entry lets Back return to this tab.
     */
    private fun initTabButton(v: View) {
        tabCountText = v.findViewById(2131363704)
        updateTabCount()
        v.findViewById<View>(2131363872).setOnClickListener {
            // Runs before the hide below, while this tab's views are still on screen to be
            // captured.
            addCurrentTabToManager()

            (activity as? PrivateBrowserActivity)?.pageModel?.let {
                val transaction = parentFragmentManager.beginTransaction()
                // Looking the manager up by tag means it is added once and only shown on later
                // taps.
                val fragment = parentFragmentManager.findFragmentByTag("tabManagerFragment")
                if (fragment != null) {
                    transaction.show(fragment)
                } else {
                    transaction.add(2131362259, it, "tabManagerFragment")
                }
                (activity as? PrivateBrowserActivity)?.page = it
                transaction.hide(this)
                    .addToBackStack(null).commit()
            }

        }
    }

    /**
     * Only Connected gets the first image; every other state, including Idle, gets the second.
     */
    private fun updateConnectIcon() {
        if (connectState == BaseService.State.Connected) {
            connectIcon?.setImageResource(2131231627)
        } else {
            connectIcon?.setImageResource(2131231628)
        }
    }

    /**
     * The new tab is added to the same container as this one, which is hidden rather than removed,
     * so Back restores it.
     */
    private fun openNewTab() {
        val fragment = BrowserHomeFragment(false, false)
        (activity as? PrivateBrowserActivity)?.page = fragment
        parentFragmentManager.beginTransaction()
            .add(2131362259, fragment).hide(this)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Title rule: a URL starting with "about:" gives "New Tab"; otherwise the page title is used,
     * then the URL if there is no title, then "New Tab" if both are null.
     */
    private fun addCurrentTabToManager() {
        val bitmap = captureScreenshot()
        val title =
            if (webView.url?.startsWith("about:") == true) "New Tab" else webView.title ?: webView.url
        (activity as? PrivateBrowserActivity)?.pageModel?.addOrReplaceTab(
            BrowserTab(title ?: "New Tab", bitmap, tabPreview, true),
            this
        )
    }

    /**
     * Snapshots whichever panel is visible. The height is cropped to width / 0.93, capped at the
     * view height, and then both sides are halved. Example: a 1080x2000 view gives 1080 / 0.93 =
     * 1161.29, so 1161 rows and a 540x580 result. A 1080x900 view keeps all 900 rows and gives
     * 540x450.
     */
    private fun captureScreenshot(): Bitmap {
        val view = if (mainLayout.visibility == View.VISIBLE) mainLayout else webView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = view.drawingCache
        var cutBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width,
            (bitmap.width / 0.93f).coerceAtMost(bitmap.height.toFloat()).toInt()
        )
        val scalePut = Bitmap.createScaledBitmap(
            cutBitmap, cutBitmap.width / 2, cutBitmap.height / 2, true
        )
        // Only the scaled copy is returned, so the intermediate crop is recycled, and the drawing
        // cache is switched back off afterward.
        cutBitmap.recycle()
        view.isDrawingCacheEnabled = false
        return scalePut
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. Returns true if
     * anything at all was deleted. A plain file skips the listing and is just deleted.
     */
    private fun deleteDirectory(directory: File): Boolean {
        val children = if (directory.isDirectory) directory.list() else null
        var deleted = false
        if (children != null) {
            for (child in children) {
                // The recursive call sits left of || so every child is attempted; with the
                // operands swapped, evaluation would stop after the first success.
                deleted = deleteDirectory(File(directory, child)) || deleted
            }
        }
        return directory.delete() || deleted
    }

    /**
     * 清空浏览数据
     */
    private fun clearBrowsingData() {
        // Stops the load, then clears the WebView's form data, history, find matches and cache
        // including disk files.
        webView.stopLoading()
        webView.clearFormData()
        webView.clearHistory()
        webView.clearMatches()
        webView.clearCache(true)
        val cacheDir: File = webView.context.cacheDir
        // This removes the app's whole cache directory, the directory itself included, not only
        // WebView files.
        deleteDirectory(cacheDir)
        // The cookie removals run with no callback, and flush persists the cookie store afterward.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
        WebStorage.getInstance().deleteAllData()
        WebViewDatabase.getInstance(webView.context).apply {
            clearFormData()
            clearHttpAuthUsernamePassword()
        }
        // After wiping, the home panel is shown, and the buttons reflect the WebView's history
        // once it has been cleared.
        mainLayout.visibility = View.VISIBLE
        webView.visibility = View.GONE
        btnGoBack.isEnabled = webView.canGoBack()
        btnGoForward.isEnabled = webView.canGoForward()
    }

    /**
     * Used only by the shortcut items. It logs a search event with search_type "default_url" and
     * sets the toolbar URL directly before loading.
     */
    private fun loadSiteUrl(url: String) {
        Analytics.logEvent(
            DataStore2.applicationInstance,
            Analytics.EventNames.searchEvent(),
            getSearchParams("default_url")
        )
        mainLayout.visibility = View.GONE
        webView.visibility = View.VISIBLE
        customToolbar.setUrl(url)
        webView.loadUrl(url)
    }

    private fun submitInput(url: String, v: EditText, isLoad: Boolean? = null) {
        var u = url
        var type = "type_url"
        // Clearing the search key first means a URL load never keeps the key from an earlier
        // search.
        customToolbar.setSearchKey("")
        when (isLoad) {
            true -> {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    u = "https://$url"
                }
            }

            false -> {
                customToolbar.setSearchKey(url)
                u = "${getSearchEngineUrl()}${Uri.encode(url)}"
                type = "type_content"
            }

            else -> {

                if (u.startsWith("http://") || u.startsWith("https://")) {
                } else if (u.startsWith("www.")) {
                    u = "https://$url"

                } else {
                    customToolbar.setSearchKey(url)
                    u = "${getSearchEngineUrl()}${Uri.encode(url)}"
                    type = "type_content"
                }
            }
        }
        // search_type is "type_url" for URL loads and "type_content" for searches.
        Analytics.logEvent(
            DataStore2.applicationInstance,
            Analytics.EventNames.searchEvent(),
            getSearchParams(type)
        )
        mainLayout.visibility = View.GONE
        webView.visibility = View.VISIBLE
        updateToolbarUrl(u)
        webView.loadUrl(u)
        hideKeyboard(v)
    }

    /**
     * Maps DataStore2.getInstallSource() to a query prefix that Uri-encoded text is appended to.
     * Any other value, including an unknown one, falls back to Google.
     */
    private fun getSearchEngineUrl(): String {
        return when (DataStore2.getInstallSource()) {
            "Bing" -> "https://www.bing.com/search?q="
            "DuckDuckGo" -> "https://duckduckgo.com/?q="
            "Amazon.com" -> "https://www.amazon.com/s?k="
            else -> "https://www.google.com/search?q="
        }
    }

    /**
     * Builds one horizontal row holding one equal-width TextView per entry, with its icon drawn
     * above the text. labels and icons are read by the same index as ids, so they must be at least
     * as long as ids.
     */
    private fun createShortcutRow(
        ids: IntArray, labels: Array<String>, icons: IntArray
    ): LinearLayout {
        val ctx = mainLayout.context
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL

            // getDimension returns pixels as a float, and they are truncated to Int here.
            val iconSizePx: Int =
                mainLayout.context.resources.getDimension(2131166223).toInt()
            val textPaddingPx: Int =
                mainLayout.context.resources.getDimension(2131165491).toInt()
            val itemMarginPx: Int =
                mainLayout.context.resources.getDimension(2131165601).toInt()
            for (i in ids.indices) {
                val tv = TextView(ctx).apply {
                    id = ids[i]
                    text = labels[i]
                    setBackgroundColor(ContextCompat.getColor(ctx, 2131099740))
                    setTextColor(ContextCompat.getColor(ctx, 2131099807))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    gravity = Gravity.CENTER
                    // ClickThrottle.isFastClick drops rapid repeated taps before any event is
                    // logged or page loaded.
                    setOnClickListener { v ->
                        if (!ClickThrottle.isFastClick(v)) {
                            // Each id from 1 to 8 logs shortcutClickEvent with a fixed url_name
                            // and loads a fixed site through loadSiteUrl. Any other id does
                            // nothing.
                            when (this.id) {
                                1 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "facebook")
                                    )
                                    loadSiteUrl("https://m.facebook.com/")
                                }

                                2 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "instagram")
                                    )
                                    loadSiteUrl("https://www.instagram.com/")
                                }

                                3 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "tiktok")
                                    )
                                    loadSiteUrl("https://www.tiktok.com/")
                                }

                                4 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "twitter")
                                    )
                                    loadSiteUrl("https://mobile.twitter.com/")
                                }

                                5 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "youtube")
                                    )
                                    loadSiteUrl("https://www.youtube.com/")
                                }

                                6 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "whatsapp")
                                    )
                                    loadSiteUrl("https://www.whatsapp.com/")
                                }

                                7 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "amazon")
                                    )
                                    loadSiteUrl("https://www.amazon.com/")
                                }

                                8 -> {
                                    Analytics.logEvent(
                                        DataStore2.applicationInstance,
                                        Analytics.EventNames.shortcutClickEvent(),
                                        mutableMapOf<String, Any>("url_name" to "snapchat")
                                    )
                                    loadSiteUrl("https://www.snapchat.com/")
                                }
                            }
                        }
                    }
                }

                // Bounds must be set by hand because setCompoundDrawables draws a drawable at its
                // existing bounds.
                val drawable = ContextCompat.getDrawable(ctx, icons[i])?.apply {
                    setBounds(0, 0, iconSizePx, iconSizePx)
                }
                // The TikTok and X icons get a white tint when the flag is set
                val targetDrawable1 = if(drawable!=null) {
                    if (DataStore2.isDarkModeEnabled() == true
                        && (tv.id == 3 || tv.id == 4)
                    ) {
                        TintedDrawable(
                            drawable,
                            2,
                            Color.WHITE
                        )
                    } else {
                        drawable
                    }
                } else {
                    null
                }
                // The drawable goes in the top slot, so the icon sits above the label.
                tv.setCompoundDrawables(null, targetDrawable1, null, null)
                tv.compoundDrawablePadding = textPaddingPx
                tv.isClickable = true
                // Zero width with weight 1 splits the row width evenly among the items.
                val lp = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    weight = 1f
                    topMargin = itemMarginPx
                }
                addView(tv, lp)
            }
        }
    }


    /**
     * A new map is built on every read, so callers such as getSearchParams can add keys without
     * affecting other events. Country and city are "-" when DataStore.curNode is null.
     */
    private val trackingParams: MutableMap<String, Any>
        get() {
            val connectStatus = if (connectState == BaseService.State.Connected) "yes" else "no"
            val connectedCountry = DataStore.curNode?.country ?: "-"
            val connectedCity: String = DataStore.curNode?.city ?: "-"
            return mutableMapOf(
                "connect_status" to connectStatus,
                "connected_country" to connectedCountry,
                "connected_city" to connectedCity,
            )
        }

    /**
     * Adds search_type to the fresh map from trackingParams.
     */
    private fun getSearchParams(searchType: String): MutableMap<String, Any> {
        return trackingParams.apply {
            put("search_type", searchType)
        }
    }

    private fun updateToolbarUrl(url: String?) {
        customToolbar.setUrl(url)
    }

    /**
     * Clearing focus matters here: the TextWatcher in setupUrlInput shows the load/search choices
     * only while the input has focus.
     */
    private fun hideKeyboard(v: EditText) {
        val context = v.context
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        var view = v
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    /**
     * Back uses WebView history when there is any; otherwise it only reveals the home panel, and
     * the WebView keeps its page while hidden.
     */
    private fun bindNavButtons() {
        btnGoBack.setOnClickListener {
            when {
                webView.canGoBack() -> {
                    webView.goBack()
                }
                else -> {
                    mainLayout.visibility = View.VISIBLE
                    webView.visibility = View.GONE
                }
            }
        }
        btnGoForward.setOnClickListener {
            if (webView.canGoForward()) {
                webView.goForward()
                // Forward also shows the WebView, since an earlier Back may have hidden it behind
                // the home panel.
                mainLayout.visibility = View.GONE
                if (webView.visibility != View.VISIBLE) {
                    webView.visibility = View.VISIBLE
                }
            }
        }
        // Order matters: openNewTab must make the new fragment the activity's page before
        // closeOtherFragments. Otherwise the new tab would be removed together with this one.
        btnClear.setOnClickListener {
            openNewTab()
            clearBrowsingData()
            ToastUtils.show(webView.context, 2131887784)
            closeOtherFragments()
        }
        btnToSetting.setOnClickListener { v ->
            startActivity(
                Intent(
                    v.context,
                    BrowserSettingActivity::class.java
                )
            )
        }
    }

    private fun setupUrlInput(view: View) {
        // Only the IME Go action is handled; it submits in auto-detect mode (isLoad null). Other
        // actions return false so the default handling runs.
        etUrlInput.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val input = v.text.toString()
                submitInput(input, etUrlInput)
                llInputTypeRoot.visibility = View.GONE
                true
            } else false
        }
        etUrlInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    // The chooser appears only while the input has focus and the home panel is
                    // showing. The load option needs a dot, so "news" offers only search while
                    // "a.b" offers both.
                    llInputTypeRoot.visibility = (if (etUrlInput.hasFocus() && (mainLayout.visibility == View.VISIBLE)) View.VISIBLE else View.GONE)
                    inputLoad.visibility = (if (s.toString().contains(".")) View.VISIBLE else View.GONE)
                    inputLoad.text = s.toString()
                    inputSearch.text = s.toString()
                } else {
                    llInputTypeRoot.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun setupWebView() {
        // Pinch zoom works with the on-screen zoom controls hidden, and a wide viewport with
        // overview mode fits wide pages to the screen width.
        webView.settings.apply {
            setSupportZoom(true)
            displayZoomControls = false
            builtInZoomControls = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            blockNetworkImage = false
        }
        webView.setInitialScale(1)
        webView.webViewClient = object : WebViewClient() {

            // The pageVisibleEvent skips about: URLs, so the blank home page isn't counted as a
            // page view.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                updateToolbarUrl(url)
                btnGoBack.isEnabled = webView.canGoBack()
                btnGoForward.isEnabled = webView.canGoForward()
                url?.let {
                    if (!url.startsWith("about:")) {
                        reportEvent(Analytics.EventNames.pageVisibleEvent())
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Finishing on about:blank shows the home panel, hides the WebView and expands the
                // app bar without animation. Any other URL hides the home panel here but doesn't
                // itself make the WebView visible.
                mainLayout.visibility = if (url == "about:blank") View.VISIBLE else View.GONE
                if (mainLayout.visibility == View.VISIBLE) {
                    webView.visibility = View.GONE
                    appBarLayout.setExpanded(true, false)
                }
                btnGoBack.isEnabled = webView.canGoBack()
                btnGoForward.isEnabled = webView.canGoForward()
            }

            // Besides logging, this refreshes the toolbar URL and the back/forward buttons as soon
            // as navigation begins, before any content shows.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                updateToolbarUrl(url)
                btnGoBack.isEnabled = webView.canGoBack()
                btnGoForward.isEnabled = webView.canGoForward()
                url?.let {
                    if (!url.startsWith("about:")) {
                        reportEvent(Analytics.EventNames.pageStartedEvent())
                    }
                }
            }

            // Returning true cancels the navigation. That happens for any URL not starting with
            // "http", such as intent: or mailto:, while both http and https load in the WebView.
            override fun shouldOverrideUrlLoading(
                view: WebView, request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                return !url.startsWith("http")
            }

            // The string overload is only called on API levels below 24; newer versions use the
            // WebResourceRequest overload above. Besides the same scheme rule, it switches panels
            // for about:blank.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if(url == "about:blank"){
                    mainLayout.visibility = View.VISIBLE
                    webView.visibility = View.GONE
                }else {
                    mainLayout.visibility = View.GONE
                }
                return !url.startsWith("http")
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Console output is logged only when LogUtil logging is on. Returning true marks each
            // message handled either way.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logDebug(
                        "WebView",
                        consoleMessage.message() + " -- From line " + consoleMessage.lineNumber()
                                + " of " + consoleMessage.sourceId()
                    )
                }
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // WebView reports progress from 0 to 100, and the toolbar gets it unchanged.
                customToolbar.setLoadProgress(newProgress)
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
                tabPreview = icon
            }

            override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                super.onShowCustomView(view, callback)
            }
        }
    }

    /**
     * Example: with [pageModel, tab A, this] in the manager, the count is 3 - 1 + 0 = 2; with
     * [pageModel, tab A] and this not yet added, it is 2 - 1 + 1 = 2. Any other fragment in the
     * manager also counts as a tab.
     */
    fun updateTabCount() {
        (activity as? PrivateBrowserActivity)?.pageModel?.let {
            // The tab manager is not counted; this tab is counted even before it is added
            val s = (if (parentFragmentManager.fragments.contains(it)) -1 else 0) + (if (parentFragmentManager.fragments.contains(this)) 0 else 1)
            tabCountText?.text = (parentFragmentManager.fragments.size + s).toString()
        }
    }

    /**
     * "reload" loads the toolbar's input URL rather than calling WebView.reload. Action strings
     * not listed here are ignored.
     */
    override fun onToolbarAction(code: Int, action: String) {
        when (action) {
            "reload" -> webView.loadUrl(customToolbar.inputUrl)
            "cancel" -> {
                llInputTypeRoot.visibility = View.GONE
                customToolbar.restoreUrl()
                customToolbar.updateUrlInputState(false)
            }

            "stop" -> webView.stopLoading()
            "focus" -> {
                // A code of 1 always shows the home panel. A code of 0 shows it only when the
                // toolbar URL is empty or starts with "about:". Any other code shows the WebView.
                val isHomeUrl = when {
                    code == 1 -> true
                    (code == 0) -> customToolbar.getUrl().startsWithPrefix("about:") || TextUtils.isEmpty(customToolbar.getUrl())
                    else -> false
                }
                mainLayout.visibility = if (isHomeUrl) View.VISIBLE else View.GONE
                webView.visibility = if (mainLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }

    }

    /**
     * Back is handled in order: leave URL editing, then step back in WebView history through the
     * back button's own listener, and otherwise let the activity open its private browser.
     */
    override fun onBackPressed() {
        when {
            customToolbar.hasInputFocus() -> {
                customToolbar.clickCancel()
            }
            webView.canGoBack() -> btnGoBack.callOnClick()
            else -> (activity as? PrivateBrowserActivity)?.openPrivateBrowser()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflated without attaching, because the fragment manager adds the returned view to the
     * container.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            2131558540, container, false)
    }

    /**
     * The WebView is torn down in onDestroy, not in onDestroyView. It is stopped, cleared, paused
     * and destroyed, and only then removed from its parent.
     */
    override fun onDestroy() {
        super.onDestroy()
        webView.stopLoading()
        webView.clearHistory()
        webView.clearCache(true)
        webView.clearView()
        webView.freeMemory()
        webView.onPause()
        webView.destroy()
        webviewParent.removeView(webView)
        vpnTipPopup?.dismiss()
        vpnTipPopup = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Resumes the WebView and redraws the icon from the last state received.
        webView.onResume()
        updateConnectIcon()
    }

    /**
     * Views are bound first, because setupWebView, setupUrlInput, bindNavButtons and initTabButton
     * capture them in listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(2131363958)
        webviewParent = view.findViewById<FrameLayout>(2131363959)
        mainLayout = view.findViewById(2131362524)
        btnGoBack = view.findViewById(2131362001)
        toVpn = view.findViewById(2131363681)
        connectIcon = view.findViewById<ImageView>(2131361999)
        btnGoForward = view.findViewById(2131362002)
        btnClear = view.findViewById(2131361998)
        btnToSetting = view.findViewById(2131362011)
        etUrlInput = view.findViewById(2131362192)
        llInputTypeRoot = view.findViewById<LinearLayout>(2131362499)
        llInputTypeRoot.setOnClickListener {
            customToolbar.clickCancel()
        }
        // The casts depend on the layout: child 0 must be the load option and child 1 the search
        // option.
        inputLoad = llInputTypeRoot.getChildAt(0) as TextView
        inputSearch = llInputTypeRoot.getChildAt(1) as TextView
        inputLoad.setOnClickListener {
            val input = inputLoad.text.toString()
            submitInput(input, etUrlInput,true)
            llInputTypeRoot.visibility = View.GONE
        }
        inputSearch.setOnClickListener {
            val input = inputSearch.text.toString()
            submitInput(input, etUrlInput,false)
            llInputTypeRoot.visibility = View.GONE
        }
        toVpn.setOnClickListener {
            onBackPressed()
        }

        connectIcon?.setOnClickListener {
            (activity as? PrivateBrowserActivity)?.openPrivateBrowser()
        }
        // Runs 500 ms later on connectIcon's queue, so appBarLayout, which is assigned further
        // down, is set by then. The tip is shown only for main && !paySuccess, while not
        // Connected, and when the activity isn't finished.
        connectIcon?.postDelayed({
            if (!paySuccess && main
            ) {
                if (connectState != BaseService.State.Connected) {
                    vpnTipPopup = PopupWindow(
                        LayoutInflater.from(toVpn.context)
                            .inflate(2131558771, null).apply {
                                findViewById<View>(2131362399).setOnClickListener {
                                    vpnTipPopup?.dismiss()
                                    vpnTipPopup = null
                                }
                            }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // A focusable popup with outside touch enabled is dismissed by an outside
                        // tap or by Back.
                        isOutsideTouchable = true
                        isFocusable = true
                    }
                    (activity as? PrivateBrowserActivity).let {
                        if (it != null && !it.isFinished) {
                            // The popup is anchored below connectIcon and shifted up by one
                            // dimension. In right-to-left layouts it is also shifted left by
                            // another.
                            vpnTipPopup?.showAsDropDown(
                                connectIcon,
                                if (appBarLayout.layoutDirection != View.LAYOUT_DIRECTION_LTR)
                                    -webView.context.resources.getDimension(
                                        2131166089
                                    ).toInt()
                                else {
                                    0
                                },
                                -webView.context.resources.getDimension(
                                    2131165469
                                ).toInt()
                            )
                        }
                    }
                }
            }
        }, 500)

        appBarLayout = view.findViewById<AppBarLayout>(2131361941)
        customToolbar = view.findViewById(R.id.toolbar)
        customToolbar.setActionListener(this)
        // customToolbar listens to the app bar's offset itself, as well as receiving this
        // fragment's action callbacks.
        appBarLayout.addOnOffsetChangedListener(customToolbar)
        setupWebView()
        setupUrlInput(view)
        bindNavButtons()
        initTabButton(view)

        // Ids 1 to 8 across the two rows are the keys the click handler in createShortcutRow
        // switches on, and ids 3 and 4 are the ones tinted in dark mode.
        val row1 = createShortcutRow(
            ids = intArrayOf(1, 2, 3, 4),
            labels = arrayOf("Facebook", "Instagram", "Tiktok", "X"),
            icons = intArrayOf(
                2131231623, 2131231624,
                2131231626, 2131231630
            ),
        )

        val row2 = createShortcutRow(
            ids = intArrayOf(5, 6, 7, 8),
            labels = arrayOf("Youtube", "Whatsapp", "Amazon", "Snapchat"),
            icons = intArrayOf(
                2131231631, 2131231629,
                2131231622, 2131231625
            ),
        )
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Inserting at indexes 0 and 1 puts the two rows above whatever mainLayout already holds.
        mainLayout.addView(row1, 0, lp)
        mainLayout.addView(row2, 1, lp)
        // Loading about:blank makes onPageFinished show the home panel, and the tab's history
        // starts from that blank page.
        webView.loadUrl("about:blank")

    }

}
