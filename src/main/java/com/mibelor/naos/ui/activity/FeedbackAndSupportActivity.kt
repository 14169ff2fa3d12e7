package com.mibelor.naos.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.calsatra.android.R
import com.calsatra.android.click.ClickUtil
import com.calsatra.android.util.SupportHelper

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
            // The tag chooses the action in onClick: 2 opens the help center, 3 opens my tickets,
            // and 1 finishes.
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
        if (ClickUtil.isFastClick()) {
            return
        }
        val tag = v.tag

        // Views without an Int tag are ignored.
        if (tag is Int) {
            when (tag) {
                1 -> finish()

                2 -> SupportHelper.showHelpCenter(context)

                3 -> SupportHelper.showMyTickets(context)
            }
        }
    }
}
