package com.landerex.ui.fragment

import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.landerex.bean.AccNodeBean
import com.calsatra.android.AppData
import com.calsatra.android.R
import com.calsatra.android.admanager.AdManager
import com.calsatra.android.admanager.AdUnitIds
import com.calsatra.android.ads.AdLoadListener
import com.calsatra.android.ads.AdPlace
import com.calsatra.android.ads.AdState
import com.calsatra.android.ads.AdStateListener
import com.calsatra.android.config.HighSpeedConfig
import com.calsatra.android.config.TrialConfig
import com.calsatra.android.connect.ConnectReport
import com.calsatra.android.data.HighSpeedTimer
import com.calsatra.android.data.NodeRepository
import com.calsatra.android.date.DateUtils
import com.calsatra.android.l0.y
import com.calsatra.android.listener.HomeListener
import com.calsatra.android.observer.ConnectionObserver
import com.calsatra.android.reward.RewardAd
import com.calsatra.android.store.AppStore
import com.calsatra.android.store.StoreListener
import com.calsatra.android.ui.activity.ActionDialog
import com.calsatra.android.util.MainThread
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

// Part of the MainActivity class: the high-speed mode display, the free-time and
// ad button handling, and the node selection by country.
// Members used here and declared elsewhere in the class:
//   val binding: com.calsatra.android.databinding.FragmentMainBinding
//   val safeContext: Context
//   private fun formatTime(time: Long): String
//   private fun selectBestNode(bean: AccNodeBean, list: List<AccNodeBean>)
//   private fun showUpgradePrompt()
//   private fun clearStartTime()
//   private fun changeState(state: BaseService.State, message: String, flag: Boolean, code: String, detail: String, extra: String)
//   private fun hideHighSpeedViews()
//   private fun clearHighlight()
//   private fun onAdInitialized()
//   private fun hasActiveFreeTime(): Boolean
//   private fun loadAds(force: Boolean), called here with its default argument
//   private fun refreshUi()
//   private fun runScheduledTask()
//   private fun logMessage(message: String)
//   private fun handleAdClick(event)
class MainActivity : Fragment(), Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback, HomeListener, AdLoadListener, AdStateListener,
    StoreListener {

    private var needsRefresh: Boolean = false
    private var guideShown: Boolean = false
    private var pendingAction2: ActionDialog? = null
    private var connectedAction: ActionDialog? = null
    private var guideView: View? = null
    private var resumed: Boolean = false
    private var countDownTimer2: CountDownTimer? = null
    private var adTimerTask: TimerTask? = null
    private var adState: AdState = AdState.IDLE
    private val pendingRequests: AtomicInteger = AtomicInteger(0)
    private val configValue: Int
    private val connectionObserver: ConnectionObserver
    private val connection: ShadowsocksConnection

    companion object

    private fun updateHighSpeedViews() {
        hideConnectButton()
        hideUpgradeCard()
        binding.tvHighSpeedTime.setText(formatTime(HighSpeedTimer.getHighSpeedTime()))
        binding.tvHighSpeedTip.setText(getString(R.string.keep_high_speed_mode))
        binding.tvHighSpeedTip.setSelected(true)
        val timeMillis = System.currentTimeMillis()
        // A missing start time counts as 0, so one day after it is long past and the views stay
        // hidden.
        val endDate = DateUtils.addDays(AppData.getHighSpeedStartTime() ?: 0L, 1)
        // High-speed views are shown only within one day of the recorded start time.
        if (timeMillis < endDate.time) {
            binding.llHighSpeedMode.setVisibility(View.VISIBLE)
            binding.cardHighSpeedButton.setVisibility(View.VISIBLE)
        } else {
            binding.llHighSpeedMode.setVisibility(View.GONE)
            binding.cardHighSpeedButton.setVisibility(View.GONE)
        }
    }

    private fun hideHighlightGuide() {
        // Does nothing unless the guide is showing. Otherwise the tags and mask are cleared
        // together.
        if (binding.hclDi3.getVisibility() == View.VISIBLE) {
            binding.layoutHome.setTag(R.id.tag_highlight, false)
            binding.hclDi3.setVisibility(View.GONE)
            clearHighlight()
            binding.hclDi3.setMaskTopView(false)
            binding.viewGuideTarget.setTag(R.id.tag_highlight, false)
        }
    }

    private fun bindHomeNativeBottomAd() {
        // Renders an ad that is already held. It does not request a new one.
        val nativeAd = AdManager.getNativeAd(AdUnitIds.homeNativeBottom())
        if (nativeAd != null) {
            nativeAd.render(binding.flHomeNativeBottomAd)
        }
    }

    private fun resetHighSpeedButton() {
        hideHighSpeedViews()
        binding.cardHighSpeedButton.setVisibility(View.GONE)
        binding.llHighSpeedMode.setVisibility(View.GONE)
        binding.btnConnect.setBackgroundTintList(
            ColorStateList.valueOf(
                com.calsatra.android.a0.a.d(
                    safeContext,
                    R.color.color_15CEA9
                )
            )
        )
        binding.tvSpeedBaseMode.setVisibility(View.GONE)
    }

    private fun hideConnectButton() {
        binding.btnConnect.setVisibility(View.INVISIBLE)
    }

    private fun showHomeNativeBottomAd() {
        val fragmentActivity = activity
        // Loading needs the host activity, so nothing happens while the fragment is detached.
        if (fragmentActivity != null) {
            val nativeAd = AdManager.getNativeAd(AdUnitIds.homeNativeBottom())
            if (nativeAd != null) {
                nativeAd.load(fragmentActivity, binding.flHomeNativeBottomAd) { event ->
                    handleAdClick(event)
                }
            }
        }
    }

    private fun updateHighSpeedMode() {
        // VIP users and a disabled config both get the plain connect button. The trial tag and
        // timer are only set up otherwise.
        if (AppData.isVip() || !HighSpeedConfig.isEnabled()) {
            resetHighSpeedButton()
        } else {
            binding.tvHighSpeedFreeTryTag.setVisibility(if (TrialConfig.showFreeTryTag()) View.VISIBLE else View.GONE)
            if (HighSpeedConfig.isThreeDayTrial()) {
                // The three-day label replaces the default tag text only when that trial is
                // configured.
                binding.tvHighSpeedFreeTryTag.setText(R.string._3_day_trial)
            }
            if (hasActiveFreeTime()) {
                updateHighSpeedViews()
            } else {
                showUpgradePrompt()
            }
        }
    }

    private fun hideUpgradeCard() {
        binding.cardUpgradeToPremium.setVisibility(View.GONE)
    }

    private fun updateRotationAndProgress(angle: Float) {
        binding.ivPointer.setRotation(angle)
        binding.ivPointerShadow.setRotation(angle)
        // The further the progress, the more the angle is scaled down
        val divisor: Float = if (binding.progressConnect.getProgress() < 30) {
            30.0f
        } else if (binding.progressConnect.getProgress() < 60) {
            binding.progressConnect.getProgress().toFloat() / 1.5f
        } else if (binding.progressConnect.getProgress() < 90) {
            45.0f
        } else if (binding.progressConnect.getProgress() < 95) {
            150.0f
        } else {
            300.0f
        }
        // With progress below 30, an angle of 900 gives 900 / 30 = 30%. From 30 to 59 the divisor
        // is progress / 1.5, so progress 45 divides by 30.
        val newProgress: Int = (angle / divisor).toInt()
        // Progress only moves forward. A smaller angle never lowers the bar.
        if (newProgress > binding.progressConnect.getProgress()) {
            binding.progressConnect.setProgress(newProgress)
            binding.tvProgress.setText(newProgress.toString() + "%")
        }
    }

    private fun selectNodeByCountry(str: String): Boolean {
        // False means nothing was changed: an empty code, no current selection, or the same
        // country already selected.
        if (TextUtils.isEmpty(str) || AppStore.getSelectedNode() == null || AppStore.getSelectedNode()!!.country_abbr == str) {
            return false
        }
        val isVip = AppData.isVip()
        val nodeList = NodeRepository.getNodes()
        if (nodeList != null) {
            val filteredNodes = ArrayList<AccNodeBean>()
            for (node in nodeList) {
                var valid = true
                // Users without VIP may only pick free nodes
                if (!isVip && node!!.vip != 0) {
                    valid = false
                }
                if (valid && node!!.country_abbr == str) {
                    filteredNodes.add(node)
                }
            }
            // Picks a random node among the allowed nodes of that country, then passes the full
            // list along with it.
            if (filteredNodes.isNotEmpty()) {
                selectBestNode(filteredNodes[AppData.randomIndex(filteredNodes.size)], NodeRepository.getNodes()!!)
                return true
            }
            // When no allowed node matches, the selection is cleared and true is still returned.
            // The failure state is posted to the main looper, so it runs after this call returns.
            Handler(Looper.getMainLooper()).post {
                showConnectionFailed()
            }
            AppStore.setSelectedNode(null as AccNodeBean?)
            return true
        }
        return false
    }

    private fun onAdSdkInitialized() {
        // Preloading starts before the first ads are loaded and the UI is refreshed.
        AdManager.preload(AppData.getAdConfig()) { }
        logMessage("ad SDK init success")
        onAdInitialized()
        loadAds()
        refreshUi()
    }

    private fun updateFreeTimeButton(
        isPremium: Boolean,
        adInfo: RewardAd?,
        textView: FrameLayout?,
        textView2: TextView?,
        isBoost: Boolean = false,
        isWifi: Boolean = false
    ) {
        var countdown = 0
        // Starts a 10 second wait before the button can be used
        if (adInfo != null && !isPremium && resumed && AppStore.getRewardCountdownEnd() == 0L) {
            AppStore.setRewardCountdownEnd(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10))
        }
        // Premium users never wait, so any pending end is reset to 0.
        if (isPremium) {
            AppStore.setRewardCountdownEnd(0L)
        }
        // Rounds to the nearest second: 9600 ms left gives (9600 + 500) / 1000 = 10. An end of 0
        // or -1 gives a large negative count, which enables the button below.
        countdown = ((AppStore.getRewardCountdownEnd() - System.currentTimeMillis() + 500) / 1000).toInt()
        // Marks an elapsed wait with -1 so the check above, which only starts a wait when the end
        // is 0, does not start another one.
        if (AppStore.getRewardCountdownEnd() != 0L && countdown < 0) {
            AppStore.setRewardCountdownEnd(-1L)
        }
        if (adInfo == null) {
            textView?.setEnabled(false)
            if (textView != null) {
                val childIterator = y.a(textView).iterator()
                while (childIterator.hasNext()) {
                    childIterator.next().setEnabled(false)
                }
            }
            textView2?.setEnabled(false)
            textView2?.setText(getString(R.string.click_later))
            if (!isBoost) {
                AdManager.getAd(AdPlace.AD_R_BOOST_SPEED).load()
            }
        } else if (isPremium || countdown < 0 || countdown > 10) {
            textView?.setEnabled(true)
            if (textView != null) {
                val childIterator2 = y.a(textView).iterator()
                while (childIterator2.hasNext()) {
                    childIterator2.next().setEnabled(true)
                }
            }
            textView2?.setEnabled(true)
            textView2?.setText(getString(if (isWifi) R.string.s_mins else R.string.get_free_time_smins, adInfo.getDurationSeconds() / 60))
            if (!isPremium && !isBoost) {
                AdManager.getAd(AdPlace.AD_R_BOOST_SPEED).load()
            }
        } else {
            textView?.setEnabled(false)
            if (textView != null) {
                val childIterator3 = y.a(textView).iterator()
                while (childIterator3.hasNext()) {
                    childIterator3.next().setEnabled(false)
                }
            }
            textView2?.setEnabled(false)
            textView2?.setText(getString(R.string.click_later) + " " + countdown + " S")
            // A count of 10 is only seen in the first second of the wait, so the preload runs
            // about once per wait.
            if (countdown == 10 && !isBoost) {
                AdManager.getAd(AdPlace.AD_R_BOOST_SPEED).load()
            }
            // At 0 the wait is done, and the start time is cleared shortly afterwards.
            if (countdown == 0) {
                MainThread.postDelayed({
                    clearStartTime()
                }, 300L)
            }
        }
    }

    private fun showConnectionFailed() {
        val state = BaseService.State.Stopped
        val message = getString(R.string.connection_failed_please_try_again)
        changeState(
            state,
            message,
            true,
            ConnectReport.getFailCode(),
            ConnectReport.getDefaultValue(),
            ConnectReport.getDefaultValue()
        )
    }

    private fun onScheduledTask() {
        runScheduledTask()
    }
}
