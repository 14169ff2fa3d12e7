/*
 * Runs a two-step feedback form in which the user rates the service as bad or good, ticks reasons
 * from the list that matches the rating, and submits. The views' own isSelected flags hold every
 * choice, so the radio rows and the three reason containers are the form's only state. The setup
 * methods in onViewCreated wire the rows, and updateSubmitState recomputes whether submit is
 * enabled after each tap. Submitting hides the form, logs an analytics event with the reasons and
 * node details, and shows either the contact options (bad) or the reasons stub (good).
 */
package com.calsatra.android.nodelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.galtenor.kxqp.util.ZenDeskUtil
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.databinding.FeedbackBinding
import com.calsatra.android.databinding.SummaryBaseBinding
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.store.DataStore2
import com.mibelor.naos.ui.activity.FeedbackAndSupportActivity

class FeedbackFragment : Fragment() {
    private lateinit var binding: FeedbackBinding

    private lateinit var radioContainer: LinearLayout
    private lateinit var checkboxContainer1: LinearLayout
    private lateinit var checkboxContainer2: LinearLayout
    private lateinit var goodReasonsContainer: LinearLayout
    private lateinit var submitButton: TextView

    /**
     * Uses the current node, or the last node when there is none; if both are null the map is
     * returned unchanged, and a missing field is written as "-". It returns the same map so it can
     * be chained inside a logEvent call.
     */
    private fun MutableMap<String, Any>.appendNodeInfo(): MutableMap<String, Any> {
        (DataStore.curNode ?: DataStore.lastNode)?.let { bean ->
            this["country"] = bean.country ?: "-"
            this["city"] = bean.city ?: "-"
            this["IP"] = bean.ip ?: "-"
        }
        return this
    }

    private fun setupContactListeners() {
        // The data binding stub proxy clears viewStub once it has been inflated, so a second call
        // skips inflation.
        binding.summaryStub.viewStub?.inflate()
        (binding.summaryStub.binding as? SummaryBaseBinding)?.apply {
            firstLabel?.setOnClickListener {
                // When isFastClick reports true, nothing is logged and no email or request list is
                // opened.
                if (it.isFastClick()) return@setOnClickListener
                Analytics.logEvent(
                    DataStore2.getApplicationInstance(),
                    Analytics.EventNames.feedbackContactClick(),
                    mutableMapOf<String, Any>(
                        "type" to "Email us"
                    ).appendNodeInfo()
                )
                FeedbackAndSupportActivity.sendFeedbackEmail(it.context)
            }
            thirdLabel?.setOnClickListener {
                if (it.isFastClick()) return@setOnClickListener
                Analytics.logEvent(
                    DataStore2.getApplicationInstance(),
                    Analytics.EventNames.feedbackContactClick(),
                    mutableMapOf<String, Any>(
                        "type" to "Tickets"
                    ).appendNodeInfo()
                )
                ZenDeskUtil.showRequestList(it.context)
            }
        }
    }

    /**
     * Each child must be a LinearLayout that holds tv_summary_label, and labels needs an entry for
     * each child, matched by position.
     */
    private fun bindReasonLabels(container: LinearLayout, labels: Array<Int>) {
        container.children.forEachIndexed { index, view ->
            val linearLayout = view as LinearLayout

            val label = linearLayout.findViewById<TextView>(R.id.tv_summary_label)
            label.setText(labels[index])
            linearLayout.setOnClickListener {
                // The label copies the row's selected flag so both are styled together. Passing
                // false re-checks the submit button without clearing any ticks.
                linearLayout.isSelected = !linearLayout.isSelected
                label.isSelected = linearLayout.isSelected
                updateSubmitState(false)
            }
        }
    }

    private fun setupRadioOptions() {
        radioContainer.children.forEachIndexed { index, view ->
            val linearLayout = view as LinearLayout
            val label = linearLayout.findViewById<TextView>(R.id.tv_summary_label)
            val endIcon = linearLayout.findViewById<ImageView>(R.id.iv_item_end_icon)
            // Only the first two rows get a text and an icon; any further row keeps its layout
            // defaults.
            when (index) {
                0 -> {
                    label.text = getString(R.string.help_rate_bad)
                    endIcon.setImageResource(R.drawable.icon_feedback_summary_bad)
                }

                1 -> {
                    label.text = getString(R.string.helpful_rate_good)
                    endIcon.setImageResource(R.drawable.icon_feedback_summary_good)
                }
            }
            linearLayout.setOnClickListener {
                // Read before the visibilities change below, so it tells whether this row's reason
                // list was already showing.
                val currentReasonVisible = when (index) {
                    0 -> binding.llBadReasons.isVisible
                    1 -> binding.llGoodReasons.isVisible
                    else -> false
                }

                // Clearing every row first makes the rating single-choice.
                radioContainer.children.forEach { it.isSelected = false }
                linearLayout.isSelected = true

                // INVISIBLE keeps the hidden list's space in the layout, and isVisible reports
                // false for it, so updateSubmitState ignores that list.
                binding.llBadReasons.visibility = if (index == 0) View.VISIBLE else View.INVISIBLE
                binding.llGoodReasons.visibility = if (index == 1) View.VISIBLE else View.INVISIBLE
                submitButton.isVisible = true
                // Only clear the reasons when switching to a reason list that was not shown yet
                if (!currentReasonVisible) {
                    // For example, with bad showing and "speed" ticked, tapping good finds the
                    // good list hidden, so every tick is cleared and submit is disabled. Tapping
                    // good again keeps the ticks.
                    updateSubmitState(true)
                }
            }
        }
    }

    private fun setupSubmitListener() {
        submitButton.setOnClickListener {
            // The rating is found by comparing the selected row's text with the string that
            // setupRadioOptions gave row 0. If no row is selected, the comparison fails and the
            // submission counts as good.
            val isBadSelected =
                radioContainer.children.find { it.isSelected }?.findViewById<TextView>(R.id.tv_summary_label)?.text?.toString() ==
                        getString(R.string.help_rate_bad)
            // Reasons are reported as 1-based positions; the second bad-reason list continues after the first
            val selectedItems = if (isBadSelected) {
                checkboxContainer1.children.filter { it.isSelected }.map {
                    checkboxContainer1.indexOfChild(it) + 1
                } + checkboxContainer2.children.filter { it.isSelected }.map {
                    // The offset is the first container's real child count. With three rows there,
                    // ticking "speed" and the second row of the second list gives 1 and 2 + 3 = 5,
                    // which is logged as "1,5".
                    checkboxContainer2.indexOfChild(it) + checkboxContainer1.childCount + 1
                }
            } else {
                goodReasonsContainer.children.filter { it.isSelected }
                    .map { goodReasonsContainer.indexOfChild(it) + 1 }

            }
            // The whole form is hidden before the follow-up view for the chosen rating is shown.
            binding.llFeedbackContainer.isVisible = false
            if (isBadSelected) {
                setupContactListeners()
            } else {
                binding.reasonsStub.viewStub?.inflate()
            }
            Analytics.logEvent(
                DataStore2.getApplicationInstance(),
                Analytics.EventNames.feedbackSubmit(),
                mutableMapOf<String, Any>(
                    "type" to if (isBadSelected) "Bad" else "Good",
                    "reasons" to selectedItems.joinToString(",")
                ).appendNodeInfo()
            )
        }
    }

    /**
     * With reset set, every row in all three containers is cleared, along with its label. Only
     * ticks in a visible list count, so a tick left in a hidden list cannot enable submit.
     */
    private fun updateSubmitState(reset: Boolean) {
        val badVisible = binding.llBadReasons.isVisible
        val goodVisible = binding.llGoodReasons.isVisible

        if (reset) {
            checkboxContainer1.children.forEach {
                it.isSelected = false
                it.findViewById<TextView>(R.id.tv_summary_label).isSelected = false
            }
            checkboxContainer2.children.forEach {
                it.isSelected = false
                it.findViewById<TextView>(R.id.tv_summary_label).isSelected = false
            }
            goodReasonsContainer.children.forEach {
                it.isSelected = false
                it.findViewById<TextView>(R.id.tv_summary_label).isSelected = false
            }
        }

        val isReason1Selected = checkboxContainer1.children.any { it.isSelected }
        val isReason2Selected = checkboxContainer2.children.any { it.isSelected }
        val isReason3Selected = goodReasonsContainer.children.any { it.isSelected }

        val isSubmitEnabled = (badVisible && (isReason1Selected || isReason2Selected)) ||
                (goodVisible && isReason3Selected)
        submitButton.isEnabled = isSubmitEnabled
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_feedback, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lateinit fields must be set before the setup calls below, which read them.
        // goodReasonsContainer is the same view as llGoodReasons, so the list that
        // setupRadioOptions shows is the one labelled here.
        radioContainer = binding.radioContainer
        checkboxContainer1 = binding.checkboxContainer1
        checkboxContainer2 = binding.checkboxContainer2
        goodReasonsContainer = binding.llGoodReasons
        submitButton = binding.btnSubmit

        setupRadioOptions()
        bindReasonLabels(
            checkboxContainer1, arrayOf(
                R.string.feedback_unstable_speed,
                R.string.feedback_unstable_connection,
                R.string.feedback_too_expensive
            )
        )
        bindReasonLabels(
            checkboxContainer2,
            arrayOf(R.string.feedback_bad_customer_service, R.string.purchase_not_working_title)
        )
        bindReasonLabels(
            goodReasonsContainer, arrayOf(
                R.string.seo_plan_best_value_title,
                R.string.how_it_works_security,
                R.string.purchase_not_working_title
            )
        )
        // The submit listener is attached last, after the radio rows and reason labels are wired.
        setupSubmitListener()
    }
}
