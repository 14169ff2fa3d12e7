/*
 * Offers help center and ticket list entries that open ZenDeskUtil screens, plus a static helper
 * that starts a mail compose. Each entry is told apart by an Int view tag set in setupListeners,
 * and onClick drops throttled fast clicks before dispatching on that tag.
 */
package com.mibelor.naos.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.calsatra.android.R
import com.calsatra.android.extension.ClickThrottle
import com.galtenor.kxqp.util.ZenDeskUtil

/**
 * 反馈与支持界面 Activity
 */
class FeedbackAndSupportActivity : BaseClickActivity() {
    private lateinit var context:Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.layout_feedback_and_support)
        setupListeners()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar!!
        ab.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    private fun setupListeners() {
        findViewById<View>(R.id.rl_help_center).apply {
            // onClick dispatches on this tag rather than on the view id, so changing the tag
            // changes the action.
            tag = 2
            setOnClickListener(this@FeedbackAndSupportActivity)
        }
        findViewById<View>(R.id.rl_my_tickets).apply {
            tag = 3
            setOnClickListener(this@FeedbackAndSupportActivity)
        }
    }

    override fun onClick(v: View) {
        //防止快速点击的处理
        if (ClickThrottle.isFastClick(v)) {
            return
        }
        val tag = v.tag

        // Views whose tag is not an Int, or is an Int other than 1 to 3, are ignored.
        if (tag is Int) {
            when (tag) {
                1 -> finish()

                2 -> ZenDeskUtil.showHelpCenter(context)

                3 -> ZenDeskUtil.showRequestList(context)
            }
        }
    }

    companion object {
        /** Opens the user's mail app with a feedback message; the user picks the recipient. */
        fun sendFeedbackEmail(context: Context) {
            // The bare mailto URI limits handlers to mail apps, and NEW_TASK lets a non-activity
            // context start it; with no mail app the exception is only logged.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_and_support))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
