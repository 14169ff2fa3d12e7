package com.android.app.ads.api

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.DynamicInfoUtil as SplashSettings
import com.calsatra.android.ext.ViewExt
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An Activity to show a splash ad.
 */
class ApiAdSplashActivity : ComponentActivity() {

    private lateinit var countDownText: TextView
    private var context: Context? = null
    private lateinit var closeView: ImageView
    private lateinit var config: AdConfig
    private var timer = Timer()
    private var countDownTask: TimerTask? = null
    /**
     * Counted down by one per timer tick, i.e. per second.
     */
    private var countdown = SplashSettings.getCountdownSeconds()
    private var timerRunning = AtomicBoolean(false)

    // Back only leaves the splash once the close button is shown.
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            LogUtil.log("ApiAdSplashActivity", "handleOnBackPressed: ")
            // The isInitialized checks cover back arriving before the views or config were set.
            if (::closeView.isInitialized && closeView.visibility == View.VISIBLE && ::config.isInitialized) {
                config.onNext(this@ApiAdSplashActivity)
                finish()
            }
        }
    }

    private fun setupCloseButton() {
        this.onBackPressedDispatcher.addCallback(backCallback)
        // A countdown of zero or less shows the close button at once; the timer is still started
        // below.
        if (countdown <= 0) {
            closeView.let { ViewExt.show(it) }
            countDownText.let { ViewExt.hide(it) }
        } else {
            closeView.let { ViewExt.hide(it) }
            countDownText.let {
                ViewExt.show(it)
                it.text = countdown.toString()
            }
        }
        startTimer()
        closeView.setOnClickListener(DebouncedClickListener(300L, this@ApiAdSplashActivity))
    }

    /**
     * Bind view objects to private members.
     */
    private fun bindViews() {
        val adContainer = findViewById<ViewGroup>(R.id.a)
        // The ad container goes to viewSupplier before the countdown and close views are looked
        // up; !! throws if the layout has no such container.
        config.viewSupplier.invoke(this, adContainer!!)

        // Find count down TextView and close ImageView and keep reference.
        countDownText = findViewById(R.id.g)
        closeView = findViewById(R.id.c)
    }

    @Synchronized
    private fun startTimer() {
        LogUtil.log("ApiAdSplashActivity", "startTimer: ")
        // getAndSet makes repeated calls schedule only one task; onPause clears the flag so
        // onResume can schedule again.
        if (!timerRunning.getAndSet(true)) {
            val task = object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's thread, so the view updates are posted to the
                    // UI thread.
                    runOnUiThread(CountdownTask(this@ApiAdSplashActivity))
                }
            }
            // First tick one second after scheduling, then one per second.
            timer.schedule(task, 1000, 1000)
            countDownTask = task
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The config stays in the map until the activity finishes, so a recreated activity finds it again.
        val pendingConfig = pendingConfigs[intent.getLongExtra("time_stamp", 0)]
        if (pendingConfig == null) {
            // An empty config is still assigned before finishing, because onDestroy runs after
            // finish() and reads config.
            config = AdConfig()
            finish()
            return
        }
        config = pendingConfig
        setContentView(R.layout.a)
        context = this

        LogUtil.log("ApiAdSplashActivity", "onCreate: ")

        bindViews()
        setupCloseButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log("ApiAdSplashActivity", "onDestroy: ")
        backCallback.remove()
        timer.cancel()
        if (isFinishing) {
            pendingConfigs.remove(intent.getLongExtra("time_stamp", 0))
        }

        config.onDestroy(this)

    }

    override fun onPause() {
        super.onPause()
        LogUtil.log("ApiAdSplashActivity", "onPause: ")
        // Cancelling the task stops its ticks while paused; the shared Timer itself stays usable
        // for the next task.
        if (countDownTask != null) {
            countDownTask!!.cancel()
        }
        timerRunning.set(false)

        config.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log("ApiAdSplashActivity", "onResume: ")
        // Only restart while the countdown is unfinished. The call made in onCreate has already
        // set the flag, so the first onResume schedules nothing new.
        if (closeView.visibility != View.VISIBLE) {
            startTimer()
        }

        config.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        LogUtil.log("ApiAdSplashActivity", "onStart: ")
        config.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        LogUtil.log("ApiAdSplashActivity", "onStop: ")

        config.onStop(this)

    }

    companion object Launcher {
        private val pendingConfigs: MutableMap<Long, AdConfig> = HashMap()

        /**
         * Start activity to show a splash ad.
         *
         * @param context The context to start activity.
         * @param viewSupplier A function that receives the activity and the ad container.
         * @param onStart A function that will be invoke when activity [ComponentActivity.onStart].
         * @param onResume A function that will be invoke when activity [ComponentActivity.onResume].
         * @param onPause A function that will be invoke when activity [ComponentActivity.onPause].
         * @param onStop A function that will be invoke when activity [ComponentActivity.onStop].
         * @param onDestroy A function that will be invoke when activity [ComponentActivity.onDestroy].
         * @param onNext A function that will be invoke when the close button is tapped,
         * or back is pressed while the close button is shown.
         */
        fun start(
            context: Context,
            viewSupplier: (ComponentActivity, ViewGroup) -> Unit,
            onStart: (ComponentActivity) -> Unit = {},
            onResume: (ComponentActivity) -> Unit = {},
            onPause: (ComponentActivity) -> Unit = {},
            onStop: (ComponentActivity) -> Unit = {},
            onDestroy: (ComponentActivity) -> Unit = {},
            onNext: (ComponentActivity) -> Unit = {}
        ) {
            context.startActivity(
                createIntent(
                    context,
                    AdConfig(
                        viewSupplier = viewSupplier,
                        onStart = onStart,
                        onResume = onResume,
                        onPause = onPause,
                        onStop = onStop,
                        onDestroy = onDestroy,
                        onNext = onNext,
                    )
                )
            )
        }

        private fun createIntent(context: Context, config: AdConfig): Intent {
            val intent = Intent(context, ApiAdSplashActivity::class.java)
            val timestamp = System.currentTimeMillis()
            intent.putExtra("time_stamp", timestamp)
            // Callbacks can't travel in Intent extras, so the config stays in this map and only
            // the timestamp key goes into the intent.
            pendingConfigs[timestamp] = config
            return intent
        }

        fun takeConfig(intent: Intent): AdConfig? {
            val key = intent.getLongExtra("time_stamp", 0)
            // Removing the entry means each config is handed out once; an intent without the extra
            // (key 0) or one already taken yields null.
            return pendingConfigs.remove(key)
        }
    }

    /**
     * Callbacks for the activity to show a splash ad.
     *
     * @param viewSupplier A function that receives the activity and the ad container.
     * @param onStart A function that will be invoke when activity [ComponentActivity.onStart].
     * @param onResume A function that will be invoke when activity [ComponentActivity.onResume].
     * @param onPause A function that will be invoke when activity [ComponentActivity.onPause].
     * @param onStop A function that will be invoke when activity [ComponentActivity.onStop].
     * @param onDestroy A function that will be invoke when activity [ComponentActivity.onDestroy].
     * @param onNext A function that will be invoke when the close button is tapped,
     * or back is pressed while the close button is shown.
     */
    class AdConfig(
        val viewSupplier: (ComponentActivity, ViewGroup) -> Unit = { _, _ -> },
        val onStart: (ComponentActivity) -> Unit = {},
        val onResume: (ComponentActivity) -> Unit = {},
        val onPause: (ComponentActivity) -> Unit = {},
        val onStop: (ComponentActivity) -> Unit = {},
        val onDestroy: (ComponentActivity) -> Unit = {},
        val onNext: (ComponentActivity) -> Unit = {}
    )

    internal class DebouncedClickListener(
        private val debounceMillis: Long,
        private val activity: ApiAdSplashActivity
    ) :
        View.OnClickListener {
        private var lastClick = 0L

        @Override
        override fun onClick(v: View) {
            val now: Long = SystemClock.elapsedRealtime()
            // abs() still accepts a click if the clock value is below lastClick.
            if (Math.abs(now - lastClick) < debounceMillis) { //判断点击时间间隔是否大于debounceMillis规定的值,是则触发
                //Ignore this click（砍掉 定义的时间内第1个后面的连点）
                return
            }
            lastClick = now
            // Unlike back, the click itself does not finish the activity; onNext decides what
            // follows.
            activity.config.onNext.invoke(activity)
        }
    }

    private class CountdownTask(private val activity: ApiAdSplashActivity) : Runnable {
        override fun run() {
            // With a countdown of 5, the fifth tick brings it to 0 and swaps the number for the
            // close button.
            activity.countdown--
            if (activity.countdown <= 0) {
                activity.countDownText.let { ViewExt.hide(it) }
                activity.closeView.let { ViewExt.show(it) }
            } else {
                activity.countDownText.text = activity.countdown.toString()
            }
        }
    }

}
