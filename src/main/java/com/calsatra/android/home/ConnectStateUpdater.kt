/*
 * Keeps the connect screen in step with VIP status and connection state, and may stop the service
 * through Core.stopService(). onConnectStateChanged and updateFreeTrialState read
 * DataStore2.isVipCheckPassed and push it into the selected flags, the free trial button and the
 * status label. Node info, the speed row and the connect UI are refreshed through callbacks the
 * caller passes in. The class keeps no state of its own beyond the views and repository given to
 * its constructor.
 */
package com.calsatra.android.home

import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.util.DialogUtil
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.R
import com.calsatra.android.countdown.StateView
import com.calsatra.android.databinding.ConnectActivityBaseBinding
import com.calsatra.android.databinding.LayoutNodeBannerBinding
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.utils2.VipExpiredManager

/**
 * 连接状态 UI 更新器
 *
 * 集中管理连接过程中的 UI 状态更新逻辑。
 */
class ConnectStateUpdater(
    private val binding: ConnectActivityBaseBinding,
    private val countryStub: LayoutNodeBannerBinding?,
    private val tvStatus: TextView,
    private val mConnectViewBase: StateView?,
    private val containerActivity: AppMainActivity?,
    private val dailyUsageRepository: DailyUsageRepository,
) {

    /**
     * 处理连接状态变化
     */
    fun onConnectStateChanged(
        state: BaseService.State,
        setNodeInfo: () -> Unit,
        updateLlSpeed: () -> Unit,
    ) {
        // isVip is read once and used for the selection flags and the stop check, while the later
        // steps read DataStore2.isVipCheckPassed again.
        val isVip = DataStore2.isVipCheckPassed
        tvStatus.isSelected = isVip
        countryStub?.root?.isSelected = isVip
        countryStub?.ivNodeFlag?.isSelected = isVip
        mConnectViewBase?.setVip(isVip)

        // A connected non-VIP session on a node with vip > 0 triggers Core.stopService(). Missing node info
        // counts as vip 0.
        if (!isVip && state === BaseService.State.Connected
            && (DataStore.curNode?.vip ?: 0) > 0
        ) {
            Core.stopService()
        }

        binding.btnFreeTrial.visibility = if (DataStore2.isVipCheckPassed) View.GONE else View.VISIBLE

        if (DataStore2.isVipCheckPassed) {
            val dailyConfig = dailyUsageRepository.configFlow.value
            // limit_time is in seconds, and the default of 600 gives 10 minutes. The second
            // comparison also catches a label rendered with the default of "10".
            val minutes = (dailyConfig?.limit_time ?: 600) / 60
            // The countdown label is swapped for the expired label only for a VIP user. For
            // example, limit_time 1800 gives 30, so a label built with "30" or "10" is replaced
            // and any other text is kept.
            if (tvStatus.text == binding.root.context.getString(R.string.label_daily_usage_countdown, minutes.toString())
                || tvStatus.text == binding.root.context.getString(R.string.label_daily_usage_countdown, "10")
            ) {
                tvStatus.text = tvStatus.resources.getString(R.string.label_daily_usage_expired)
            }
        }

        // The caller's callbacks run after the VIP-driven view changes, and
        // DataStore.notifyDataChanged() runs after both of them.
        setNodeInfo()

        updateLlSpeed()

        DataStore.notifyDataChanged()
        if (DataStore2.isVipCheckPassed) {
            DialogUtil.dismissDialog(VipExpiredManager.dialogRef.get())
        }
    }

    /**
     * 刷新连接界面
     */
    fun onConnecting(setNodeInfo: () -> Unit, updateConnectStateUI: () -> Unit, survey: View?) {
        updateFreeTrialState()
        updateConnectStateUI()
        setNodeInfo()
        // A null survey view skips the check. A visible survey is hidden only for a VIP user, and
        // it is never shown here.
        if (survey != null) {
            if (survey.visibility == View.VISIBLE && DataStore2.isVipCheckPassed) {
                survey.visibility = View.GONE
            }
        }
    }

    /**
     * 按 VIP 状态刷新免费试用按钮和节点图标
     */
    fun updateFreeTrialState() {
        val isVip = DataStore2.isVipCheckPassed
        binding.btnFreeTrial.visibility = if (isVip) View.GONE else View.VISIBLE
        countryStub?.ivNodeFlag?.isSelected = isVip
        // Only a getPremiumGuide() of true picks label_step1_status_1, while false or null picks
        // label_step1_status_2.
        binding.btnFreeTrial.setText(if ((DataStore2.getPremiumGuide() == true)) R.string.label_step1_status_1 else R.string.label_step1_status_2)
        containerActivity?.refreshDrawerOnIdle()
    }
}
