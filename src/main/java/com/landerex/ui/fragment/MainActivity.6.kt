package com.landerex.ui.fragment

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.account.VipStatus
import com.calsatra.android.adcenter.AdManager
import com.calsatra.android.adcenter.AdPlacements
import com.calsatra.android.adfree.AdFreeChecker
import com.calsatra.android.adreport.AdReporter
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.common.AdPlacement
import com.calsatra.android.common.BackPressListener
import com.calsatra.android.common.ConnectionState
import com.calsatra.android.common.ViewCallback
import com.calsatra.android.config.ConfigUtils
import com.calsatra.android.config.LogHelper
import com.calsatra.android.databinding.LayoutConnectionBinding
import com.calsatra.android.drawable.DrawableUtils
import com.calsatra.android.home.HomeFragment
import com.calsatra.android.image.ImageLoader
import com.calsatra.android.prefs.PrefsStore
import com.calsatra.android.reward.RewardAdManager
import com.calsatra.android.session.SessionTracker
import com.calsatra.android.startup.StartupFlags
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.task.TaskScheduler
import com.calsatra.android.time.DateUtils
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.vip.VipActivity
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A Fragment despite its name; it updates the connection layout's server card, upgrade card,
 * reward section and ads.
 */
class MainActivity : Fragment(), Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback, BoostListener,
    ViewCallback, BackPressListener, StartupListener {

    /**
     * null when detached or hosted by another activity; calls through it are then skipped.
     */
    private val appMainActivity: com.calsatra.android.ui.activity.AppMainActivity? get() = activity as? com.calsatra.android.ui.activity.AppMainActivity
    private var binding2 : LayoutConnectionBinding? = null
    private var iconView : android.widget.ImageView? = null
    private var serverNameView : android.widget.TextView? = null
    private var resumed = false

    private val retryCount2 = AtomicInteger(0)
    private var pendingAction2 : ConnectAction? = null
    private var pendingRefresh = false
    private var serviceState = BaseService.State.Idle

    private var cardView : View? = null
    private var connectionState = ConnectionState.IDLE
    companion object{
        private const val TAG = "MainActivity"
    }

    private fun onComponentNotFound(intent: Intent) {
        changeState(BaseService.State.Stopped, "Unable to find component:" + intent.component?.toShortString(), true,
            SessionTracker.getSessionId(), "", "")
    }

    private fun updateUpgradeCard() {
        val cardUpgrade = getBinding().cardUpgradeToPremium
        val isVip = AppProvider.isVip()
        // Because && binds tighter than ||, the card shows for non-VIP users, or for VIP users
        // expiring soon when that flag is off, and in both cases only while reward and time-limit
        // modes are both off.
        cardUpgrade.visibility = if ((!isVip || VipStatus.isExpiringSoon() && !AppProvider.isFlagEnabled("true to hide home renew vip button"))
            && !ConfigUtils.isRewardEnabled() && !ConfigUtils.isTimeLimitEnabled()) View.VISIBLE else View.GONE
        // Checked in order: any VIP gets the renew label, a non-VIP with no trial left gets
        // upgrade, and a trial-eligible user gets get_vip when the trial offer is hidden,
        // otherwise try_vip_free.
        getBinding().tvUpgradeToPremium.setText(
            if (AppProvider.isVip()) R.string.renew_you_vip
            else if (!AppProvider.canStartFreeTrial()) R.string.upgrade_to_vip
            else if (ConfigUtils.isFreeTrialHidden()) R.string.get_vip
            else R.string.try_vip_free
        )
    }

    private fun canUseFreeTime(): Boolean {
        return hasFreeTimeLeft()
    }

    private fun requestNotificationPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            val notificationManager = getSafeContext().getSystemService("notification") as NotificationManager
            // Ask again only after three days have passed since the last request
            if (!notificationManager.areNotificationsEnabled()
                && System.currentTimeMillis() > DateUtils.addDays(AppProvider.getNotificationRequestDate(), 3).time) {
                // resumed is read again when the task runs, because the page may have paused
                // during the one-second delay; if so, nothing is requested or recorded.
                TaskScheduler.postDelayed({
                    if (resumed) {
                        if (LogHelper.isEnabled()) {
                            LogHelper.d(TAG, "v33,2023/8/23,onResume,mResumed:$resumed")
                        }
                        // The time is saved before the request, so the three-day gap counts from
                        // the prompt whether or not the user grants it.
                        AppProvider.setNotificationRequestTime(System.currentTimeMillis())
                        // POST_NOTIFICATIONS is a runtime permission only from API 33, which is
                        // why the whole block is gated on that level.
                        ActivityCompat.requestPermissions(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), 4)
                    }
                }, 1000L)
            }
        }
    }

    private fun updateFreeTag() {
        val freeTag = binding2?.ivFreeTag
        if (freeTag != null) {
            val vip = StartupFlags.getSelectedNode()?.vip ?: 0
            freeTag.visibility = if (vip == 0 && ConfigUtils.isFreeTagEnabled()) View.VISIBLE else View.GONE
        }
    }

    private fun loadNativeAd() {
        val adFree = AdFreeChecker.isAdFree(getSafeContext())
        val promotion = AppProvider.getPromotion().value
        // A visible promotion or card takes the place of the native ad
        val hasBanner = (promotion != null && !promotion.isClosed()
                && !TextUtils.isEmpty(AppProvider.getPromotion().value?.getImageUrl()))
                || cardView?.visibility == View.VISIBLE
        if (!adFree && !hasBanner) {
            TaskScheduler.postDelayed({
                // activity is read after the 600 ms delay, since the fragment may have detached by
                // then; a null activity skips the ad.
                val fragmentActivity = activity
                if (fragmentActivity != null) {
                    val adShower = AdManager.getAdShower(AdPlacements.getHomeNative())
                    adShower?.showNative(fragmentActivity, getBinding().flNativeAd) { result ->
                        AdReporter.of(AdPlacements.getHomeNative()).report(result, AdPlacements.getHomeNative())
                    }
                }
            }, 600L)
        } else {
            // Clearing and hiding the container keeps an earlier ad from staying on screen once a
            // banner or ad-free state applies.
            getBinding().flNativeAd.removeAllViews()
            getBinding().flNativeAd.visibility = View.GONE
        }
    }

    private fun refreshVipViews() {
        updateUpgradeCard()
        updateNodeBadgeVisibility()
        refreshServerCard()
        appMainActivity?.refreshVipState()
        getBinding().vipStatusView.setVip(AppProvider.isVip())
    }

    private fun openVipPageIfExpired(): Boolean {
        if (!AppProvider.needsVipCheck()) {
            return false
        }
        if (!AppProvider.isVip()) {
            // Trial eligibility wins, then the stored flag picks vip_expired, else
            // free_trail_expired.
            val source = if (AppProvider.canStartFreeTrial()) "start_free_trial"
            else if (PrefsStore.getInstance().getBoolean("bvpeksvalidigis", false)) "vip_expired"
            else "free_trail_expired"
            startActivity(VipActivity.newIntent(getSafeContext()).putExtra("extra_s_vip_root", source))
            // true tells the caller the VIP page was opened instead of continuing.
            return true
        }
        return false
    }

    /**
     * This and hasFreeTimeLeft are both false when the time limit is off, so one is not the
     * negation of the other.
     */
    private fun isFreeTimeExhausted(): Boolean {
        return ConfigUtils.isTimeLimitEnabled() && MainViewModel.getRemainingTime() <= 0
    }

    private fun maybeShowBoostAd(checkInterval: Boolean = false) {
        if (checkInterval) {
            // Example: with the last boost ad 10 s ago, a resumed page proceeds (10 s is at least
            // 5 s), a paused one returns (10 s is under 60 s).
            val elapsed = System.currentTimeMillis() - StartupFlags.getLastBoostAdTime()
            // Shorter interval while the page is resumed
            val interval = if (resumed) TimeUnit.SECONDS.toMillis(5L) else TimeUnit.SECONDS.toMillis(60L)
            if (elapsed < interval) {
                return
            }
        }
        // The timestamp moves only on throttled calls, so calls without checkInterval neither wait
        // nor reset the throttle.
        if (checkInterval) {
            StartupFlags.setLastBoostAdTime(System.currentTimeMillis())
        }
        if (ConfigUtils.isRewardEnabled()) {
            AdManager.getAdLoader(AdPlacement.AD_R_BOOST_SPEED).load()
        }
    }

    private fun hasFreeTimeLeft(): Boolean {
        return ConfigUtils.isTimeLimitEnabled() && MainViewModel.getRemainingTime() > 0
    }

    private fun switchTab(index: Int?) {
        appMainActivity?.switchTab(index)
    }

    private fun showInterstitialAd() {
        TaskScheduler.postDelayed({
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                val adShower = AdManager.getAdShower(AdPlacements.getHomeInterstitial())
                adShower?.showFullScreen(fragmentActivity) { result ->
                    AdReporter.of(AdPlacements.getHomeInterstitial()).report(result, AdPlacements.getHomeInterstitial())
                }
            }
        }, 700L)
    }

    private fun refreshServerCard() {
        val bean = StartupFlags.getSelectedNode()
        val subtitleView = binding2?.tvServerSubtitle
        val homeFragment = parentFragment as? HomeFragment
        val iconViews = listOf(iconView, homeFragment?.getServerIconView())
        if (bean == null) {
            // With no selected node the card is flat and transparent and shows the default flag
            // and label.
            binding2?.cardServer?.cardElevation = 0.0f
            binding2?.cardServer?.setCardBackgroundColor(resources.getColor(R.color.transparent))
            iconView?.setImageResource(R.drawable.flag_default)
            homeFragment?.getServerIconView()?.setImageResource(R.drawable.icon_change_server_inactive)
            serverNameView?.visibility = View.VISIBLE
            serverNameView?.setText(if (ConfigUtils.isAutoSelectLabel()) R.string.auto_select else R.string.best_server)
            subtitleView?.visibility = View.GONE
            if (serviceState == BaseService.State.Connected) {
                com.github.shadowsocks.a.A()
            }
        } else {
            // An auto-selected node that has not been tried yet is shown as a generic entry
            val showBest = bean.selectBest && bean.hadTryConnect != true && !ConfigUtils.showBestNodeDetails()
            if (showBest) {
                binding2?.cardServer?.cardElevation = 0.0f
                binding2?.cardServer?.setCardBackgroundColor(resources.getColor(R.color.transparent))
            } else {
                // A concrete node gets a raised white card.
                binding2?.cardServer?.cardElevation = 3.0f
                binding2?.cardServer?.setCardBackgroundColor(resources.getColor(R.color.color_main_white))
            }
            subtitleView?.visibility = View.VISIBLE
            if (showBest) {
                iconView?.setImageResource(R.drawable.flag_default)
                homeFragment?.getServerIconView()?.setImageResource(R.drawable.icon_change_server_inactive)
            } else {
                val vip = bean.vip
                // Nodes other than vip 2, and any isBt node, use a bundled drawable named by
                // location, falling back to flag_default.
                if (vip == null || vip != 2 || bean.isBt) {
                    for (view in iconViews) {
                        if (view != null) {
                            val drawable = DrawableUtils.getDrawableByName(getSafeContext(), bean.getLocationDrawName())
                                ?: DrawableUtils.getDrawableByName(getSafeContext(), "flag_default")
                            view.setImageDrawable(drawable)
                        }
                    }
                } else {
                    // vip 2 nodes load bean.icon, using the node's default drawable as both
                    // placeholder and error image.
                    val defaultDrawable = bean.getDefaultDrawable(getSafeContext())
                    for (view in iconViews) {
                        ImageLoader.load(getSafeContext(), bean.icon, defaultDrawable, defaultDrawable, view)
                    }
                }
            }
            serverNameView?.text = if (showBest) {
                getString(if (ConfigUtils.isAutoSelectLabel()) R.string.auto_select else R.string.best_server)
            } else {
                bean.getTitle(getSafeContext())
            }
            subtitleView?.text = bean.getSubTitle(getSafeContext())
            subtitleView?.visibility = if (showBest) View.GONE else View.VISIBLE
        }
        // A null flag counts as hide, so the tag needs the flag to be exactly true.
        val hideFreeTag = StartupFlags.getFreeTagFlag() != true
        val freeTag = binding2?.ivFreeTag
        if (freeTag != null) {
            // A missing node counts as vip 0.
            val vip = bean?.vip ?: 0
            freeTag.visibility =
                if (vip == 0 && ConfigUtils.isFreeTagEnabled() && !hideFreeTag) View.VISIBLE else View.GONE
        }
        // Connect is re-enabled and the VIP row deselected on every refresh, whatever the node.
        binding2?.ivConnect?.isEnabled = true
        binding2?.llVip?.isSelected = false
    }

    private fun preloadResultAd(source: String) {
        AdManager.getAdLoader(AdPlacements.getResultPlacement()).load()
    }

    private fun updateRewardSection() {
        if (ConfigUtils.isRewardEnabled()) {
            getBinding().llRewardEd.visibility = View.VISIBLE
            getBinding().llRewardHint.visibility = View.INVISIBLE
            // Reward mode hides the upgrade card, matching the rule in updateUpgradeCard.
            getBinding().cardUpgradeToPremium.visibility = View.GONE
            if (ConfigUtils.isFreeTimeCountdownEnabled()) {
                getBinding().tvFreeTime.text = formatFreeTime(getNodeSession().getFreeTimeLeft())
            }
            val rewardInfo = MainViewModel.getRewardInfo().value
            getBinding().tvGetFreeTime.text =
                getString(R.string.get_free_time_smins, (rewardInfo?.getRewardSeconds() ?: 0L) / 60)
            // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
            MainViewModel.getRewardInfo().observe(viewLifecycleOwner, getAdPayloadLiveData())
            RewardAdManager.getInstance().getAdLoadedState().observe(viewLifecycleOwner, getRewardAdLiveData())
            getBinding().llGetFreeTime.setOnClickListener { view1 -> onConnectClick2(this, view1) }
        } else {
            getBinding().llRewardEd.visibility = View.GONE
            updateNodeBadgeVisibility()
            updateUpgradeCard()
        }
    }

}
