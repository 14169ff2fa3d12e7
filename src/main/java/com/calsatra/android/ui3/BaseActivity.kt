/*
 * Serves as the common base for the app's activities: it keeps a process-wide list of live
 * activities, applies status and navigation bar colors, pads content for system bar insets and
 * owns a loading dialog and an exit confirmation. onCreate registers the activity, colors the
 * bars, schedules the insets setup 500 ms later and starts one-time startup work. Key pages also
 * watch frame metrics, and the first one to draw a frame notifies AppStartupManager of the user's
 * first frame. The companion's list, counter and flags are shared by every instance, so they act
 * once per process rather than once per activity.
 */
package com.calsatra.android.ui3

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.FrameMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetworkStateManager
import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.DataStore
import com.landerex.App
import com.calsatra.android.R
import com.calsatra.android.ads.AdTypeListener
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup2.AppStartupManager
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ui.activity.AgreementActivity
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.ui.activity.Try3DayPayActivity
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.widget.LoadingDialog
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

open class BaseActivity : AppCompatActivity(), AdTypeListener {
    /**
     * Built lazily by showExitConfirmOnMain and only readable outside this class, so later calls
     * reuse the first dialog instead of stacking new ones.
     */
    protected var confirmDialog: Dialog? = null
        private set
    /**
     * Set to this activity in onCreate before super.onCreate runs; setContext can replace it, and
     * reading it earlier throws because it is lateinit.
     */
    protected lateinit var mContext: Context
    /**
     * Becomes true when forceSetUpInsets or cancelDelayedInsets runs, which stops the delayed
     * onPostCreated pass from setting up the insets listeners again.
     */
    private var insetsHandled = false
    private var loadingDialog: LoadingDialog? = null
    /**
     * True from onPause until the next onResume; isReady reports it.
     */
    private var paused = false
    var isExitRequested: Boolean = false
    var isFirstFrame: Boolean = true

    /**
     * Perceived darkness is 1 minus the weighted luminance over 255. White gives 1 - 255/255 = 0,
     * so it is light; black gives 1, so it is dark; grey 128 gives about 0.498, just under the 0.5
     * cut, so it still counts as light.
     */
    private fun isDarkColor(color: Int): Boolean =
        1 -
            (
                (0.299 * Color.red(color)) +
                    (0.587 * Color.green(color)) +
                    (0.114 * Color.blue(color))
                ) / 255 >=
            0.5

    fun showExitConfirmOnMain() {
        // The body is posted to the main looper, so callers on any thread may use this method.
        Handler(Looper.getMainLooper()).post {
            Core.stopService()
            DataStore.exitRequested = true
            isExitRequested = true
            if (confirmDialog == null) {
                confirmDialog =
                    NoticeDialogUtil.createDialog(
                        this,
                        getString(R.string.alert),
                        getString(R.string.s176),
                        Runnable {
                            // The confirm action walks the shared activities list and finishes
                            // every instance not already finishing.
                            activities.forEach { activity ->
                                if (!activity.isFinishing) {
                                    activity.finish()
                                }
                            }
                        },
                        "-",
                        getString(R.string.cancel_close_app),
                        false,
                        null,
                        false,
                    )
            }
        }
    }

    fun dismissLoadingDialog() {
        loadingDialog?.cancel()
    }

    /**
     * Finishes every listed activity whose short class name differs from keepComponentName. With a
     * null keepComponentName the comparison is against null, so every activity not yet finishing
     * is finished.
     */
    fun finishAllPage(
        keepComponentName: ComponentName? = null,
        exit: Boolean = false,
    ) {
        var containMainActivity = false
        activities.forEach {
            if (it.componentName.shortClassName != keepComponentName?.shortClassName && !it.isFinishing) {
                if (it is AppMainActivity) {
                    containMainActivity = true
                }
                it.finish()
            }
        }
        // pendingFlag is set only on exit when no AppMainActivity was among those finished.
        if (exit && !containMainActivity) {
            DataStore2.pendingFlag.set(true)
        }
    }

    open fun getNavigationBarColorRes(): Int = R.color.color_fff9

    open fun getNavigationBarColor(): Int? = null

    // No-op by default
    override fun onTypesUpdated(types: List<Int>, onNext: (List<Int>) -> Unit) {}

    /**
     * Returns the paused flag, so it is true only between onPause and the next onResume.
     */
    override fun isReady(): Boolean = this.paused

    @RequiresApi(api = 26)
    private fun applyNavigationBarColor() {
        // Splash2Activity keeps its own bar styling, so the method leaves it untouched.
        if (this is Splash2Activity) {
            return
        }
        val window = this.window
        runCatchingOrNull {
            // An override of getNavigationBarColor wins; otherwise the resource from
            // getNavigationBarColorRes is resolved. runCatchingOrNull swallows any failure, such
            // as a bad resource id.
            val color = getNavigationBarColor() ?: resources.getColor(this.getNavigationBarColorRes())
            window.navigationBarColor = color
            val isDarkColor: Boolean = isDarkColor(color)
            val decor: View = window.decorView
            // A light bar gets the fixed flag value and a dark bar gets 0. The value replaces the
            // decor's whole systemUiVisibility, so the flag that applyStatusBarColor set earlier
            // is overwritten.
            if (!isDarkColor) {
                decor.systemUiVisibility = 8208
            } else {
                decor.systemUiVisibility = 0
            }
        }
    }

    open fun getStatusBarColorRes(): Int = R.color.color_fff9

    private fun applyStatusBarColor() {
        // Same Splash2Activity exclusion as the navigation bar path.
        if (this is Splash2Activity) {
            return
        }
        val window = this.window
        runCatchingOrNull {
            val color = resources.getColor(this.getStatusBarColorRes())
            window.statusBarColor = color
            val isDarkColor: Boolean = isDarkColor(color)
            val decor: View = window.decorView
            if (!isDarkColor) {
                // As with the navigation bar, the flag word is assigned as a whole rather than
                // combined with existing flags.
                decor.systemUiVisibility = 8192
            } else {
                decor.systemUiVisibility = 0
            }
        }
    }

    fun getActivityContext(): Context = this

    fun context(): Context = mContext

    fun setContext(context: Context) {
        mContext = context
    }

    /**
     * Installs R.id.toolbar as the action bar when the layout has one. With isClose and a close
     * view inside the toolbar, the up arrow is hidden and the close view finishes the activity.
     * Otherwise the up arrow follows hasBack and is tinted with color_main.
     */
    fun setUpActionBar(
        hasBack: Boolean = true,
        isClose: Boolean = false,
    ) {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }
        val viewById2 = toolbar?.findViewById<View?>(R.id.close)
        if (isClose && viewById2 != null) {
            this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            viewById2.visibility = 0
            viewById2.setOnClickListener { this.finish() }
        } else {
            this.supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(hasBack)
                if (hasBack) {
                    val upArrow: Drawable? = toolbar?.navigationIcon
                    upArrow?.setColorFilter(
                        ContextCompat.getColor(this, R.color.color_main),
                        PorterDuff.Mode.SRC_ATOP,
                    )
                    toolbar?.navigationIcon = upArrow
                }
            }
            // This runs only when isClose was requested but the toolbar had no close view, so the
            // close icon is used as the up indicator instead.
            if (isClose) {
                this.supportActionBar?.setHomeAsUpIndicator(R.mipmap.close_icon)
            }
        }
    }

    /** The title bar of the settings-style screens: the toolbar with a back arrow. */
    fun setupTitleBar() = setUpActionBar()

    // Stops the delayed insets setup and applies the insets right away
    fun forceSetUpInsets() {
        insetsHandled = true
        setUpInsets()
    }

    // Stops the delayed insets setup; applies the insets now unless skipSetup is set
    fun cancelDelayedInsets(skipSetup: Boolean) {
        insetsHandled = true
        if (!skipSetup) {
            setUpInsets()
        }
    }

    /**
     * Runs 500 ms after onCreate. It sets up the insets only if neither forceSetUpInsets nor
     * cancelDelayedInsets ran first.
     */
    private fun onPostCreated() {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("BaseActivity", "v27,2023/7/6,onActivityPostCreated,mCreatedActivityCount:")
        }
        if (!insetsHandled) {
            setUpInsets()
        }
    }

    /**
     * The layout may contain fakeStatusBarView, content, or both. Each gets a listener that reacts
     * to system bar insets, and requestApplyInsets makes the first pass happen without waiting for
     * a window change.
     */
    private fun setUpInsets() {
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("BaseActivity", "setUpInsets: ${this}")
        }
        val viewById = findViewById<View>(R.id.fakeStatusBarView)
        if (viewById != null) {
            ViewCompat.setOnApplyWindowInsetsListener(
                viewById,
            ) { v: View, insets: WindowInsetsCompat ->
                val systemBarsInsets: Insets =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val layoutParams: ViewGroup.LayoutParams = v.layoutParams
                // The fake status bar view takes the top inset as its height, so it covers exactly
                // the status bar area.
                layoutParams.height = systemBarsInsets.top
                v.layoutParams = layoutParams
                insets
            }
            ViewCompat.requestApplyInsets(viewById)
        }
        val content: View? =
            findViewById<ViewGroup?>(android.R.id.content)
                ?.getChildAt(0)
        if (content != null) {
            // The original padding is read once, outside the listener. Each inset pass adds to
            // these base values instead of to the current padding, so repeated passes do not
            // accumulate: base 16 with inset 24 gives 40 every time.
            val paddingLeft: Int = content.paddingLeft
            val paddingTop: Int = content.paddingTop
            val paddingRight: Int = content.paddingRight
            val paddingBottom: Int = content.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(
                content,
            ) { v: View, insets: WindowInsetsCompat ->
                val systemBarsInsets: Insets =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(
                    paddingLeft +
                        systemBarsInsets.left,
                    if (viewById == null) {
                        paddingTop +
                            systemBarsInsets.top.coerceAtLeast(1)
                    } else {
                        paddingTop
                    },
                    paddingRight +
                        systemBarsInsets.right,
                    paddingBottom +
                        systemBarsInsets.bottom,
                )
                insets
            }
            ViewCompat.requestApplyInsets(content)
        }
    }

    /**
     * Reuses a single LoadingDialog per activity and updates its cancelable flag on every call.
     * dismissLoadingDialog cancels the same instance.
     */
    fun showProgressDialog(cancelable: Boolean = true) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        this.loadingDialog?.setCancelable(cancelable)
        this.loadingDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.mContext = this
        // Registration happens before super.onCreate, so the activity is already in the shared
        // list and counter while its subclass creation runs. onDestroy undoes both steps.
        activities.add(this)
        activitiesCreatedCount++

        super.onCreate(savedInstanceState)
        // A resource id of 0 skips the color step. For the navigation bar, an explicit
        // getNavigationBarColor value is checked first.
        if (this.getStatusBarColorRes() != 0) {
            this.applyStatusBarColor()
        }
        if ((this.getNavigationBarColor() ?: this.getNavigationBarColorRes()) != 0) {
            this.applyNavigationBarColor()
        }

        // Insets are applied 500 ms after creation unless forceSetUpInsets or cancelDelayedInsets
        // has already set insetsHandled, so the setup runs at most once through this path.
        ThreadUtils.postDelayed({ this.onPostCreated() }, 500L)

        // The compareAndSet makes this block run once per process, whichever activity is created
        // first. Monitoring starts only after ConnectStateHolder.disconnectChannel completes, and
        // exceptions thrown by startMonitoring are dropped.
        if (startupTaskLaunched.compareAndSet(false, true)) {
            AppDispatchers.appScope.launch {
                ConnectStateHolder.disconnectChannel.await()
                try {
                    NetworkStateManager.getInstance().startMonitoring(applicationContext)
                } catch (e: Exception) {
                    // Silently handle any errors
                }
            }
        }

        // Only AppMainActivity and Try3DayPayActivity register the frame metrics listener.
        val keyPage = this is AppMainActivity || this is Try3DayPayActivity
        LogUtil.logDebug(
            "BaseActivity",
            "keyPage=$keyPage, isFirstFrame=$isFirstFrame, userFirstFrameSignaled=${ConnectStateHolder.stopFlag.get()}",
        )
        if (keyPage) {
            this.window.addOnFrameMetricsAvailableListener(
                object : Window.OnFrameMetricsAvailableListener {
                    override fun onFrameMetricsAvailable(
                        window: Window,
                        frameMetrics: FrameMetrics,
                        dropCountSinceLastInvocation: Int,
                    ) {
                        if (isFirstFrame) {
                            isFirstFrame = false
                            // TOTAL_DURATION is in nanoseconds, and integer division by 1_000_000
                            // gives whole milliseconds: 16_500_000 ns logs as 16 ms.
                            val metric = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1_000_000
                            val signaled = ConnectStateHolder.stopFlag.get()
                            LogUtil.logDebug(
                                "BaseActivity",
                                "首帧真正上屏！帧渲染耗时：${metric} ms ${this@BaseActivity}, userFirstFrameSignaled=$signaled",
                            )
                            // The stopFlag is shared by all activities, so notifyUserFirstFrame
                            // fires only for the first key page to draw, even if several key pages
                            // reach their first frame.
                            if (ConnectStateHolder.stopFlag.compareAndSet(false, true)) {
                                // 首个上屏 Activity 才触发
                                LogUtil.logDebug("BaseActivity", "onFrameMetricsAvailable, onUserFirstFrame")
                                AppDispatchers.appScope.launch {
                                    AppStartupManager.notifyUserFirstFrame()
                                }
                            }
                            // The listener unregisters itself after its first callback, and
                            // isFirstFrame guards any callback already queued.
                            window.removeOnFrameMetricsAvailableListener(this)
                        }
                    }
                },
                Handler(Looper.getMainLooper()),
            )
        }
    }

    override fun onDestroy() {
        activities.remove(this)
        // Paired with the increment in onCreate, so the count tracks activities created but not
        // yet destroyed.
        activitiesCreatedCount--
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        this.paused = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code 16124 with a non-empty result is handled. An empty result array
        // leaves everything untouched.
        if (requestCode == 16124 && grantResults.isNotEmpty()) {
            var hasAllPermission = true
            // A single non-granted entry marks the whole request as failed.
            for (status in grantResults) {
                if (status != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermission = false
                    continue
                }
            }
            if (!hasAllPermission) {
                Toast
                    .makeText(
                        this,
                        "未授予“存储”权限，将无法正常获取游戏",
                        Toast.LENGTH_SHORT,
                    ).show()
            }
            // After a denial where the rationale can no longer be shown, the app details settings
            // screen is opened. A failure to launch it is only logged.
            val shouldShowRequestPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (hasAllPermission || shouldShowRequestPermissionRationale) {
                // 权限已授予或仍可再次请求，无需处理
            } else {
                // 权限被拒绝且不再提示，跳转到系统设置页
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", this.packageName, null)
                    startActivity(intent)
                } catch (ex: Exception) {
                    if (LogUtil.isLoggingEnabled()) {
                        LogUtil.logErrorDefault("startActivity Settings/ex:$ex")
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        this.paused = false
    }

    override fun onStart() {
        super.onStart()
        // These four screens are excluded; every other subclass reports page_back on each onStart,
        // including the first one.
        if (this is AppMainActivity ||
            this is Try3DayPayActivity ||
            this is AgreementActivity ||
            this is Splash2Activity
        ) {
            // 不打点
        } else {
            com.calsatra.android.analytics3.report("page_back")
        }

        // An intent carrying mock_resume_app makes the ad app behave as if the app had come to the
        // foreground. This happens only when the application instance is an App.
        if (this.intent.getBooleanExtra("mock_resume_app", false)) {
            val adApp = (DataStore2.applicationInstance as? App)?.getAdApp()
            adApp?.onMovedToForeground()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes the activity when the default up navigation does nothing, and reports the event
        // as handled either way.
        if (!super.onSupportNavigateUp()) {
            this.finish()
        }
        return true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The connectingFlag is shared across activities, so notifyPostFirstFrame runs only on
            // the first window focus gain in the process.
            if (ConnectStateHolder.connectingFlag.compareAndSet(false, true)) {
                AppStartupManager.notifyPostFirstFrame()
            }
        }
    }

    companion object {
        /**
         * Holds every created and not yet destroyed BaseActivity, in creation order. getActivities
         * exposes it as a read-only view of the same list, not a copy.
         */
        private var activities: MutableList<BaseActivity> = mutableListOf()

        private var startupTaskLaunched = AtomicBoolean(false)

        private var activitiesCreatedCount = 0

        fun getActivities(): List<BaseActivity> = activities

        fun getActivitiesCreatedCount(): Int = activitiesCreatedCount
    }
}
