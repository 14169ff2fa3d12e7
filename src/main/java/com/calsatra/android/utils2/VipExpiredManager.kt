/*
 * Decides when to show the VIP-expired dialog. markVipExpired raises a persisted pending flag,
 * which is then resolved on the main scope when the app cold-starts, returns to the foreground or
 * the expiry is reported. Resolution clears the flag if the VIP check passes again. Otherwise it
 * shows the dialog through EventTracker, but only when the app is in front and markColdStart has
 * run in this process. In any other case the flag stays set for the next trigger.
 */
package com.calsatra.android.utils2

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * VIP 过期限制对话框管理器
 * 
 * 统一处理冷启动/热启动/过期时的拦截对话框规则
 */
object VipExpiredManager {

    private const val KEY_VIP_EXPIRED_PENDING = "KEY_VIP_EXPIRED_PENDING"
    
    var dialogRef: WeakReference<Dialog?> = WeakReference(null)
    
    // 持久化的过期待处理状态
    // VIP 过期时设为 true，VIP 恢复或对话框已显示后设为 false
    val vipExpiredPending: AtomicBoolean = AtomicBoolean(false).apply {
        val saved = KeyValueStore.getDefaultInstance().getBoolean(KEY_VIP_EXPIRED_PENDING, false)
        set(saved)
    }
    
    // 标记是否已经发生冷启动（每次进程启动只设置一次）
    private val coldStartMarked: AtomicBoolean = AtomicBoolean(false)

    /**
     * 标记冷启动，只能在一次进程启动中一次有效
     */
    fun markColdStart() {
        // 只在第一次冷启动时处理
        if (coldStartMarked.compareAndSet(false, true)) {
            AppDispatchers.mainScope.launch {
                // 1：冷启动
                resolvePending(1)
            }
        }
    }
    
    /**
     * 标记热启动
     */
    fun markHotStart() {
        AppDispatchers.mainScope.launch {
            // 3：回到前台
            resolvePending(3)
        }
    }
    
    /**
     * 标记 VIP 失效
     */
    fun markVipExpired() {
        // Returns early while an expiry is already pending, so repeated expiry reports launch only
        // one resolution and write the store once.
        if (!vipExpiredPending.compareAndSet(false, true)) {
            return
        }
        // 持久化过期状态
        KeyValueStore.getDefaultInstance().putBoolean(KEY_VIP_EXPIRED_PENDING, true)
        AppDispatchers.mainScope.launch {
            // 2：VIP 过期
            resolvePending(2)
        }
    }
    
    /**
     * 存在待处理的过期状态时：
     * 1. VIP 已恢复则清除待处理状态
     * 2. 否则在前台且已冷启动时显示对话框
     */
    private fun resolvePending(situation: Int?) {
        if (vipExpiredPending.get()) {
            // VIP 已重新生效，清除 PENDING 状态
            if (DataStore2.isVipCheckPassed()) {
                vipExpiredPending.set(false)
                KeyValueStore.getDefaultInstance().putBoolean(KEY_VIP_EXPIRED_PENDING, false)
                return
            }
            
            val inForeground = DataStore2.isFront()
            
            // 处于前台 且 冷启动 需要显示对话框
            if (inForeground && coldStartMarked.get()) {
                showPendingDialog(situation)
            }
        }
    }
    
    private fun showPendingDialog(situation: Int?) {
        val app = DataStore2.getApplicationInstance()
        val eventTracker = app as? EventTracker
        val activity = eventTracker?.currentActivity ?: return
        // A missing or invalid activity returns before the flag is cleared, so the expiry stays
        // pending.
        if (!eventTracker.isActivityValid(activity) || activity !is FragmentActivity) {
            return
        }
        
        // The situation code (1 cold start, 2 expiry, 3 foreground) is passed through unchanged to
        // showSituation.
        eventTracker.showSituation(activity, situation)
        vipExpiredPending.set(false)
        // 清除持久化状态
        KeyValueStore.getDefaultInstance().putBoolean(KEY_VIP_EXPIRED_PENDING, false)
    }
    
    /**
     * 检查是否有待处理的 VIP 失效状态
     */
    fun isVipExpiredPending(): Boolean {
        // 检查持久化状态，但也要确认 VIP 检查未通过
        return vipExpiredPending.get() && !DataStore2.isVipCheckPassed()
    }

}
