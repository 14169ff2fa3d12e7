/*
 * Shows the settings screen. onCreate inflates the layout and wires each row to this activity as
 * its click listener. onResume re-reads VIP status and the ad SDK's privacy requirement, so rows
 * appear or hide each time the screen returns to the front. onClick dispatches on the clicked view
 * id: it either flips a stored flag in DataStore and mirrors it onto a selected-state icon, or it
 * logs an Analytics event and starts another activity whose class comes from ActivityRouter. VIP
 * status from DataStore2.isVipCheckPassed() gates the VIP switch, the remove-ads row and the
 * data-preferences row.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.R
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.databinding.RelativeListBinding
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.vip.VipPayFragment

class SettingsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate before setupViews runs; because it is lateinit, any access before that
     * throws.
     */
    private lateinit var binding: RelativeListBinding

    private fun setupViews() {
        setUpActionBar()

        binding.layoutAbout.setOnClickListener(this)
        // Only the initial icon state is set here; later changes go through the auto-connect click
        // branch.
        binding.ivAutoConnect.isSelected = DataStore.autoConnect
        binding.layoutVipSwitch.setOnClickListener(this)
        binding.layoutAutoConnect.setOnClickListener(this)
        binding.layoutManageSubscriptions.setOnClickListener(this)
        binding.layoutRemoveAds.setOnClickListener(this)
        binding.layoutCollectLogs.setOnClickListener(this)
        binding.layoutAppearance.setOnClickListener(this)

        // This row shows only when the ad SDK reports that privacy options are required and the
        // user is not VIP. onResume repeats the check because VIP status can change while another
        // screen is on top.
        binding.layoutDataPreferences.visibility =
            if (AdSdkFactory.getAdSdk().isPrivacyOptionsRequired() && !DataStore2.isVipCheckPassed()) View.VISIBLE else View.GONE
        binding.layoutDataPreferences.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // When isFastClick(v) returns true, nothing in the dispatch runs, so a rapid repeat tap on
        // any row is dropped.
        if (!isFastClick(v)) {
            when (v.id) {
                R.id.settings_dark_mode -> {
                    startActivity(Intent(this, ActivityRouter.getAppearanceActivityClass()))
                }
                R.id.settings_general_menu_root -> {
                    // A non-VIP user cannot toggle this switch. They are sent to the VIP purchase
                    // screen with refer "switch_auto_connect", and the stored value stays
                    // unchanged.
                    if (!DataStore2.isVipCheckPassed()) {
                        Analytics.logEvent(
                            DataStore2.getApplicationInstance(),
                            Analytics.EventNames.settingsVipSwitch(),
                            mutableMapOf("switch" to "not_vip")
                        )
                        val intent = VipPayFragment.createVipIntent(this)
                            .putExtra("extra_s_vip_root", "switch_auto_connect")
                        startActivity(intent)
                    } else {
                        // A null from DataStore.vipAutoConnect counts as false, so the first toggle from an
                        // unset value stores true.
                        DataStore.vipAutoConnect = !(DataStore.vipAutoConnect ?: false)
                        binding.ivVipSwitch.isSelected = DataStore.vipAutoConnect ?: false
                        // The logged direction is read from the icon just updated, so a change
                        // from false to true logs "off2on".
                        Analytics.logEvent(
                            DataStore2.getApplicationInstance(),
                            Analytics.EventNames.settingsVipSwitch(),
                            mutableMapOf("switch" to if (binding.ivVipSwitch.isSelected) "off2on" else "on2off")
                        )
                    }
                }
                R.id.settings_general_menu_auto_connect -> {
                    DataStore.autoConnect = !DataStore.autoConnect
                    // The icon is read back from DataStore.autoConnect after DataStore.autoConnect =  rather than
                    // set from the negated value, so it shows what was actually stored.
                    binding.ivAutoConnect.isSelected = DataStore.autoConnect

                    Analytics.logEvent(
                        DataStore2.getApplicationInstance(),
                        Analytics.EventNames.settingsAutoConnectSwitch(),
                        mutableMapOf("switch" to if (binding.ivAutoConnect.isSelected) "off2on" else "on2off")
                    )

                    // DataStore.notifyAutoConnectChanged() runs last, after the new value is stored and logged.
                    DataStore.notifyAutoConnectChanged()
                }

                R.id.settings_general_remove_ads -> {
                    // For a VIP user this branch does nothing, and onResume also hides the row for
                    // VIPs.
                    if (!DataStore2.isVipCheckPassed()) {
                        Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.EventNames.settingsRemoveAds())
                        val intent = VipPayFragment.createVipIntent(this)
                            .putExtra("extra_s_vip_root", "remove_ads")
                        startActivity(intent)
                    }
                }

                R.id.settings_general_menu_about -> {
                    Analytics.logEvent(
                        DataStore2.getApplicationInstance(),
                        Analytics.EventNames.settingsAbout()
                    )
                    startActivity(Intent(this, ActivityRouter.getAboutActivityClass()))
                }
                R.id.settings_general_menu_manage_subscriptions -> {
                    Analytics.logEvent(
                        DataStore2.getApplicationInstance(),
                        Analytics.EventNames.settingsManageSubscriptions()
                    )
                    startActivity(
                        Intent(
                            this,
                            ActivityRouter.getManageSubscriptionActivityClass()
                        )
                    )
                }
                R.id.settings_general_menu_collect_logs -> {
                    Analytics.logEvent(
                        DataStore2.getApplicationInstance(),
                        Analytics.EventNames.settingsCollectLogs()
                    )
                    startActivity(
                        Intent(
                            this,
                            ActivityRouter.getCollectLogsActivityClass()
                        )
                    )
                }
                R.id.settings_general_app_initer -> {
                    AdSdkFactory.getAdSdk().requestAppOpenAd(this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings_os)
        forceSetUpInsets()
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // VIP status is read once and reused for every visibility decision below, so they all
        // agree.
        val isVip = DataStore2.isVipCheckPassed()
        binding.ivVipStatus.isSelected = isVip
        binding.layoutRemoveAds.visibility = if (isVip) View.GONE else View.VISIBLE
        binding.layoutDataPreferences.visibility =
            if (AdSdkFactory.getAdSdk().isPrivacyOptionsRequired() && !isVip) View.VISIBLE else View.GONE
        // A non-VIP never keeps DataStore.vipAutoConnect true. It is reset to false before the switch icon is
        // drawn, so a lapsed VIP sees the switch off.
        if (!isVip) {
            if (DataStore.vipAutoConnect == true) {
                DataStore.vipAutoConnect = false
            }
        }
        // A null value counts as off, the same as in the click handler.
        binding.ivVipSwitch.isSelected = DataStore.vipAutoConnect ?: false
        binding.layoutVipPromotion.visibility = if (!isVip) View.VISIBLE else View.GONE
        // The switch row is always visible; when a non-VIP taps it, onClick routes them to
        // purchase.
        binding.layoutVipSwitch.visibility = View.VISIBLE

        // isDarkModeEnabled() is compared with true, so a null result shows the light-mode label.
        binding.tvAppearance.setText(
            if (DataStore2.isDarkModeEnabled() == true) R.string.settings_dark_mode else R.string.settings_light_mode
        )
    }
}
