/*
 * Connects automatically when the main screen starts or returns, and refreshes daily usage when a
 * countdown ends. start2 starts the countdown, stores handleAutoConnect as a one-shot
 * pendingAction and consumes any pre-select flag. runPendingAction runs and clears that action,
 * then checks the pre-select flag again. Both paths read and clear flags in DataStore, then post a
 * delayed check that calls toggle only when DataStore.state.canStop is false.
 */
package com.calsatra.android.home

import android.app.Application
import android.os.CountDownTimer
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.agreement.PickSource
import com.calsatra.android.store.DataStore2

class AutoConnectManager(
    private val isConnected: () -> Boolean,
    private val application: Application,
    private val isResumed: () -> Boolean,
    private val toggle: (PickSource) -> Unit,
    private val dailyUsageRepository: DailyUsageRepository
) {
    /**
     * Replaced on each startCountdown. cancelCountdown stops the timer but keeps the reference.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set on every start2 and cleared by runPendingAction. Null means nothing is left to run.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * The countdown starts first, then the auto-connect action is armed without running. Only a
     * pre-select flag can trigger a connect from this call.
     */
    fun start2() {
        startCountdown()
        initPendingAction()
        handlePreSelect()
    }

    /**
     * 关闭定时任务
     */
    fun cancelCountdown() {
        countDownTimer?.cancel()
    }

    /**
     * 执行并清除 pendingAction
     */
    fun runPendingAction() {
        // Invoked, then cleared, so the action runs at most once per start2. A node picked on the
        // location page while this main screen lived (markPreSelect) connects on its return here.
        pendingAction?.invoke()
        pendingAction = null
        handlePreSelect()
    }

    /**
     * 处理预选逻辑
     */
    private fun handlePreSelect() {
        val markPreSelect = DataStore.markPreSelect
        // Comparing with true treats null as unset. The flag is cleared before the post, so a
        // second call within the 500 ms posts no second connect.
        if (markPreSelect == true) {
            DataStore.markPreSelect = false
            ThreadUtils.postDelayed({ connectPreSelected() }, 500L)
            return
        }
    }

    private fun connectPreSelected() {
        // Skipped when canStop is true, so toggle is called only from a state that cannot be
        // stopped.
        if (!DataStore.state.canStop) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.d("AutoConnectManager", "delayed connect: markPreSelect is true and not connected")
            }
            toggle(PickSource.PRE_SELECT)
        }
    }

    private fun initPendingAction() {
        pendingAction = fun () {
            handleAutoConnect()
        }
    }

    /**
     * 处理自启逻辑
     */
    private fun handleAutoConnect() {
        val markAutoConnect = DataStore.markAutoConnect
        if (markAutoConnect == true) {
            DataStore.markAutoConnect = false
            // With markDelayedConnect true the check runs after 500 ms. With it null or false it
            // is posted with a 0 ms delay.
            ThreadUtils.postDelayed({ connectAutoDelayed() }, if (DataStore.markDelayedConnect == true) 500L else 0L)
        }
    }

    private fun connectAutoDelayed() {
        // markDelayedConnect is cleared on both paths, so it affects only one auto-connect. When
        // it was set and the VIP check passes, no connect is made.
        if (DataStore.markDelayedConnect == true && DataStore2.isVipCheckPassed()) {
            DataStore.markDelayedConnect = false
            return
        }
        DataStore.markDelayedConnect = false

        if (!DataStore.state.canStop) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.d("AutoConnectManager", "delayed connect: markAutoConnect is true and not connected")
            }
            toggle(PickSource.AUTO)
        }
    }

    private fun startCountdown() {
        val currentTime = System.currentTimeMillis()
        // The countdown length is the gap between now and the time CommonUtil.getStartOfDay
        // returns for an offset of 1.
        val startOfDay = CommonUtil.getStartOfDay(currentTime, 1).time

        // 计算剩余的毫秒数
        val remainingTime = startOfDay - currentTime
        countDownTimer?.cancel() // 确保之前的倒计时已被取消
        countDownTimer = ConnectCountdownTimer(remainingTime, this) // 创建一个新的倒计时对象
        countDownTimer?.start()
    }

    class ConnectCountdownTimer(
        millisInFuture: Long,
        private val autoConnectManager: AutoConnectManager
    ) : CountDownTimer(millisInFuture, millisInFuture) {

        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // Usage is refreshed only while isConnected reports false.
            if (!autoConnectManager.isConnected()) {
                autoConnectManager.dailyUsageRepository.refreshUsage()
            }
        }
    }

}
