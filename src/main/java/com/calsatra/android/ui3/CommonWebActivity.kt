/*
 * Shows the privacy page, the terms page or any given URL in a WebView, chosen by the "src" and
 * "url" extras. After loadPageFromIntent sets currentUrl and the title, configureWebView enables
 * JavaScript, registers the "android" and "jsClazz" bridges and loads the page.
 * ActivityWebViewClient toggles isLoading, so links followed after loading open in a new web
 * screen taken from ActivityRouter. A page can call notifySurveySaved to log a survey event, emit
 * a refresh and close the screen with a result. On the two policy pages, users who have agreed see
 * a button that offers to withdraw consent; on confirmation it clears consent and relaunches the
 * main screen to exit.
 */
package com.calsatra.android.ui3

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventBus
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.PreferenceFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

open class CommonWebActivity : BaseActivity() {
    private var webView: WebView? = null
    private var title = ""
    /**
     * Compared against privacyUrl and termsUrl throughout to choose the title, whether the
     * withdraw button appears and the dialog text.
     */
    private var currentUrl: String? = privacyUrl
    /**
     * Set by ActivityWebViewClient: true from page start until page finish.
     * shouldOverrideUrlLoading redirects navigation to a new screen only while it is false.
     */
    private var isLoading = true

    companion object {
        private val privacyUrl = "https://service.example/privacy"
        private val termsUrl = "https://service.example/terms"

        /**
         * Starts the main screen with an "exit" extra set to true; the context must be non-null or
         * the !! throws.
         */
        fun startMainWithExit(context: Context?) {
            val intent = Intent(context, ActivityRouter.getAppMainActivityClass())
            intent.putExtra("exit", true)
            context!!.startActivity(intent)
        }

        fun getTermsUrl(): String = termsUrl
        fun getPrivacyUrl(): String = privacyUrl
    }

    /**
     * Holds the activity only weakly, so a WebView callback arriving late does not keep it alive;
     * each callback does nothing once the activity has been collected.
     */
    private class ActivityWebViewClient(activityRef: CommonWebActivity) : WebViewClient() {
        private val activityRef: WeakReference<CommonWebActivity> = WeakReference(activityRef)

        // Links followed after the page has finished loading open in a new web screen.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val activity = activityRef.get()
            // While a page is still loading, such as during its first navigation, the WebView
            // handles the URL itself. Afterwards, for example when a link is tapped, a new web
            // screen opens with src -1 so it reads the "url" extra, and returning true stops this
            // WebView from navigating.
            if (activity != null && !activity.isLoading) {
                val intent = Intent(activity, ActivityRouter.getCommonWebActivityClass())
                intent.putExtra("src", -1)
                intent.putExtra("url", url)
                activity.startActivity(intent)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val activity = activityRef.get()
            activity?.isLoading = false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            val activity = activityRef.get()
            activity?.isLoading = true
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    private class AndroidWebViewInterface(commonWebActivity: CommonWebActivity) {
        private val activityRef: WeakReference<CommonWebActivity> = WeakReference(commonWebActivity)

        @JavascriptInterface
        fun notifySurveySaved() {
            // JavaScript bridge methods are called on a WebView background thread, so the
            // analytics and UI work is moved to the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                val application = DataStore2.getApplicationInstance()
                val connectionStatus = Analytics.getConnectionStatus()
                val surveyData = DataStore2.surveyData.value
                Analytics.logEvent(
                    application,
                    connectionStatus,
                    Analytics.buildSurveyEvent(surveyData)
                )
                EventBus.emitRefresh()
                // The two-second delay keeps the page visible briefly before the activity closes
                // with result -1, which is RESULT_OK.
                ThreadUtils.postDelayed({ finishActivityWithResult(this@AndroidWebViewInterface) }, 2000L)
            }
        }

        private fun finishActivityWithResult(webInterface: AndroidWebViewInterface) {
            val activity = webInterface.activityRef.get()
            if (activity != null) {
                activity.setResult(-1)
                activity.finish()
            }
        }
    }

    /**
     * Declared as an inner class so it can read the activity's resources; registered as "jsClazz",
     * it returns the app_name string to scripts.
     */
    inner class ApkNameJsInterface {
        @JavascriptInterface
        fun getApkName(): String = resources.getString(R.string.app_name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_webview)
        forceSetUpInsets()
        setupViews()
    }

    private fun setupViews() {
        setUpActionBar()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        webView = findViewById(R.id.webView)

        toolbar?.setNavigationOnClickListener { v -> navigateBackOrFinish(v) }
        loadPageFromIntent()
        configureWebView()
    }

    private fun navigateBackOrFinish(v: View) {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    private fun loadPageFromIntent() {
        // src 1 shows the terms, and 0 or a missing extra shows the privacy page. Any other value,
        // such as the -1 sent by ActivityWebViewClient, loads the "url" extra with an empty title.
        when (intent.getIntExtra("src", 0)) {
            1 -> {
                title = resources.getString(R.string.t_f_h_terms)
                currentUrl = termsUrl
            }
            0 -> {
                title = resources.getString(R.string.hello_top)
                currentUrl = privacyUrl
            }
            else -> {
                currentUrl = intent.getStringExtra("url")
            }
        }

        if (!TextUtils.isEmpty(title)) {
            supportActionBar?.setTitle(title)
        } else {
            supportActionBar?.setTitle("")
        }

        // The withdraw button appears only on the two policy pages, and only when
        // PrivacyHelper.checkAgreed reports consent: 8 is GONE and 0 is VISIBLE.
        if (privacyUrl == currentUrl || termsUrl == currentUrl) {
            val takeSurveyButton = findViewById<TextView>(R.id.take_survey_button)
            takeSurveyButton.text = getString(R.string.log_out)
            takeSurveyButton.visibility = if (!PrivacyHelper.checkAgreed(this)) 8 else 0
            takeSurveyButton.setOnClickListener{ v -> onSurveyButtonClick(v) }
        }
    }

    private fun onSurveyButtonClick(v: View) {
        showLogoutDialog()
    }

    @TargetApi(11)
    private fun configureWebView() {
        val webViewInstance = webView!!
        val webSettings = webViewInstance.settings

        // JavaScript must be on for the "android" bridge registered here and the "jsClazz" bridge
        // added in addJsClazzInterface.
        webSettings.javaScriptEnabled = true
        webView!!.addJavascriptInterface(AndroidWebViewInterface(this), "android")

        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = true
        // Cached copies are used whenever present, even if stale, and the network is used only
        // when nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.safeBrowsingEnabled = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.blockNetworkImage = false
        webSettings.domStorageEnabled = true

        addJsClazzInterface()
        webView!!.loadUrl(currentUrl!!)
        webView!!.webViewClient = ActivityWebViewClient(this)
        webView!!.webChromeClient = object : WebChromeClient() {
            // Page titles replace the action bar title only for arbitrary URLs; the policy pages
            // keep the string-resource titles set in loadPageFromIntent.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (currentUrl != null && title != null &&
                    currentUrl != privacyUrl && currentUrl != termsUrl) {
                    supportActionBar?.setTitle(title)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 4 is the back key. It steps back in the WebView history when possible and otherwise
        // closes the screen, consuming the event either way.
        if (keyCode == 4) {
            if (webView != null && webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        intent.getIntExtra("src", 0)
    }

    private fun addJsClazzInterface() {
        webView!!.addJavascriptInterface(ApkNameJsInterface(), "jsClazz")
    }

    fun showLogoutDialog() {
        var tipsMsg = getString(R.string.hello_layer_bottom_tips)
        var appName = getString(R.string.app_name)
        if (TextUtils.isEmpty(appName)) {
            appName = resources.getString(R.string.app_name)
        }
        // hello_layer_bottom_tips is filled with the page name and the app name as its two format
        // arguments. On any other page the template is shown unformatted.
        if (privacyUrl == currentUrl) {
            tipsMsg = String.format(tipsMsg, resources.getString(R.string.hello_top), appName)
        } else if (termsUrl == currentUrl) {
            tipsMsg = String.format(tipsMsg, resources.getString(R.string.t_f_h_terms), appName)
        }

        val title = getString(R.string.accept)
        val negativeText = getString(R.string.log_out)

        NoticeDialogUtil.createDialog(
            this,
            title,
            tipsMsg,
            Runnable { this@CommonWebActivity.logout(this) },
            getString(R.string.tv_reset),
            negativeText,
            true,
            null,
            true
        )
    }

    /**
     * Clears the stored service-protocol flag and the privacy agreement, closes every page through
     * finishAllPage, then relaunches the main screen with "exit". Any exception is printed and
     * reported with a failure toast, and steps that already ran stay applied.
     */
    private fun logout(activity: CommonWebActivity) {
        try {
            KeyValueStore.getInstance(activity, PreferenceFile.HELLO.getFileName()).putBoolean("KEY_SERVICE_PROTOCOL", false, true)
            PrivacyHelper.setPrivacyAgreed(activity.applicationContext, false)
            activity.finishAllPage()
            LogUtil.log("CommonWebViewActivity", "LoginOut")
            startMainWithExit(activity.getActivityContext())
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast(activity.getActivityContext(), activity.getString(R.string.failed))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // JavaScript is turned off, the cache cleared and the view detached from its parent before
        // destroy. webView is then nulled so later back-key handling finds no view.
        webView?.let {
            it.settings?.javaScriptEnabled = false
            it.clearCache(true)
            it.webChromeClient = null
            it.visibility = View.GONE
            it.removeAllViews()
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
            webView = null
        }
    }
}
