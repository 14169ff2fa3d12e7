/*
 * Drives the connect screen's animations around one ProgressBar. An endless rotation animator
 * writes a "frame" value, and setFrame hands that value to ConnectProgressHelper to advance the
 * bar. startProgressAnimation then runs the bar to 100, stops that rotation and reports
 * completion. A separate bouncing hint on the optional finger image runs once per
 * setFadeInPending(true). updateColors tints the bar and the status text by the VIP check. The
 * rotation animator is the shared state: startProgressAnimation's end handler and stopAnimation
 * both cancel it.
 */
package com.landerex.ui.manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.calsatra.android.R
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2 as DataStore
import com.calsatra.android.ui.ConnectProgressHelper

/**
 * 管理连接动画的控制器。
 * 负责：外圈转动、进度条滚动、颜色与指示器状态维护。
 */
class ConnectAnimationManager(
        private val progressBar: ProgressBar,
        private val tvStatusGm: TextView,
        private val ivFinger: ImageView?,
        private val isAutoServer: () -> Boolean
) {
    // 外圈旋转属性动画（使用属性动画保证帧数稳定）
    private var animator: ObjectAnimator? = null
    /**
     * Holds the last value the rotation animator passed to setFrame.
     */
    @Keep private var frame: Float = 0f
    /**
     * One-shot gate for showFinger: setFadeInPending sets it, and the first showFinger call that
     * sees it clears it, even when ivFinger is null.
     */
    private var fadeInPending = false
    /**
     * Current finger bounce, kept so that a repeated showFinger cancels the previous bounce before
     * starting a new one.
     */
    private var fingerAnimator: ObjectAnimator? = null
    /**
     * Used both as the number of 360-unit turns and as the number of seconds per animator cycle,
     * so frame advances 360 per second: 0 to 21600 over 60000 ms, then it repeats from 0.
     */
    private val rotationSpeed = 60

    /** 停止所有动画 */
    fun stopAnimation() {
        animator?.cancel()
    }

    /** 用于进度条动画逻辑 */
    fun startProgressAnimation(onAnimEnd: () -> Unit) {
        // Animates from the bar's current progress, so if rotation has already carried it to, say,
        // 70, only the remaining 30 is animated.
        val progressAnimator =
                ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, 100).apply {
                    repeatCount = 0
                    // Non-auto servers finish in 1 ms, so the jump to 100 and the callback happen
                    // almost at once.
                    duration = if (isAutoServer.invoke()) 500L else 1L
                    addListener(
                            object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // Stops the rotation first so that setFrame cannot move the
                                    // bar again after it reached 100, then runs the caller's
                                    // callback.
                                    animator?.cancel()
                                    onAnimEnd.invoke()
                                }
                            }
                    )
                }
        progressAnimator.start()
    }

    fun setFadeInPending(value: Boolean) {
        fadeInPending = value
    }

    /** 更新进度条与状态文本颜色 */
    fun updateColors() {
        val context = progressBar.context
        // In either branch the progress and its background get the same tint, so the bar shows one
        // colour.
        if (DataStore.isVipCheckPassed()) {
            val primaryColor = ContextCompat.getColor(context, R.color.primary)
            tvStatusGm.setTextColor(primaryColor)
            progressBar.progressTintList = ColorStateList.valueOf(primaryColor)
            progressBar.progressBackgroundTintList = ColorStateList.valueOf(primaryColor)
        } else {
            val purpleColor = ContextCompat.getColor(context, R.color.md_theme_primary)
            tvStatusGm.setTextColor(purpleColor)
            progressBar.progressTintList = ColorStateList.valueOf(purpleColor)
            progressBar.progressBackgroundTintList = ColorStateList.valueOf(purpleColor)
        }
    }

    /** 显示连接图标*/
    fun showFinger() {
        if (fadeInPending) {
            fadeInPending = false
            ivFinger?.let { iv ->
                iv.visibility = View.VISIBLE
                // The analytics event fires once per show, right after the view becomes visible.
                Analytics.logEvent(iv.context, Analytics.EventNames.getFingerShowEvent())

                val startY = 0f
                val endY =
                        DataStore.getApplicationInstance().resources.getDimension(R.dimen.y60)
                // This local shadows the rotation field, so stopAnimation does not
                // stop it. It bounces between 0 and y60, one second each way.
                fingerAnimator?.cancel()
                val animator =
                        ObjectAnimator.ofFloat(iv, "translationY", startY, endY).apply {
                            duration = 1000L
                            interpolator = LinearInterpolator()
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.REVERSE
                        }
                fingerAnimator = animator
                // Cancels the bounce when the finger view leaves the window, then unregisters
                // itself; each showFinger call adds its own listener bound to its own animator.
                iv.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}

                            override fun onViewDetachedFromWindow(v: View) {
                                animator.cancel()
                                v.removeOnAttachStateChangeListener(this)
                            }
                        }
                )
                animator.start()
            }
        }
    }

    /** 旋转外环动画：属性动画保证稳定帧数 */
    fun startRotationAnimation() {
        // Cancelling, ending and clearing the target detach the old animator from this object, so
        // it makes no further setFrame calls once replaced.
        animator?.cancel()
        animator?.end()
        animator?.target = null
        animator =
                ObjectAnimator.ofFloat(this, "frame", 0f, (rotationSpeed * 360f)).apply {
                    repeatCount = ValueAnimator.INFINITE
                    duration = rotationSpeed * 1000L // 每圈1秒
                }
        animator?.start()
        if (LogUtil.isDebug()) {
            LogUtil.d("ConnectAnimationManager", "startRotationAnimation: rotation started")
        }
    }

    // 属性动画 "frame" 的回调，更新进度条
    @Keep
    fun setFrame(value: Float) {
        // ObjectAnimator finds setFrame by reflection from the property name, which is why @Keep
        // must stay; without the method the rotation would not update the bar.
        frame = value
        progressBar.let { ConnectProgressHelper.advanceProgress(it, value) }
    }
}
