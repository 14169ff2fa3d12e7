/*
 * Shows the account screen: the account id with a copy button, and a VIP panel whose texts and
 * renew-or-upgrade action follow DataStore2's VIP check. The binding is inflated in onCreateView
 * and wired to click handlers in onViewCreated. The VIP views are refreshed in onResume, so they
 * show the stored state each time the screen comes back to the foreground. Both click handlers
 * first go through ClickThrottle, which can drop repeated taps.
 */
package com.calsatra.android.nodelist

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.databinding.ConnectionPanelBaseBinding
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPayFragment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class AccountInfoFragment : Fragment() {
    private lateinit var binding: ConnectionPanelBaseBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, 2131558542, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        binding.tvAccountId.text = PhoneInfoUser.getAid(context)
        // The copy button goes to onUpgradeClick, which logs the copy-id event and then copies the
        // id.
        binding.btnCopyId.setOnClickListener { v -> onUpgradeClick(v) }
        binding.tvVipAction.setOnClickListener { v -> onRenewClick(v) }
    }

    private fun onUpgradeClick(v: View) {
        if (ClickThrottle.isThrottled(v)) return
        Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.getAccountCopyIdEvent())
        copyUserId()
    }

    private fun copyUserId() {
        // A null context makes the cast to ClipboardManager throw, so this relies on the fragment
        // being attached when the click arrives.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("id", PhoneInfoUser.getAid(context))
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, 2131886149, Toast.LENGTH_SHORT).show()
    }

    private fun onRenewClick(v: View) {
        if (ClickThrottle.isThrottled(v)) return
        // A VIP renews by launching a purchase of the selected SKU details with source
        // account_renew. Anyone else opens the VIP pay screen with extra_s_vip_root set to
        // account_upgrade. Nothing happens if the fragment has no activity.
        activity?.let { hostActivity ->
            if (DataStore2.isVipCheckPassed()) {
                Analytics.logEvent(hostActivity, Analytics.getAccountRenewEvent())
                BillingManager.launchPurchase(hostActivity, SkuDetailsUtil.getInstance().selectedDetails, "account_renew")
            } else {
                Analytics.logEvent(hostActivity, Analytics.getAccountUpgradeEvent())
                val intent = VipPayFragment.createVipIntent(hostActivity).putExtra("extra_s_vip_root", "account_upgrade")
                hostActivity.startActivity(intent)
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun onResume() {
        super.onResume()
        val isVip = DataStore2.isVipCheckPassed()
        // The action is hidden only for a VIP whose selected product is not monthBaseSku. For
        // example, a VIP on monthBaseSku still sees it, and a non-VIP always sees it.
        binding.tvVipAction.visibility = if (isVip && SkuDetailsUtil.getInstance().selectedDetails?.productId != SkuDetailsUtil.monthBaseSku) View.GONE else View.VISIBLE
        binding.tvVipAction.setText(if (isVip) 2131887237 else 2131887699)
        binding.tvVipTitle.setText(if (isVip) 2131887237 else 2131887699)
        binding.tvVipStatus.isSelected = isVip
        binding.tvVipStatus.text = getString(if (isVip) 2131887744 else 2131886817)
        // The expiry line appears only for a VIP with a stored expiry time above zero. A null or 0
        // value hides it.
        binding.tvExpiredOn.visibility = if (isVip && DataStore2.getVipExpiredTime()?.takeIf { it > 0 } != null) View.VISIBLE else View.GONE
        if (binding.tvExpiredOn.visibility == View.VISIBLE) {
            // Date(it) treats the value as milliseconds since the epoch, and the day is printed in
            // the device's default time zone, so the same expiry can show a different date in
            // different zones.
            val expiredDate = DataStore2.getVipExpiredTime()?.let {
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                format.timeZone = TimeZone.getDefault()
                format.format(Date(it))
            }
            binding.tvExpiredOn.text = getString(2131886765, expiredDate)
        }
    }
}
