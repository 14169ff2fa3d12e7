/*
 * Progress button for one GameInfo. Assigning a non-null gameInfo calls updateState, which chooses
 * a label, a progress value and a state number from install and download status. It then hands
 * them to the inherited setText, setProgress and setState in that order. The state stays 1 only
 * for downState 1 or 2; every other path sets 0, apart from the early exit that sets 2.
 */
package com.galtenor.kxqp.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.github.shadowsocks.a
import com.calsatra.android.R
import com.galtenor.kxqp.util.LogUtil

/**
 * 游戏下载进度控件
 *
 */
class GameInfoProgressView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        ProgressView(context, attrs, defStyleAttr) {

    private val tag: String = "GameInfoProgressView"

    /**
     * 曝光顺序
     */
    var exposeOrder = 1

    /**
     * 按钮的点击功能
     */
    var btnFunction: String = ""

    /**
     * A null assignment is stored but leaves the current display unchanged.
     */
    var gameInfo: GameInfo? = null
        set(value) {
            field = value
            if (value == null) return
            updateState()
        }

    /**
     * XML inflation constructor; passes defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    @SuppressLint("StringFormatMatches")
    private fun updateState() {
        val localGame = gameInfo ?: return
        var showText: String
        var state = 1
        // Reset on each call so a GONE set by an earlier downState 0 pass does not stick.
        this.isEnabled = true
        this.visibility = View.VISIBLE
        // When the package name is a key of a.g()'s map, this exits early with state 2. It skips
        // stopCountdown and the text and progress updates below, passing the package name to
        // textView instead.
        if (a.g().containsKey(gameInfo!!.packageName)) {
            setState(2)
            this.textView.setPackage(gameInfo?.packageName)
            return
        }
        this.textView.stopCountdown()

        showText = getContext().getString(R.string.state_download)
        // An installed game that is not downloading shows install or update when an update is
        // needed, otherwise the accelerate label.
        if (localGame.isInstalled && !localGame.duringDownload()) {
            if (localGame.needAndCanUpdate(context)) {
                showText = if (localGame.isUpdateCanInstalled(context)) {
                    getContext().getString(R.string.install)
                } else {
                    getContext().getString(R.string.update_tilte)
                }
            } else {
                showText = getContext().getString(R.string.accelerate_title)
            }
            state = 0
        } else {
            when (localGame.downState) {
                0 -> {
                    // A non-empty buttonText wins. Otherwise the view is hidden, and buttonStatus
                    // 0 picks dont_install while any other value picks download.
                    if (localGame.buttonText != null && localGame.buttonText.isNotEmpty()) {
                        showText = localGame.buttonText!!
                    } else {
                        this.visibility = View.GONE
                        showText = when (localGame.buttonStatus) {
                            0 -> {
                                getContext().getString(R.string.dont_install)
                            }
                            else -> {
                                getContext().getString(R.string.state_download)
                            }
                        }
                    }
                    state = 0
                }
                1 -> {
                    showText = getContext().getString(R.string.pause)
                }
                2 -> {
                    showText = getContext().getString(R.string.continu)
                }
                3 -> {
                    showText = getContext().getString(R.string.failed)
                    state = 0
                }
                6 -> {
                    if (localGame.canInstalled(context) || localGame.isUpdateCanInstalled(context)) {
                        showText = getContext().getString(R.string.install)
                    } else {
                        // For example, downState 6 with nothing installable is rewritten to 0 on
                        // the shared GameInfo, and the recursive call then takes the downState 0
                        // branch, which never recurses.
                        localGame.downState = 0
                        updateState()
                        return
                    }
                    state = 0
                }
                5 -> {
                    showText = getContext().getString(R.string.check_resource)
                    state = 0
                }
                8 -> {
                    showText = getContext().getString(R.string.check_md5)
                    state = 0
                }
                else -> {
                    state = 0
                }
            }
        }
        setText(showText)
        setProgress(localGame.progress)
        setState(state)
        // Logs the chosen label with the button fields that drove it.
        LogUtil.c(tag, "showText:$showText/gameName:${localGame.name},buttonStatus:${localGame.buttonStatus},buttonText:${localGame.buttonText}")
    }

}
