/*
 * Shows the privacy agreement screen and leads the user either onward or out. onCreate builds the
 * agreement text, turning two substituted phrases into links to a web page, then wires the buttons
 * and starts the observers before initializing the view model. Tapping agree calls
 * viewModel.accept, and each event from acceptEvents opens the splash activity with
 * key_b_agree_privacy set to true. Back presses and the back view both open an exit dialog whose
 * confirm action finishes the activity.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calsatra.android.R
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.tasks.Cancelable
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.viewmodel.AgreementViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class AgreementActivity : BaseActivity() {

    private val viewModel: AgreementViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agreement_main)
        forceSetUpInsets()

        setupAgreementText()
        setClickListeners()
        observeViewModel()
        observeAgreementState()
        
        // Runs only after the click listeners and both observers are attached.
        viewModel.initialize()

       // Enabled from the start, this callback takes every system back press, so leaving requires
       // confirming the dialog.
       onBackPressedDispatcher.addCallback(this,object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitConfirmDialog()
            }
        })
    }

    /**
     * Sets up the agreement text with clickable spans for privacy policy links
     */
    private fun setupAgreementText() {
        val firstClickableText = getString(R.string.rider_name)
        val secondClickableText = getString(R.string.splash_activity_12)
        // The two link phrases are formatted into the sentence first and then found again by text
        // search in addClickableSpan, so they must appear verbatim in the result.
        val originalText = resources.getString(R.string.already_agree_privacy).format(
            firstClickableText,
            secondClickableText
        )

        val spannableString = SpannableString(originalText)

        // Add clickable spans
        val privacyAgreementSpan = createClickableSpan { openAgreementPage(0) }
        val termsOfServiceSpan = createClickableSpan { openAgreementPage(1) }

        addClickableSpan(spannableString, originalText, firstClickableText, privacyAgreementSpan)
        addClickableSpan(spannableString, originalText, secondClickableText, termsOfServiceSpan)

        findViewById<TextView>(R.id.agreement_text).apply {
            // A transparent highlight hides the selection color that LinkMovementMethod would
            // otherwise show on a tapped link.
            highlightColor = this@AgreementActivity.resources.getColor(android.R.color.transparent)
            text = spannableString
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun addClickableSpan(
        spannableString: SpannableString,
        fullText: String,
        targetText: String,
        clickableSpan: ClickableSpan
    ) {
        // indexOf finds only the first occurrence, so a phrase that also appears earlier in the
        // sentence gets its span at that earlier spot.
        val startIndex = fullText.indexOf(targetText)
        // A match that starts at the last character is skipped: in the text "ab" the target "b" is
        // found at 1, which is not below 2 - 1, so no span is set.
        if (startIndex >= 0 && startIndex < fullText.length - 1) {
            spannableString.setSpan(
                clickableSpan,
                startIndex,
                startIndex + targetText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun createClickableSpan(onClick: () -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the default link paint but drops the underline and recolors the text from
                // agreement_selectable_text_color.
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.agreement_selectable_text_color)
            }
        }
    }

    private fun openAgreementPage(type: Int) {
        startActivity(
            Intent(this@AgreementActivity, ActivityRouter.getCommonWebActivityClass()).apply {
                // The value is 0 for the first phrase and 1 for the second, passed under src.
                putExtra("src", type)
            }
        )
    }

    /**
     * Observes changes in agreement state and proceeds accordingly
     */
    private fun observeAgreementState() {
        AdSdkFactory.getAdSdk().registerActivity(this)
        val mLiveData = AdSdkFactory.getAdSdk().loadingLiveData
        // The observer is tied to this activity's lifecycle. Only a true value triggers
        // gatherConsent, so false or null does nothing, while each true emission asks again.
        mLiveData.observe(this) {
            if (it == true) {
                AdSdkFactory.getAdSdk().gatherConsent(this@AgreementActivity) {

                }
            }
        }
    }

    private fun observeViewModel() {
        // Collected in lifecycleScope, so collection stops when the activity is destroyed. This
        // activity is not finished after it navigates.
        viewModel.acceptEvents().onEach {
            openPrivacyAgreementPage()
        }.launchIn(lifecycleScope)
    }

    private fun openPrivacyAgreementPage() {
        startActivity(
            Intent(this, ActivityRouter.getSplash2ActivityClass()).putExtra("key_b_agree_privacy", true)
        )
    }

    /**
     * The confirm lambda finishes the activity, the Cancelable logs a confirm or cancel event, and
     * a show event is logged right after the dialog is created. Always returns true.
     */
    private fun showExitConfirmDialog(): Boolean {
        val contentTitle: String = getString(R.string.exit_through_cancell3)
        NoticeDialogUtil.createDialog(
            this,
            contentTitle,
            getString(R.string.layout_confirm),
            {
                finish()
            }, getString(R.string.dialog_cancel),
            getString(R.string.yes_btn),
            true,
            object : Cancelable {
                override fun execute() {
                    Analytics.logEvent(this@AgreementActivity, Analytics.EventNames.exitDialogConfirmEvent())
                }

                override fun cancel() {
                    Analytics.logEvent(this@AgreementActivity, Analytics.EventNames.exitDialogCancelEvent())
                }

            },
            false
        )

        Analytics.logEvent(this@AgreementActivity, Analytics.EventNames.exitDialogShowEvent())

        return true
    }

    private fun setClickListeners() {
        findViewById<View>(R.id.back).setOnClickListener { showExitConfirmDialog() }
        findViewById<View>(R.id.widget_agreement_dialog_agree_btn).setOnClickListener {
            // Throttled so that a quick double tap cannot call accept twice.
            if (ClickThrottle.isFastClick(it)) {
                return@setOnClickListener
            }

            viewModel.accept()
        }
    }

    override fun getNavigationBarColorRes(): Int = R.color.activity_bg_color
    override fun getStatusBarColorRes(): Int = R.color.activity_bg_color

    override fun onDestroy() {
        Log.v(this::class.java.simpleName, "onDestroy")
        super.onDestroy()
    }

}
