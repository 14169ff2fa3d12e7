/*
 * Runs caller-supplied lambdas from the lifecycle callbacks of a plain activity. start stores a
 * LifecycleConfig in a shared companion map under the current time in milliseconds and puts that
 * key in the launch intent. onCreate removes the config again and forwards each later lifecycle
 * event to it. If no config is found, a no-op config is used and the activity finishes at once.
 */
package com.android.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.galtenor.kxqp.util.LogUtil

class BlockActivity : ComponentActivity() {
    companion object{
        private val configs = HashMap<Long, LifecycleConfig>()

        /**
         * The entry is removed, so each config is handed out only once; a second lookup for the
         * same intent, for example after the activity is recreated, returns null.
         */
        fun consumeConfig(intent: Intent): LifecycleConfig? {
            val index = intent.getLongExtra("time_stamp", 0)
            val config = configs.remove(index)
            return config
        }

        fun start(context: Context, config: LifecycleConfig) {
            // Callbacks can't travel in Intent extras, so the config waits in the map under the
            // timestamp that the intent carries.
            val timestamp = System.currentTimeMillis()
            configs[timestamp] = config
            context.startActivity(Intent(context, BlockActivity::class.java).putExtra("time_stamp", timestamp))
        }
    }

    /**
     * Assigned in onCreate before any other lifecycle method runs.
     */
    private lateinit var mConfig: LifecycleConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.log("BlockActivity", "onCreate: ")
        val config = consumeConfig(intent)
        if (config != null) {
            mConfig = config
        } else {
            // The field must still be set here, because onStart, onStop and onDestroy may still
            // run after finish() and would otherwise read an uninitialized lateinit.
            mConfig = LifecycleConfig()
            finish()
            return
        }
        mConfig.onCreate(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log("BlockActivity", "onDestroy: ")
        mConfig.onDestroy(this)
    }
    override fun onPause() {
        super.onPause()
        LogUtil.log("BlockActivity", "onPause: ")
        mConfig.onPause(this)
    }
    override fun onResume() {
        super.onResume()
        LogUtil.log("BlockActivity", "onResume: ")
        mConfig.onResume(this)
    }
    override fun onStart() {
        super.onStart()
        LogUtil.log("BlockActivity", "onStart: ")
        mConfig.onStart(this)
    }
    override fun onStop() {
        super.onStop()
        LogUtil.log("BlockActivity", "onStop: ")
        mConfig.onStop(this)
    }

    /**
     * Every hook defaults to a no-op, so callers pass only the events they need; each hook
     * receives the activity itself.
     */
    class LifecycleConfig(
        val onCreate: ((ComponentActivity) -> Unit) = {},
        val onStart: ((ComponentActivity) -> Unit) = {},
        val onResume: ((ComponentActivity) -> Unit) = {},
        val onPause: ((ComponentActivity) -> Unit) = {},
        val onStop: ((ComponentActivity) -> Unit) = {},
        val onDestroy: ((ComponentActivity) -> Unit) = {},
    )
}
