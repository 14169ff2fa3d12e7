/*
 * Runs a settings screen of switch rows backed by two stores: DataStore holds the auto-connect
 * flags and DataStore2 holds the VIP state. onCreate inflates the layout through data binding,
 * then initViews copies the stored flags into the switches and registers this activity as the
 * click listener for five rows. Every tap therefore reaches onClick, which drops rapid repeats and
 * dispatches on the view id. onResume recomputes which rows show from DataStore2.isVipCheckPassed:
 * the VIP auto-connect row for users who passed the check, the plain auto-connect row for everyone
 * else.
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
import com.calsatra.android.databinding.SettingsBaseBinding
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.vip.VipPayFragment

open class AdvancedFeatureActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate before initViews runs, and every handler reads it, so nothing may touch
     * it earlier.
     */
    private lateinit var binding: SettingsBaseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_advance_feature)
        forceSetUpInsets()
        initViews()
    }

    private fun initViews() {
        setUpActionBar()
        // A null from DataStore.vipAutoConnect is shown as unchecked.
        binding.primarySwitch.isChecked = DataStore.vipAutoConnect ?: false
        binding.thirdSwitch.isChecked = DataStore.autoConnect
        binding.firstRow.setOnClickListener(this)
        binding.fourthRow.setOnClickListener(this)
        binding.fifthRow.setOnClickListener(this)
        binding.thirdRow.setOnClickListener(this)
        binding.secondRow.setOnClickListener(this)
        // Evaluated only here at creation, while the second switch and the row visibilities are
        // recomputed on every onResume.
        binding.firstIcon.visibility = if (DataStore2.isVipCheckPassed) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen comes back to the front, so a VIP state that changed while
        // another screen was shown appears here.
        binding.secondSwitch.isChecked = DataStore2.isVipCheckPassed
        binding.thirdRow.visibility = if (DataStore2.isVipCheckPassed) View.GONE else View.VISIBLE
        binding.firstRow.visibility = if (DataStore2.isVipCheckPassed) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        if (ClickThrottle.isFastClick(v)) {
            return
        }
        when (v.id) {
            binding.secondRow.id -> {
                Analytics.logEvent(DataStore2.applicationInstance,
                    Analytics.EventNames.removeAdsClickEvent())
                openVipPage("remove_ads")
            }

            binding.thirdRow.id -> {
                // The switch is set from the stored value after the write instead of being flipped
                // on its own, so view and store agree. The event then reads the new state, so
                // turning the switch on logs off2on.
                DataStore.autoConnect = !DataStore.autoConnect
                binding.thirdSwitch.isChecked = DataStore.autoConnect
                Analytics.logEvent(DataStore2.applicationInstance,
                    Analytics.EventNames.thirdSwitchEvent(),
                    mapOf("switch" to if (binding.thirdSwitch.isChecked) "off2on" else "on2off"))
                DataStore.notifyAutoConnectChanged()
            }

            binding.fourthRow.id -> {
                Analytics.logEvent(DataStore2.applicationInstance,
                    Analytics.EventNames.filterClickEvent())
                startActivity(Intent(getActivityContext(), ActivityRouter.getFilterActivityClass()))
            }

            binding.firstRow.id -> {
                // A stored null counts as off, so the first tap on an unset value stores true.
                DataStore.vipAutoConnect = !(DataStore.vipAutoConnect ?: false)
                binding.primarySwitch.isChecked = DataStore.vipAutoConnect ?: false
                Analytics.logEvent(DataStore2.applicationInstance,
                    Analytics.EventNames.primarySwitchEvent(),
                    mapOf("switch" to if (binding.primarySwitch.isChecked) "off2on" else "on2off"))
            }
            binding.fifthRow.id ->{
                AdSdkFactory.getAdSdk().requestAppOpenAd(this)
            }
            else -> {
            }
        }
    }

    /**
     * Returns true after launching the VIP page tagged with the source string, or false without
     * navigating when the VIP check has already passed.
     */
    private fun openVipPage(from: String?): Boolean {
        if (!DataStore2.isVipCheckPassed) {
            startActivity(VipPayFragment.createVipIntent(this).putExtra("extra_s_vip_root", from))
            return true
        }
        return false
    }


}
