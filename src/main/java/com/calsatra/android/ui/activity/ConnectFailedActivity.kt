/*
 * Shown after a failed connection and offers back, close, opening the system Wi-Fi settings, and
 * choosing another server. start records an analytics event with the failure reason and launches
 * this screen for result under request code 2. Each of the two reason lines has a phrase turned
 * into a link by applyClickableSpan and LinkSpan. The node list is opened for result under the
 * same code 2, and when it returns OK, its result intent is passed on to whoever started this
 * screen before this screen finishes.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.ui3.BaseActivity

class ConnectFailedActivity : BaseActivity() {
    private lateinit var backTextView: TextView
    private lateinit var changeServerTextView: TextView
    private lateinit var actionTextView: TextView
    private lateinit var iconView: ImageView
    private lateinit var step1TextView: TextView
    private lateinit var step2TextView: TextView
    private lateinit var titleTextView: TextView

    /**
     * Draws the linked phrase in a fixed color with no underline and runs the given action on a
     * tap; it keeps the activity only to read that color from resources.
     */
    class LinkSpan(
        private val onClickAction: () -> Unit,
        private val activity: ConnectFailedActivity
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            onClickAction()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.setUnderlineText(false)
            ds.setColor(activity.getResources().getColor(R.color.color_FF755CE5))
        }
    }

    /**
     * Reads the view's current text, so the placeholders must already be filled in with setText.
     * The span covers the first match only: for the text "Try X now" and the phrase "X", start is
     * 4 and the span covers 4 to 5. If the phrase is missing, the text is set back without a link.
     */
    private fun applyClickableSpan(textViewId: Int, clickableText: String, onClickAction: () -> Unit) {
        val textView = findViewById<TextView>(textViewId)
        val text = textView.getText().toString()
        val spannableString = SpannableString(text)
        val linkSpan = LinkSpan(onClickAction, this@ConnectFailedActivity)
        val linkText = clickableText
        val start = text.indexOf(linkText)
        if (start != -1) {
            spannableString.setSpan(
                linkSpan,
                start,
                start + linkText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.setText(spannableString)
        // Without LinkMovementMethod, taps on the span would not reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Both buttons ignore clicks that ClickThrottle reports as throttled.
     */
    private fun setupClickListeners() {
        backTextView.setOnClickListener({ onBackClick(this@ConnectFailedActivity, it) })
        changeServerTextView.setOnClickListener(
            { onChangeServerClick(
                this@ConnectFailedActivity,
                it
            ) })
    }

    private fun initViews() {
        titleTextView = findViewById<View>(R.id.text_connection_result) as TextView
        iconView = findViewById<View>(R.id.icon_back) as ImageView
        actionTextView = findViewById<View>(R.id.button_open_auto_reconnect) as TextView
        step1TextView = findViewById<View>(R.id.text_reason1) as TextView
        step2TextView = findViewById<View>(R.id.text_reason2) as TextView
        backTextView = findViewById<View>(R.id.button_back) as TextView
        changeServerTextView = findViewById<View>(R.id.button_change_node) as TextView
        findViewById<View>(R.id.h_ic_close).setOnClickListener(
            { closeScreen(this@ConnectFailedActivity, it) })
        // The same string is used both as the format argument and as the phrase to link, so the
        // search in applyClickableSpan finds it.
        val wifiSettingsText = getString(R.string.auto_reconnect2)
        step1TextView.setText(getString(R.string.connection_failed_step1, wifiSettingsText))
        applyClickableSpan(R.id.text_reason1, wifiSettingsText) {
            openWifiSettingsAction(
                this@ConnectFailedActivity
            )
        }
        val changeServerText = getString(R.string.other_open_change_server_reason)
        step2TextView.setText(getString(R.string.connection_failed_step2, changeServerText))
        applyClickableSpan(R.id.text_reason2, changeServerText) {
            openNodesListAction(this@ConnectFailedActivity)
        }
    }

    private fun openNodesList() {
        val intent = Intent(this, ActivityRouter.getNodesListActivityClass())
            .putExtra("refer", "conn_failed")
        // request code 2: a node chosen there is passed back to the caller
        startActivityForResult(intent, 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK; any other result leaves this screen open.
        if (requestCode == 2 && resultCode == -1) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_failed)
        super.forceSetUpInsets()
        initViews()
        setupClickListeners()
    }

    companion object {
        /**
         * The request code matches openNodesList, so a forwarded node choice reaches the caller
         * under code 2.
         */
        fun start(context: Activity, reason: String) {
            Analytics.trackEvent(
                context, Analytics.connectFailedShow(), mapOf("failed_reason" to reason)
            )
            context.startActivityForResult(
                Intent(context, ConnectFailedActivity::class.java),
                2
            )
        }

        private fun onBackClick(activity: ConnectFailedActivity, view: View?) {
            // The view is force-unwrapped, so a null view throws here.
            if (ClickThrottle.isClickThrottled(view!!)) {
                return
            }
            Analytics.trackEvent(activity, Analytics.backClick())
            activity.finish()
        }

        private fun onChangeServerClick(activity: ConnectFailedActivity, view: View?) {
            if (ClickThrottle.isClickThrottled(view!!)) {
                return
            }
            Analytics.trackEvent(activity, Analytics.changeServerClick())
            activity.openNodesList()
        }

        /**
         * Unlike the back button, closing is neither throttled nor tracked.
         */
        private fun closeScreen(activity: ConnectFailedActivity, view: View?) {
            activity.finish()
        }

        private fun openWifiSettingsAction(activity: ConnectFailedActivity) {
            Analytics.trackEvent(activity, Analytics.openWifiSettingsClick())
            // Launched with the standard Wi-Fi settings action, not for result, so this screen
            // stays open underneath.
            activity.startActivity(Intent("android.settings.WIFI_SETTINGS"))
        }

        private fun openNodesListAction(activity: ConnectFailedActivity) {
            Analytics.trackEvent(activity, Analytics.openNodesListClick())
            activity.openNodesList()
        }
    }
}
