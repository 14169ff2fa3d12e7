/*
 * Shows a connection summary screen bound to ConnectionReportViewModel: it fills in the badge,
 * title and subtitle of the current or last node and sends taps on the upgrade banner to one of
 * two payment screens. Duration and data totals come from the view model's uiState flow. Lifecycle
 * callbacks drive the view model: onStart switches to slow polling, onStop to fast polling, and
 * onResume starts a timer only while the service is Connected, which onPause stops. The report
 * type read from the intent picks the ReportTracker page that is resumed and released.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.base.BaseUtils
import com.calsatra.android.databinding.ItemBinding
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.report.ReportPage as ConnectReportPage
import com.calsatra.android.report.ReportTracker
import com.calsatra.android.nodelist.FeedbackFragment
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils2.ImageLoader
import com.calsatra.android.viewmodel3.ConnectionReportViewModel
import com.calsatra.android.vip.VipPayFragment
import kotlinx.coroutines.launch

class ConnectionReportActivity : BaseActivity() {
    private lateinit var binding: ItemBinding
    private val viewModel by viewModels<ConnectionReportViewModel>()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_connection_report)
        forceSetUpInsets()
        binding.lifecycleOwner = this
        binding.setItem(viewModel)

        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        setUpActionBar()

        // Defaults to the Connected page's ordinal; it is stored on the view model so onResume and
        // onDestroy can map it back to a page.
        val openType = intent.getIntExtra(
            "key_i_report_open_type",
            ConnectReportPage.ConnectReportPageConnected.ordinal
        )
        viewModel.setReportType(openType)
        // Only the View page type shows the tracker's ad when the screen is created.
        if (openType == ConnectReportPage.ConnectReportPageView.ordinal) {
            val adProvider = ReportTracker.forPage(ConnectReportPage.ConnectReportPageView)
            adProvider.show(this, true, false)
        }
        // Both values may be null; then the texts are set to null and the badge uses flag_default.
        val node = DataStore.curNode ?: DataStore.lastNode
        val vipEndTime = node?.vip ?: 0
        // True when vip is 0 or less, including when there is no node; it shows the bottom divider
        // and hides the arrow.
        val compare = vipEndTime < 1
        val isVip = node?.vip == 2
        // The non-null assertion below holds because either condition can be true only when node
        // is non-null.
        if (isVip || node?.isBt == true) {
            val defaultDrawable = node!!.getDefaultDrawable(this)
            ImageLoader.load(this, node.icon, defaultDrawable, defaultDrawable, binding.imageBadge)
        } else {
            // If the location drawable name does not resolve, it falls back to flag_default.
            binding.imageBadge.setImageDrawable(
                BaseUtils.getDrawableByName(this, node?.getLocationDrawName() ?: "flag_default")
                    ?: BaseUtils.getDrawableByName(this, "flag_default")
            )
        }
        binding.textDescription.text = node?.getTitle(this)
        binding.textSubtitle.text = node?.getSubTitle(this)
        binding.textSubtitle.isVisible = true
        binding.dividerBottom.isVisible = compare
        binding.imageArrow.isVisible = !compare
        binding.layoutBody.isVisible = !DataStore2.isVipCheckPassed()
        binding.textTitle.setText(if ((DataStore2.getPremiumGuide() == true)) R.string.dui_premium_title_42 else R.string.after_connection_upsell_title)
        binding.layoutBody.setOnClickListener {
            onUpgradeBannerClick(it)
        }
        // Skips adding the fragment when one is already in the container, so a recreated activity
        // does not add a second FeedbackFragment.
        if (supportFragmentManager.findFragmentById(R.id.fragment_place) == null) supportFragmentManager.beginTransaction().add(R.id.fragment_place, FeedbackFragment())
            .commit()
    }

    private fun onUpgradeBannerClick(it: View) {
        // Throttled taps are dropped entirely, with no event logged.
        if (!ClickThrottle.isFastClick(it)) {
            Analytics.logEvent(getActivityContext(), Analytics.EventNames.unlockSpeedBannerClick())
            // The premium-guide flag that chose the banner title also picks the trial pay activity
            // over the VIP pay intent. Both tag their source as unlock_speed_banner.
            if ((DataStore2.getPremiumGuide() == true)) {
                val intentPay = android.content.Intent(
                    this,
                    ActivityRouter.getTry3DayPayActivityClass()
                )
                intentPay.putExtra("extra_s_vip_root", "unlock_speed_banner")
                intentPay.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                startActivity(intentPay)
            } else {
                startActivity(VipPayFragment.createVipIntent(getActivityContext()).putExtra("extra_s_vip_root", "unlock_speed_banner"))
            }
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // The collect suspends until lifecycleScope is cancelled at destroy, so rendering goes
            // on even while the activity is stopped.
            viewModel.uiState.collect { state ->
                renderState(state)
            }
        }
    }

    private fun renderState(state: ConnectionReportViewModel.UiState) {
        binding.textNote.text = state.duration
        binding.textValue.text = state.dataTotal
    }

    override fun getNavigationBarColorRes(): Int = R.color.main_transparent

    override fun onDestroy() {
        super.onDestroy()
        viewModel.disconnect()
        // getOrNull turns an out-of-range type from the intent into null, which skips the release.
        val page = ConnectReportPage.values().getOrNull(viewModel.getReportType())
        page?.let { ReportTracker.forPage(it).release() }
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPauseHook()
        viewModel.stopTimer()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        // The timer restarts on resume only while connected; otherwise the shown duration stays as
        // the last state left it.
        if (DataStore.state == BaseService.State.Connected) {
            viewModel.startTimer()
        }
        val page = ConnectReportPage.values().getOrNull(viewModel.getReportType())
        page?.let { ReportTracker.forPage(it).resume() }
    }

    override fun onStart() {
        super.onStart()
        viewModel.startSlowPolling()
    }

    override fun onStop() {
        super.onStop()
        viewModel.startFastPolling()
    }
}
