/*
 * Tracks three readiness flags for a banner and publishes them as a bit mask in visibilityFlow,
 * which equals 7 only when all three are set. Each setter writes its flag and recomputes the mask
 * under the object's lock, so after each call the mask matches the flags. A separate shared flow
 * carries bare refresh signals to collectors.
 */
package com.calsatra.android.viewmodel3

import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

object BannerGate {
    @Volatile private var coreReady = false
    @Volatile private var bgReady = false
    @Volatile private var uiReady = false

    private val _visibilityFlow = kotlinx.coroutines.flow.MutableStateFlow(0)
    val visibilityFlow: kotlinx.coroutines.flow.StateFlow<Int> = _visibilityFlow.asStateFlow()


    // 位掩码：1=Core就绪，2=后台就绪，4=UI就绪
    private fun updateVisibility() {
        var mask = 0
        if (coreReady) mask = mask or 1
        if (bgReady) mask = mask or 2
        if (uiReady) mask = mask or 4

        _visibilityFlow.value = mask
    }

    fun setBgReady(isReady: Boolean, msg: String) {
        synchronized(this) {
            bgReady = isReady

            // Marking background ready also marks core ready, so from 0 the mask becomes 1 or 2 =
            // 3. Marking it not ready leaves coreReady as it was. The nested synchronized call
            // re-enters the same lock.
            if (isReady) {
                setCoreReady(true, "updateBgReady")
            } else {
                updateVisibility()
            }
        }
    }

    fun setCoreReady(isReady: Boolean, msg: String = "") {
        synchronized(this) {
            coreReady = isReady
            updateVisibility()
        }
    }

    fun setUiReady(isReady: Boolean) {
        synchronized(this) {
            uiReady = isReady
            updateVisibility()
        }
    }
    
    fun isBannerVisible(): Boolean {
        // 仅当三个就绪标志都为 true（值为 7）时显示Banner
        return _visibilityFlow.value == 7
    }


    /**
     * 仅当 visible 为 true 且满足可见条件时显示banner
     */
    inline fun showBannerIfVisible(
        visible: Boolean,
        showBanner: () -> Unit
    ) {
        if (visible && isBannerVisible()) {
            showBanner()
        }
    }
    
    // 仅用于触发下游刷新
    private val _bannerEventFlow = kotlinx.coroutines.flow.MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val bannerEventFlow: kotlinx.coroutines.flow.SharedFlow<Unit> = _bannerEventFlow.asSharedFlow()

    /**
     * 发出一次 Banner 刷新事件
     */
    fun emitBannerEvent() {
        // tryEmit does not suspend. The signal is lost when no collector is subscribed, or when
        // the single extra buffer slot is already full.
        _bannerEventFlow.tryEmit(Unit)
    }
}
