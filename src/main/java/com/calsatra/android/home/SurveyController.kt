/*
 * Shows a survey entry on the home screen for non-VIP users and reacts when the survey result
 * comes back. observeSurvey attaches three observers to the view lifecycle. Survey data inflates
 * the vb_survey stub once and opens the survey web page on click. The view model's updateResult
 * hides the entry, marks the survey dealt and may show a short notice. Refresh events request the
 * local VIP. surveyView is shared between these paths and stays null until the stub is inflated
 * and iv_survey is found.
 */
package com.calsatra.android.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.databinding.ItemBaseBinding
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.model.SurveyData
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventBus
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.viewmodel.MainViewModel
import kotlinx.coroutines.launch

/**
 * 问卷调查控制器
 *
 * 负责问卷调查的显示/隐藏和提交逻辑。
 */
class SurveyController(
    private val fragment: Fragment,
    private val viewModel: MainViewModel,
    private val getRootView: () -> View,
) {
    private var surveyView: View? = null

    /**
     * 使用安全的 Context：优先 Fragment context，被销毁时 fallback 到 ApplicationInstance
     */
    private fun resolveContext(): Context = fragment.context ?: DataStore2.applicationInstance

    /**
     * 监听问卷调查数据变化，显示问卷按钮
     */
    fun observeSurvey(viewLifecycleOwner: LifecycleOwner) {
        observeSurveyData(viewLifecycleOwner)
        observeSurveyVisibility(viewLifecycleOwner)
        // The survey page's saved signal (CommonWebActivity emitRefresh) asks the server for the free VIP days.
        viewLifecycleOwner.lifecycleScope.launch { EventBus.refreshEvents.collect { viewModel.requestLocalVip() } }
    }

    /**
     * 获取当前问卷调查视图
     */
    fun getSurveyView(): View? = surveyView

    private fun observeSurveyData(viewLifecycleOwner: LifecycleOwner) {
        DataStore2.surveyData.observe(viewLifecycleOwner) { it?.runNotice(this) }
    }

    private fun SurveyData.runNotice(controller: SurveyController) {
        val ds = DataStore2
        if (ds.isVipCheckPassed) return

        // The entry is shown only while the survey is not dealt and has a link, and only before
        // the cutoff that CommonUtil.getStartOfDay computes from the fetch time stored under qid
        // and from rewardDay.
        val show = !dealt
                && !link.isNullOrEmpty()
                && System.currentTimeMillis() < CommonUtil.getStartOfDay(
            ds.getSurveyFetchTime(qid.toString()),
            rewardDay
        ).time
        if (!show) return

        val viewStub: ViewStub? = controller.getRootView().findViewById(R.id.vb_survey)
        // Once inflated, the ViewStub is gone from the tree (not found, or without a parent), so this
        // block, including the show event, runs
        // at most once per root view. Later emissions do nothing.
        if (viewStub?.parent != null) {
            Analytics.logEvent(
                controller.resolveContext(),
                Analytics.show_event,
                Analytics.surveyEventParams(this)
            )

            val surveyBinding = viewStub.inflate() as View
            controller.surveyView = surveyBinding.findViewById(R.id.iv_survey)
            // Survey visibility is recorded in DataStore2 only when the inflated layout contains
            // iv_survey. Otherwise the method returns at the null check below with nothing shown.
            if (controller.surveyView != null) {
                ds.setSurveyVisible(true)
                controller.surveyView!!.visibility = View.VISIBLE
            }

            val url = link
            val surveyView = controller.surveyView ?: return
            surveyView.findViewById<TextView?>(R.id.tv_survey_time)?.run {
                text = controller.fragment.getString(R.string.label_survey_tip, rewardDay)
            }

            // Clicks for which isFastClick() is true are dropped before any logging or launch.
            surveyView.setOnClickListener { v ->
                if (v.isFastClick()) return@setOnClickListener

                Analytics.logEvent(
                    controller.resolveContext(),
                    Analytics.click_event,
                    Analytics.surveyEventParams(this)
                )

                // Trailing slashes are stripped from the link before the query is appended. The
                // value 4 is used both as the request_code extra and as the request code.
                controller.fragment.startActivityForResult(
                    Intent(
                        controller.resolveContext(),
                        ActivityRouter.getCommonWebActivityClass()
                    )
                        .putExtra(
                            "url",
                            "${url?.trimEnd('/')}?aid=${
                                PhoneInfoUser.getAid(
                                    DataStore2.applicationInstance
                                )
                            }&country=${ds.getCountry()}&qid=${qid}&chid=2010022&subchid=1"
                        ).putExtra("src", 101)
                        .putExtra("request_code", 4), 4
                )

                // The dismiss event is logged as soon as the web page is launched, not when it
                // closes.
                Analytics.logEvent(
                    controller.resolveContext(),
                    Analytics.dismiss_event,
                    Analytics.surveyEventParams(this)
                )
            }
        }
    }

    private fun observeSurveyVisibility(viewLifecycleOwner: LifecycleOwner) {
        viewModel.updateResult.observe(viewLifecycleOwner) { it?.runNotice2(this) }
    }

    private fun Boolean.runNotice2(controller: SurveyController) {
        // A null surveyView means the entry was never inflated, so only the survey data is
        // updated.
        if (controller.surveyView != null) {
            DataStore2.setSurveyVisible(false)
            controller.surveyView!!.visibility = View.GONE
        }
        val current = DataStore2.surveyData.value
        // Marking the current data dealt makes runNotice return early on any later emission of the
        // same object.
        current?.dealt = true

        if (this) {
            showSurveyDialog()
        }
        // Resetting to null stops the result from being handled again when LiveData redelivers its
        // last value, since the observer skips null.
        controller.viewModel.updateResult.value = null
    }

    private fun showSurveyDialog() {
        val result = fragment.activity?.run { NoticeDialogUtil.createBindingDialog(this, R.layout.item_base) }
        val itemBinding = result?.second as? ItemBaseBinding
        val dialog = result?.first
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        val func: (Dialog?) -> Unit = { it?.cancel() }
        // The dialog is cancelled 2000 ms after it is created. With no activity, the posted call
        // receives null and does nothing.
        ThreadUtils.postDelayed({ func(dialog)}, 2000)
        itemBinding?.label?.run {
            // The label is formatted with 0 when surveyData holds no value.
            text = fragment.getString(R.string.plank_hourly_elapsed, DataStore2.surveyData.value?.rewardDay ?: 0)
        }
    }
}
