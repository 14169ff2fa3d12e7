/*
 * Shows an about screen with the app name and version name, and routes taps to the support
 * launcher or to the common web activity. The binding is a lateinit field, so onCreate has to
 * inflate it before initViews touches it. The two web entries open the same activity class and
 * differ only in the integer "src" extra.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.calsatra.android.R
import com.calsatra.android.databinding.FrameCardBinding
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.util.AppVersion
import com.calsatra.android.common.SupportLauncher

open class AboutActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: FrameCardBinding

    private fun initViews() {
        setUpActionBar()
        binding.rootFrame.setOnClickListener(this)
        binding.badgeFrame.setOnClickListener(this)
        binding.actionLayout.setOnClickListener(this)
        binding.primaryText.setText(R.string.app_name)
        binding.secondaryText.text = AppVersion.getVersionName(this)
    }

    private fun openSrcOne() {
        // Opens the shared web activity with "src" set to 1; openSrcZero is the same except that
        // it sends 0.
        val intent = Intent(getActivityContext(), ActivityRouter.instance.getCommonWebActivityClass())
        intent.putExtra("src", 1)
        startActivity(intent)
    }

    private fun openSrcZero() {
        val intent = Intent(getActivityContext(), ActivityRouter.instance.getCommonWebActivityClass())
        intent.putExtra("src", 0)
        startActivity(intent)
    }

    /**
     * The branches match on view ids, and any id without a branch, such as the ids of the frames
     * registered in initViews, is ignored.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btn_feedback -> SupportLauncher.start(this)
            R.id.tv_disclaimer -> openSrcOne()
            R.id.tv_terms -> openSrcZero()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before initViews, because reading the binding before it is assigned
        // throws.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_about_os)
        forceSetUpInsets()
        initViews()
    }
}
