/*
 * Shows the app name and version, and routes taps to the privacy policy, service agreement, update
 * check or a hidden debug entry. onCreate must call findViews before initData, because initData
 * writes to lateinit text views that findViews assigns. The policy and agreement taps both set the
 * privacy-shown flag before opening CommonWebActivity, and the two are told apart only by the src
 * extra.
 */
package com.mibelor.naos.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.calsatra.android.ui3.BaseActivity
import com.galtenor.kxqp.ui.CommonWebActivity
import com.calsatra.android.R
import com.calsatra.android.debug.DebugEntry
import com.calsatra.android.info.AppInfoUtil
import com.calsatra.android.prefs.PrefStore
import com.calsatra.android.util.UpdateHelper

class AboutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Time stamps of the last five portrait taps, oldest first; entries stay zero until five taps
     * have landed.
     */
    private val clickTimes = LongArray(5)

    lateinit var iv_portrait: ImageView
    lateinit var tv_app_name: TextView
    lateinit var tv_app_version: TextView
    lateinit var layout_privacy: View
    lateinit var layout_service_agreement: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_os)
        findViews()
        initData()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar!!
        ab.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Falls back to finish when the default up handling does not act, and always reports the event
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    private fun findViews() {
        iv_portrait = findViewById(R.id.iv_portrait)
        tv_app_name = findViewById(R.id.tv_app_name)
        tv_app_version = findViewById(R.id.tv_app_version)
        layout_privacy = findViewById(R.id.layout_privacy)
        findViewById<View>(R.id.fl_check_update).setOnClickListener(this)
        layout_service_agreement = findViewById(R.id.layout_service_agreement)
        layout_privacy.setOnClickListener(this)
        layout_service_agreement.setOnClickListener(this)
        iv_portrait.setOnClickListener {
            // five taps within one second open the debug entry
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
            clickTimes[clickTimes.size - 1] = System.currentTimeMillis()
            // Compares now with the oldest of the five stamps; taps at 0, 200, 400, 600 and 800 ms
            // give 800 < 1000 and enter debug, and a sixth quick tap enters again because the
            // window slides.
            if (System.currentTimeMillis() - clickTimes[0] < 1000L) {
                DebugEntry.enter(this)
            }
        }
    }

    private fun initData() {
        tv_app_name.setText(R.string.app_name)
        tv_app_version.text = AppInfoUtil.getVersionName(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.layout_privacy -> showPrivacyPolicy()
            R.id.layout_service_agreement -> showServiceAgreement()
            R.id.fl_check_update -> {
                UpdateHelper.checkUpdate(this)
            }
        }
    }

    private fun showServiceAgreement() {
        PrefStore.getInstance(mContext, "SP_USER_PRIVACY_SHOWN")
            .putBoolean("KEY_USER_PRIVACY_SHOWN", true)
        startActivity(Intent(mContext, CommonWebActivity::class.java).apply {
            putExtra("src", 1)
        })
    }

    private fun showPrivacyPolicy() {
        PrefStore.getInstance(mContext, "SP_USER_PRIVACY_SHOWN")
            .putBoolean("KEY_USER_PRIVACY_SHOWN", true)
        startActivity(Intent(mContext, CommonWebActivity::class.java).apply {
            putExtra("src", 0)
        })
    }
}
