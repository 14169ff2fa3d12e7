/*
 * Shows the user's account ID with a copy button, their VIP or free status, the VIP expiry date
 * and a renew or upgrade button. onCreateView inflates the data-binding layout, onViewCreated
 * wires the click handlers, and onResume re-reads VIP state on every resume so the labels stay
 * current after a purchase. A renew or upgrade tap from a VIP user records a renewal for the
 * current store's renew SKU. From a free user it opens the pay screen.
 */
package com.calsatra.android.ui.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.account.AccountUtils
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing.BillingRepository
import com.calsatra.android.databinding.FrgAccountPageBinding
import com.calsatra.android.extension.ClickThrottle as ClickDebouncer
import com.calsatra.osvip.ui.NewPayActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class AccountInfoFragment : Fragment() {
    /**
     * Assigned in onCreateView, so setupViews and onResume must run after it, or a lateinit access
     * error is thrown.
     */
    private lateinit var binding: FrgAccountPageBinding

    private fun setupViews() {
        binding.tvAccountId.text = AccountUtils.getAccountId(context)
        binding.btnCopy.setOnClickListener { copyAccountId() }
        binding.tvRenew.setOnClickListener { onRenewClick(it) }
    }

    private fun copyAccountId() {
        val clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                "id",
                AccountUtils.getAccountId(context)
            )
        )
        Toast.makeText(context, R.string.about_aid_copied, Toast.LENGTH_SHORT).show()
    }

    private fun onRenewClick(v: View) {
        // Ignores repeat taps on the same view that ClickDebouncer judges too quick.
        if (ClickDebouncer.isFastClick(v)) return
        // Stops quietly if the fragment is no longer attached to an activity.
        val activity = activity ?: return
        val isVip = AppContext.instance.isVip()
        if (isVip) {
            com.google.firebase.l.c2(
                activity,
                com.google.firebase.l.a_4.E()
            )
            // Passes the renew SKU of the store currently selected by VipStore, plus a source
            // label for this page.
            BillingManager.RenewTracker.trackRenew(activity,BillingRepository.VipStore.current().renewSku(), "account_renew");
        } else {
            com.google.firebase.l.c2(
                activity,
                com.google.firebase.l.a_4.F()
            )
            // The extra tags the pay screen as opened from the account page's upgrade button.
            activity.startActivity(NewPayActivity.intentFor(activity).putExtra(
                "extra_s_vip_root"
                , "account_upgrade"))
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.frg_account_page,container,false)
        return binding.root
    }

    @SuppressLint("SimpleDateFormat")
    override fun onResume() {
        super.onResume()
        val appContext = AppContext.instance
        val vip = appContext.isVip()
        // Free users always see the button, labelled as an upgrade. VIP users lose it when no VIP
        // record is stored or the feature flag is on. For example, vip=true with
        // hasVipRecord()=false gives GONE.
        binding.tvRenew.setVisibility(if (vip && (!BillingRepository.VipStore.hasVipRecord() || appContext.isFeatureEnabled("true to hide account page renew button"))) View.GONE else View.VISIBLE)
        binding.tvRenew.setText(if (vip) R.string.renew else R.string.upgrade_os)
        binding.tvRenewTitle.setText(if (vip) R.string.renew else R.string.upgrade_os)
        binding.tvUserType.setSelected(vip)
        binding.tvUserType.setText(getString(if (vip) R.string.vip_user else R.string.free_user))
        // Expiry is only looked up for VIP users. A null or non-positive time, such as 0, hides
        // the date line.
        val expireTime = if (vip) appContext.vipExpireTime() else null
        binding.tvExpiredOn.setVisibility(if (vip && (expireTime ?: 0L) > 0L) View.VISIBLE else View.GONE)
        // Uses the visibility just set as the test, so formatting only runs when a positive expiry
        // exists.
        if (binding.tvExpiredOn.visibility == View.VISIBLE) {
            binding.tvExpiredOn.setText(
                getString(R.string.expired_on_2023_07_31,
                    appContext.vipExpireTime()?.let {
                        // Formats the millisecond timestamp as yyyy-MM-dd in the device's default
                        // time zone.
                        SimpleDateFormat("yyyy-MM-dd").apply {
                            timeZone = TimeZone.getDefault()
                        }.format(Date(it))
                    }
                )
            )
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
