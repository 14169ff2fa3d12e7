/*
 * Shows and wires a server-slow dialog that offers a purchase and cannot be cancelled.
 * showServerSlowDialog creates the dialog. setupDialog receives its binding and hooks up a close
 * button and a retry-purchase button. While product details are still unknown, setupDialog also
 * requests them and shows a spinning loader that stops on the first details update. A purchase
 * callback that returns a purchase dismisses the dialog if it is still showing.
 */
package com.calsatra.android.delegate

import android.app.Dialog
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.databinding.ConstraintStubBaseBinding
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.utils2.DialogHolder
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ads5.BillingManager
import com.calsatra.android.billing2.BillingManager as Billing
import com.calsatra.android.ads5.ToastUtils
import java.lang.ref.WeakReference

class ServerSlowDialogHelper(
    private val activity: FragmentActivity,
    private val lifecycleOwner: LifecycleOwner
) {

    /**
     * Does nothing unless the binding is a ConstraintStubBaseBinding. DialogHolder holds the
     * fragment only weakly, so the fragment can still be collected once destroyed. Back-press
     * cancel and outside touches are disabled, so the two buttons are the only ways out.
     */
    fun setupDialog(dataBinding: ViewDataBinding?, dialog: Dialog, dialogFragment: DialogFragment) {
        val constraintStubBaseBinding = dataBinding as? ConstraintStubBaseBinding ?: return
        DialogHolder.setDialogRef(WeakReference(dialogFragment))
        dialogFragment.isCancelable = false
        dialog.setCanceledOnTouchOutside(false)

        bindConfirmButton(constraintStubBaseBinding, dialogFragment)
        bindRetryButton(constraintStubBaseBinding, dialogFragment)
        initStatusObserver(constraintStubBaseBinding)
    }

    fun showServerSlowDialog() {
        // A second dialog is not shown while DialogHolder reports one as showing.
        if (DialogHolder.isDialogShowing()) return

        DataStore2.setSlowBannerEndTime(0L)

        NoticeDialogUtil.createDialog(activity, R.layout.constraint_stub_base, false, false)
            ?.show(activity.supportFragmentManager, "dialog_server_slow_pay")

        Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.serverSlowDialogShow())
    }

    private fun bindConfirmButton(
        binding: ConstraintStubBaseBinding,
        dialog: DialogFragment
    ) {
        binding.iconImage.setOnClickListener { view ->
            onConfirmClick(dialog, view)
        }
    }

    private fun bindRetryButton(
        binding: ConstraintStubBaseBinding,
        dialog: DialogFragment
    ) {
        binding.titleText.setOnClickListener { view ->
            onRetryClick(dialog, view)
        }
    }

    private fun onConfirmClick(dialog: DialogFragment?, view: View) {
        if (ClickThrottle.isFastClick(view)) return

        dialog?.dismiss()
        // Closing sets the slow banner end time to -1, where showing the dialog set it to 0.
        DataStore2.setSlowBannerEndTime(-1L)
        Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.serverSlowCloseClick())
    }

    private fun onRetryClick(dialog: DialogFragment, view: View) {
        if (ClickThrottle.isFastClick(view)) return

        Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.serverSlowPayClick())
        retryPurchase(dialog)
    }

    private fun retryPurchase(dialog: DialogFragment) {
        // Without a pending details event there is nothing to buy yet, so a loading toast is shown
        // instead.
        if (!SkuDetailsUtil.hasPendingDetailsEvent()) {
            ToastUtils.showToast(DataStore2.applicationInstance, R.string.loading)
            return
        }
        val vipInfo = SkuDetailsUtil.getInstance().detailsEvents.value
        Billing.launchPurchase(activity, vipInfo, "server_slow_popup", { result, purchase ->
            dismissOnPurchase(dialog, result, purchase)
        })
    }

    private fun dismissOnPurchase(
        dialog: DialogFragment?,
        result: BillingResult,
        purchase: Purchase?
    ) {
        // Results without a purchase leave the dialog open. dialog?.dialog is null once the
        // fragment no longer has a dialog, which also skips dismiss.
        if (purchase == null) return
        if (dialog?.dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }


    private fun initStatusObserver(binding: ConstraintStubBaseBinding) {
        // If details are already loaded, no query and no loader are needed.
        if (SkuDetailsUtil.getInstance().detailsEvents.value != null) return

        BillingManager.getInstance(DataStore2.applicationInstance)
            .queryProductsWithDiscount(activity)
        setupAnimatedView(binding)
    }

    private fun setupAnimatedView(binding: ConstraintStubBaseBinding) {
        // getViewStub returns null once the stub has been inflated, so a second call adds no
        // second loader.
        val stub = binding.stubView.getViewStub() ?: return
        val inflatedView = stub.inflate() ?: return
        inflatedView.visibility = View.VISIBLE

        val image = inflatedView.findViewById<ImageView>(R.id.logo_image)
        inflatedView.findViewById<View>(R.id.loading_bg)
            .setBackgroundResource(R.drawable.bg_loading_vip_loading)
        image.setImageResource(R.drawable.icon_vip_loading)
        val anim = AnimationUtils.loadAnimation(DataStore2.applicationInstance, R.anim.rotate_loading)
        image.startAnimation(anim)

        // Removes itself after the first update of the product details
        val statusObserver = object : Observer<PayDetails?> {
            // Any first value, even null, counts as the update that ends the loading state.
            override fun onChanged(vip: PayDetails?) {
                onVipStatusOnce(this, image, inflatedView, vip)
            }
        }
        SkuDetailsUtil.getInstance().detailsEvents.observe(lifecycleOwner, statusObserver)
    }

    private fun onVipStatusOnce(
        self: Observer<PayDetails?>,
        image: ImageView,
        animView: View,
        vip: PayDetails?
    ) {
        // Besides detaching, this stops the rotation and hides the whole inflated loader; the stub
        // itself stays inflated.
        SkuDetailsUtil.getInstance().detailsEvents.removeObserver(self)
        image.clearAnimation()
        animView.visibility = View.GONE
    }
}
