/*
 * Shows the first-run guide screen, with a sentence linking to the privacy policy and terms of
 * service, and buttons to agree or leave. onCreate formats that sentence and attaches two
 * clickable spans, and each span opens CommonWebActivity with a different "src" extra. Agreeing
 * saves the privacy consent and moves on to Splash2Activity, while both the back arrow and the
 * back key open a quit-confirmation dialog. The result callbacks for request code 16124 check
 * storage permission, then either close the screen with a toast or open the main activity class
 * given by ActivityRouter.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.tasks.Cancelable
import com.calsatra.android.ui3.CommonWebActivity

class GuideActivity : Activity() {
    /**
     * For request code 16124 this checks the storage permission directly and ignores resultCode;
     * any other code goes to the default handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("HelloActivity", "onActivityResult: $requestCode\t$resultCode")
        if (requestCode == 16124) {
            if (isStoragePermissionDenied(this)) {
                Toast.makeText(this, getString(R.string.please1), Toast.LENGTH_SHORT).show()
                finish()
            } else {
                startMainActivity()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 16124) {  //可以在多个requestCode中做选择
            // An empty grantResults array skips the loop and still opens the main activity; a
            // single entry that is not granted shows a toast and closes the screen instead.
            if (grantResults.size > 0) {
                for (i in grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getString(R.string.tips2), Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
                }
            }
            startMainActivity()
        }
    }

    /**
     * Calling finish() after the start removes the guide from the back stack, so pressing back on
     * the main screen does not return here.
     */
    private fun startMainActivity() {
        startActivity(Intent(this@GuideActivity, ActivityRouter.getAppMainActivityClass()))
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        val privacyText = getString(R.string.privacy_policy_os)
        val tosText = getString(R.string.tems_of_service)
        val linkTV = findViewById<TextView>(R.id.privacy_link_text)
        val securityPlaceholder = resources.getString(R.string.read_our_privacy_policy)
        // The format string takes the privacy label and the terms label as its two arguments, and
        // the spans below find them again by searching the formatted result.
        val text = String.format(securityPlaceholder, privacyText, tosText)
        val spanText = SpannableString(text)
        val privacySpan: PrivacyPolicySpan = PrivacyPolicySpan(this)
        var index1 = text.indexOf(privacyText)
        // A span is set only when the label is found and starts before the last character. For a
        // 40-character text, a match at -1 or 39 is skipped. indexOf returns the first match, so
        // an earlier copy of the label would get the link.
        if (index1 >= 0 && index1 < text.length - 1) {
            spanText.setSpan(privacySpan,
                index1,
                index1 + privacyText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val tosSpan: TermsOfServiceSpan = TermsOfServiceSpan(this)
        index1 = text.indexOf(tosText)
        if (index1 >= 0 && index1 < text.length - 1) {
            spanText.setSpan(tosSpan, index1,
                index1 + tosText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // A transparent highlight hides the press color, and LinkMovementMethod is what makes the
        // ClickableSpans respond to taps.
        linkTV.highlightColor = resources.getColor(android.R.color.transparent)
        linkTV.text = spanText
        linkTV.movementMethod = LinkMovementMethod.getInstance()

        val back = findViewById<View>(R.id.iv_back)
        back.setOnClickListener { view -> onBackClick(view) }

        val start = findViewById<View>(R.id.tv_agree_and_continue)
        start.setOnClickListener { view -> onAgreeClick(view) }
    }

    /**
     * 隐私协议 [ClickableSpan]
     * 点击打开 CommonWebActivity
     */
    class PrivacyPolicySpan(
        private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, CommonWebActivity::class.java)
            // The extra value 0 here, against 1 in TermsOfServiceSpan, is the only difference
            // between the two click handlers.
            intent.putExtra("src", 0)
            context.startActivity(intent)
        }

        /**
         * The base class sets the link color first; this then removes the underline and replaces
         * the color with color_span.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = context.resources.getColor(R.color.color_span)
        }
    }

    /**
     * 服务条款 [ClickableSpan]
     * 点击打开 CommonWebActivity
     */
    class TermsOfServiceSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, CommonWebActivity::class.java)
            intent.putExtra("src", 1)
            context.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = context.resources.getColor(R.color.color_span)
        }
    }

    private fun onBackClick(v: View?) {
        showQuitDialog()
    }

    /**
     * Consent is saved on the application context before navigation. The event is logged after
     * finish(), using the clicked view's context.
     */
    private fun onAgreeClick(v: View) {
        PrivacyHelper.setPrivacyAgreed(getApplicationContext(), true)
        startActivity(Intent(this@GuideActivity, Splash2Activity::class.java))
        finish()
        Analytics.logEvent(
            v.getContext(),
            "vpn_agree_policy"
        )
    }

    /**
     * showQuitDialog returns true on every path, so super.onBackPressed is never reached and only
     * the dialog can close the screen.
     */
    override fun onBackPressed() {
        if (showQuitDialog()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * 退出某个页面的确认弹窗
     *
     * @return 始终为 true，表示已处理返回操作
     */
    private fun showQuitDialog(): Boolean {
        // quitAction finishes this activity. The Cancelable only logs a cancel or quit event to
        // Analytics.
        val quitAction = Runnable { finishActivity() }
        val title: String = getString(R.string.are_you_sure_to_quit)
        val message: String = getString(R.string.according_to_the_play_store)
        NoticeDialogUtil.createDialog(
            this@GuideActivity, title, message,
            quitAction,
            getString(R.string.cancel_os),
            getString(R.string.quit),
            true,
            object : Cancelable {
                override fun cancel() {
                    Analytics.logEvent(
                        this@GuideActivity,
                        "vpn_quit_popup_cancel"
                    )
                }

                override fun execute() {
                    Analytics.logEvent(
                        this@GuideActivity,
                        "vpn_quit_popup_quit"
                    )
                }
            }, true)
        // The popup event is logged each time the dialog is requested, after createDialog returns.
        Analytics.logEvent(
            this@GuideActivity,
            "vpn_quit_popup"
        )
        return true
    }

    private fun finishActivity() {
        finish()
    }

    companion object {
        /**
         * checkSelfPermission returns 0 for a granted permission, so any other value counts as
         * denied. A null activity makes the !! throw, the catch absorbs it, and the result stays
         * false.
         */
        fun isStoragePermissionDenied(activity: Activity?): Boolean {
            var denied = false
            try {
                val i = ContextCompat.checkSelfPermission(
                    activity!!,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                Log.d("HelloActivity", "checkPermission: $i\t")
                if (i != 0) {
                    denied = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return denied
        }
    }

    protected override fun onDestroy() {
        Log.v(GuideActivity::class.java.getSimpleName(), "onDestroy")
        super.onDestroy()
    }
}
