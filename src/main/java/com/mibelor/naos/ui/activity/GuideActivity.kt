/*
 * Shows the privacy agreement page, where the policy sentence carries two tappable links to
 * CommonWebActivity. Accepting stores the agreement, starts app setup and the new-user task in the
 * background, and moves on to MainActivity. The back key and the back button both open a quit
 * confirmation instead of leaving at once. Both result callbacks use request code 16124, and each
 * ends either with a toast plus finish or with navigateToMain.
 */
package com.mibelor.naos.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galtenor.kxqp.ui.CommonWebActivity
import com.google.firebase.l
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.dialog.DialogBuilder
import com.calsatra.android.dialog.DialogClickListener
import com.calsatra.android.executor.BackgroundExecutor
import com.calsatra.android.loader.StaticLoader
import com.calsatra.android.permission.PermissionCompat
import com.calsatra.android.privacy.PrivacyAgreement
import com.calsatra.android.startup.AppInitializer
import com.calsatra.android.util.LogUtil
import com.calsatra.android.util.ReleaseManager

/**
 * 欢迎页
 */
class GuideActivity : Activity() {
    companion object {
        /**
         * Returns true when WRITE_EXTERNAL_STORAGE is not granted, whatever the local name
         * suggests. If the check throws, for example on a null activity through !!, the stack
         * trace is printed and false is returned, so the permission counts as present.
         */
        fun isStoragePermissionMissing(activity: Activity?): Boolean {
            var hasPermission = false
            try {
                // 是否有写外置存储
                val checkPermission =
                    PermissionCompat.checkPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                Log.d("HelloActivity", "checkPermission: $checkPermission\t")
                hasPermission = checkPermission != PackageManager.PERMISSION_GRANTED
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return hasPermission
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        initPrivateText()
        // The top back button opens the same quit dialog as the system back key.
        findViewById<View>(R.id.iv_back)
            .setOnClickListener { v: View -> onBackButtonClick(v) }

        findViewById<View>(R.id.tv_agree_and_continue)
            .setOnClickListener { v: View -> onAgreeClick(v) }
    }

    /**
     * Clicking opens CommonWebActivity with src 0. super.updateDrawState runs first so the link
     * paint keeps its other settings, and then the underline is turned off and the color set to
     * color_span.
     */
    private fun getPrivacyPolicyLinkSpan(context: Context): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, CommonWebActivity::class.java)
                intent.putExtra("src", 0)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = context.resources.getColor(R.color.color_span)
            }
        }
    }

    /**
     * This span matches the policy span except that it passes src 1.
     */
    private fun getTermsOfServiceLinkSpan(context: Context): ClickableSpan {
        return object : ClickableSpan() {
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
    }

    /**
     * Fills read_our_privacy_policy with both names and links each name where indexOf finds it.
     * For example, a 14-character policy name found at index 10 gets a span from 10 to 24, end
     * exclusive. A name that is not found (-1), or that starts on the last character, stays plain
     * text.
     */
    private fun initPrivateText() {
        val policyName = getString(R.string.privacy_policy_os)
        val serviceName = getString(R.string.tems_of_service)

        val textTv = findViewById<TextView>(R.id.privacy_link_text)
        val sourceText = resources.getString(R.string.read_our_privacy_policy)
        val targetText = String.format(sourceText, policyName, serviceName)
        val ss = SpannableString(targetText)
        val ps = getPrivacyPolicyLinkSpan(this)
        val policyIndex = targetText.indexOf(policyName)
        if (policyIndex >= 0 && policyIndex < targetText.length - 1) {
            ss.setSpan(ps, policyIndex, policyIndex + policyName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        val ts = getTermsOfServiceLinkSpan(this)
        val serviceIndex = targetText.indexOf(serviceName)
        if (serviceIndex >= 0 && serviceIndex < targetText.length - 1) {
            ss.setSpan(
                ts,
                serviceIndex,
                serviceIndex + serviceName.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // The transparent highlight stops a colored block from showing behind a pressed link.
        // LinkMovementMethod sends touches to the ClickableSpans, and without it the links would
        // not respond.
        textTv.highlightColor = resources.getColor(android.R.color.transparent)
        textTv.text = ss
        textTv.movementMethod = LinkMovementMethod.getInstance()
    }

    //拒绝权限
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 16124 is shared with onActivityResult. The first denied entry shows a toast,
        // calls finish and returns.
        if (requestCode == 16124 && grantResults.isNotEmpty()) {
            for (flag in grantResults) {
                if (flag != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.tips2), Toast.LENGTH_SHORT)
                        .show()
                    finish()
                    return
                }
            }
        }
        // navigateToMain runs for every request code after the loop, unless a denial returned.
        navigateToMain()
    }

    /**
     * Code 16124 checks the storage permission again and ignores resultCode. A missing permission
     * shows please1 and finishes the page; otherwise the user goes to MainActivity. Any other code
     * is passed to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("HelloActivity", "onActivityResult: $requestCode\t$resultCode")
        if (requestCode == 16124) {
            val noPermission = isStoragePermissionMissing(this)
            if (noPermission) {
                Toast.makeText(this, getString(R.string.please1), Toast.LENGTH_SHORT).show()
                finish()
            } else {
                navigateToMain()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Finishing here keeps the back key in MainActivity from returning to this page.
     */
    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        Log.v(this.javaClass.simpleName, "onDestroy")
        ReleaseManager.getInstance().release()
        super.onDestroy()
    }

    /**
     * showQuitDialog always returns true, so super.onBackPressed is never reached from here.
     */
    override fun onBackPressed() {
        if (showQuitDialog()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackPage("欢迎页")
    }

    private fun onBackButtonClick(v: View) {
        showQuitDialog()
    }

    /**
     * The { finish() } lambda given to DialogBuilder is what closes the page. Each button passes
     * its own event name to l.e, and the popup event is sent right after showDialog returns,
     * before any button is pressed.
     */
    private fun showQuitDialog(): Boolean {
        DialogBuilder.showDialog(
            this,
            getString(R.string.are_you_sure_to_quit),
            getString(R.string.according_to_the_play_store),
            { finish() },
            getString(R.string.cancel_os),
            getString(R.string.quit),
            true,
            object : DialogClickListener {
                override fun onConfirm() {
                    l.e(this@GuideActivity, "vpn_quit_popup_quit")
                }

                override fun cancel() {
                    l.e(this@GuideActivity, "vpn_quit_popup_cancel")
                }

            }
        )
        l.e(this, "vpn_quit_popup")
        return true
    }

    /**
     * Order matters: the agreement is stored first so that Splash2Activity, which checks
     * hasAgreed, skips this page next time. finish inside navigateToMain does not end this method,
     * so StaticLoader, l.e and the new-user check still run on the main thread afterwards.
     */
    private fun onAgreeClick(v: View) {
        PrivacyAgreement.setAgreed(applicationContext, true)
        BackgroundExecutor.execute { initAppServices(this) }
        navigateToMain()

        StaticLoader.get(application).initStatics()
        LogUtil.d("StaticLoader.initStatics err")
        l.e(v.context, "vpn_agree_policy")

        // 上传新用户
        if (!getSharedPreferences(
                "UPLOADTIME",
                if (Build.VERSION.SDK_INT < 11) Context.MODE_PRIVATE else Context.MODE_MULTI_PROCESS
            ).getBoolean("FIRST_SENT", false)
        ) {
            BackgroundExecutor.execute { logNewUserUpload() }
        }

    }

    /**
     * Runs on a BackgroundExecutor thread and gives AppInitializer the application object taken
     * from the activity.
     */
    private fun initAppServices(activity: GuideActivity) {
        AppInitializer.initialize(activity.application)
    }

    private fun logNewUserUpload() {
        Log.d("HelloActivity", "run: upload new user")
    }
}
