/*
 * Callback that refreshes the free-time view inside the no-left-time dialog when it is invoked
 * with a connection flag. Free-time info comes from MainViewModel, and ad readiness comes from
 * AdStateHolder. Both are read at call time, not captured when the callback is built.
 */
package com.calsatra.android.ui.activity

import com.calsatra.admobad.AdStateHolder
import com.calsatra.android.databinding.DialogNoLeftTimeBinding
import com.calsatra.android.model.FreeTimeInfo
import com.calsatra.android.viewmodel.MainViewModel

class ConnectionStateAction(
    private val dialogBinding: DialogNoLeftTimeBinding?,
    private val activity: MainActivity
) : Function1<Boolean, Unit> {
    override fun invoke(isConnected: Boolean) {
        val freeTimeInfo = MainViewModel.freeTimeInfo().value as FreeTimeInfo?
        val isAdReady = AdStateHolder.adReadyState().value == true
        // A missing ad-ready value counts as not ready. With a null dialog binding, both view
        // arguments are null.
        activity.updateFreeTimeView(
            isAdReady,
            freeTimeInfo,
            dialogBinding?.freeTimeContainer,
            dialogBinding?.freeTimeText,
            fromDialog = true
        )
    }
}
