/*
 * Shows the user-agreement screen: a text with two tappable policy links, an accept button, and a
 * dialog shown on back press or from a separate view. onViewCreated wires the text, click
 * listeners, observers and a back handler before asking AgreementViewModel to initialize. Accept
 * events from that view model are collected on the view lifecycle and forwarded to the host
 * Splash2Activity. Ad SDK consent gathering starts once the SDK's loading LiveData reports true.
 * On devices with more than four cores, a background task waits on a shared channel and then
 * clears promotion state.
 */
package com.calsatra.android.agreement

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.calsatra.android.R
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.startup2.AppStartupManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.tasks.Cancelable
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.viewmodel.AgreementViewModel
import com.calsatra.android.viewmodel3.PromotionStateViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AgreementFragment : BaseHiltFragment() {

    private val stateViewModel: PromotionStateViewModel by activityViewModels()
    private val serviceViewModel: PromotionViewModel by activityViewModels()
    private val agreementViewModel by viewModels<AgreementViewModel>()

    companion object {
        // Sent as the "src" extra by openPolicyPage: 0 from the service policy link, 1 from the
        // privacy policy link.
        private const val SGN_POL = 0
        private const val PRI_POL = 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_agreement_v1, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The flag lives in ConnectStateHolder, not the fragment, so a recreated fragment still
        // skips the call; compareAndSet makes the check and the set one atomic step.
        val stopFlag = ConnectStateHolder.stopFlag
        // Start up only once, on the first resume
        if (stopFlag.compareAndSet(false, true)) {
            AppStartupManager.notifyUserFirstFrame()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupAgreementText()
        this.bindClickListeners()
        this.observeViewModel()
        this.observeAgreementState()
        this.registerBackCallback()

        // Runs after observeViewModel has started collecting accept events.
        this.agreementViewModel.initialize()

        // Copied into locals so the coroutine below captures the view models rather than the
        // fragment itself.
        val stateViewModel = this.stateViewModel
        val serviceViewModel = this.serviceViewModel
        // appScope is not tied to this fragment, so the job keeps running after the view is
        // destroyed.
        AppDispatchers.appScope.launch(Dispatchers.IO) {
            val processors = Runtime.getRuntime().availableProcessors()
            // An 8-core device takes this branch and waits; a 4-core device skips the whole block.
            if (processors > 4) {
                ConnectStateHolder.disconnectChannel.await()
                stateViewModel.clearPromotion()
                serviceViewModel.logMessage(msg = "agree")
            }
        }
    }

    private fun observeViewModel() {
        // Collected in the view lifecycle scope, so collection stops with the view; the cast
        // throws if the host activity is not a Splash2Activity.
        this.agreementViewModel.acceptEvents().onEach {
            (requireActivity() as Splash2Activity).onAgreementAccepted()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun setupAgreementText() {
        val servicePolicy = getString(R.string.agreement_service_policy_title)
        val privacyPolicyTitle = getString(R.string.agreement_privacy_policy_title)

        val content = resources.getString(R.string.express_agreement_content_show)
        // Fills the two placeholders in the template with the titles; the same titles are then
        // searched for in the result to place the links.
        val fullText = String.format(content, servicePolicy, privacyPolicyTitle)
        val spannable = SpannableString(fullText)

        val links = listOf(
            servicePolicy to createLinkSpan { openPolicyPage(SGN_POL)  },
            privacyPolicyTitle to createLinkSpan { openPolicyPage(PRI_POL) }
        )

        // Only the first occurrence of each title gets a span.
        links.forEach { (keyword, span) ->
            applyClickableSpan(spannable, fullText, keyword, span)
        }

        requireView().findViewById<TextView>(R.id.view_server_policy_str).apply {
            setText(spannable)
            movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight hides the background flash when a link is pressed.
            highlightColor = resources.getColor(android.R.color.transparent)
        }
    }

    private fun applyClickableSpan(
        span: SpannableString,
        text: String,
        keyword: String,
        clickableSpan: ClickableSpan
    ) {
        // indexOf returns -1 when the title is absent, and that value falls outside the range, so
        // no span is set.
        val start = text.indexOf(keyword)
        // The range stops one short of the last index: for a 20-character text, starts 0 through
        // 18 are accepted. A title at index 5 with length 6 covers characters 5 to 10.
        if (start in 0..<(text.length - 1)) {
            span.setSpan(clickableSpan, start, start + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    private fun createLinkSpan(callback: () -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(view: View) {
                callback()
            }

            /**
             * Called on each draw of the span: it removes the underline and sets the link color.
             */
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_08A4FB)
            }
        }
    }

    private fun openPolicyPage(src: Int) {
        val context = this.requireContext()
        val activityClass = ActivityRouter.getCommonWebActivityClass()
        val intent = Intent(context, activityClass)
        intent.putExtra("src", src)
        this.startActivity(intent)
    }

    private fun bindClickListeners() {
        requireView().findViewById<View>(R.id.view_dialog_show).setOnClickListener {
            showAgreementDialog()
        }
        requireView().findViewById<View>(R.id.view_confirm_version_3).setOnClickListener {
            // Repeated taps that ClickThrottle reports as too fast are dropped, so accept is not
            // sent twice.
            if (ClickThrottle.isFastClick(it)) {
                return@setOnClickListener
            }
            this.agreementViewModel.accept()
        }
    }

    private fun observeAgreementState() {
        val hostActivity = requireActivity()
        // The host activity is registered with the SDK before its LiveData is observed.
        AdSdkFactory.getAdSdk().registerActivity(hostActivity)

        // The observer is bound to viewLifecycleOwner; null and false values do nothing.
        AdSdkFactory.getAdSdk().loadingLiveData
            .observe(viewLifecycleOwner) { agreed ->
                if (agreed == true) {
                    AdSdkFactory.getAdSdk().gatherConsent(hostActivity) {
                        onServiceStarted()
                    }
                }
            }
    }

    private fun onServiceStarted() {
        // 预留回调
    }

    private fun registerBackCallback() {
        // The callback is always enabled, so back shows the dialog instead of leaving; it is
        // removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showAgreementDialog()
                }
            }
        )
    }

    private fun showAgreementDialog() {
        val hostActivity = requireActivity()
        // The lambda finishes the host activity; AgreementDialogCallback only logs confirm or
        // cancel analytics.
        NoticeDialogUtil.createDialog(
            hostActivity,
            getString(R.string.agreement_dialog_title),
            getString(R.string.cnt_str_private_policy),
            { finishActivity(hostActivity) },
            getString(R.string.cancel),
            getString(R.string.agreement_without_use_title),
            isLongMsg = true,
            AgreementDialogCallback(hostActivity),
            false
        )
        // Logged each time the dialog is shown, whether from back press or from the view tap.
        Analytics.logEvent(hostActivity, Analytics.EventNames.agreementDialogShowEvent())
    }

    private fun finishActivity(activity: FragmentActivity) {
        activity.finish()
    }

    /**
     * Implements Cancelable for the dialog: execute logs a confirm event and cancel logs a cancel
     * event, both against the held activity.
     */
    private class AgreementDialogCallback(val hostActivity: FragmentActivity) : Cancelable {

        override fun execute() {
            Analytics.logEvent(hostActivity, Analytics.EventNames.agreementDialogConfirmEvent())
        }

        override fun cancel() {
            Analytics.logEvent(hostActivity, Analytics.EventNames.agreementDialogCancelEvent())
        }
    }

    override fun onDestroy() {
        Log.v(AgreementFragment::class.java.simpleName, "onDestroy")
        super.onDestroy()
    }

}
