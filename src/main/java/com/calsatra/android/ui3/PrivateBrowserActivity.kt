/*
 * Hosts the browser screen and keeps its current page informed of the proxy service's state. On a
 * fresh start it puts a home fragment in the container, stores it as the page listener, and then
 * binds to the service through ShadowsocksConnection. Every connect, disconnect or state callback
 * goes through changeState, which records the state and passes it to the page. Back presses are
 * handed to the page. openPrivateBrowser uses the auto-clear setting and whether a main activity
 * is open to decide which activities to finish or start.
 */
package com.calsatra.android.ui3

import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.android.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.extension.runCatchingOrNull as runSafely
import com.calsatra.android.nodelist.BrowserHomeFragment
import com.calsatra.android.nodelist.BrowserTabIndexFragment
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.serverrequest.ServiceStateListener
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity

class PrivateBrowserActivity : BaseActivity(), ShadowsocksConnection.Callback {
    /**
     * Setting a listener pushes the stored state to it at once, so a page attached after the
     * service connected still gets the current state.
     */
    var page: ServiceStateListener? = null
        set(value) {
            field = value
            value?.onServiceStateChanged(state)
        }
    /**
     * This is set true by finish and onDestroy and reset to false in onRestart.
     */
    var isFinished = false
        private set

    /**
     * This stays Idle until the first service callback, so a page set before binding first sees
     * Idle.
     */
    private var state: BaseService.State = BaseService.State.Idle

    override fun finish() {
        isFinished = true
        super.finish()
    }

    override fun getIdentifier() = "BrowserPage"

    private val connection = ShadowsocksConnection(handleConn = true)
    /**
     * service.state is used as an index into BaseService.State values. A RemoteException falls back to
     * Idle.
     */
    override fun onServiceConnected(service: IShadowsocksService) = changeState(try {
        BaseService.State.values()[service.state]
    } catch (e: RemoteException) {
        BaseService.State.Idle
    }, null)

    /**
     * A lost binding is reported to the page the same way as an idle service.
     */
    override fun onServiceDisconnected() = changeState(BaseService.State.Idle, null)

    /**
     * The fragment is only built on first access to this property.
     */
    val pageModel: BrowserTabIndexFragment by lazy { createPageModel() }

    private fun createPageModel(): BrowserTabIndexFragment {
        return BrowserTabIndexFragment()
    }

    override fun getStatusBarColorRes(): Int = R.color.block_background

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        super.forceSetUpInsets()

        val payTime = this.intent.getBooleanExtra("pay_success", false)

        // This only runs when there is no saved state; after recreation the fragment manager
        // restores the fragment and page is not assigned here.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.fragmentContainer, BrowserHomeFragment(true, payTime).also { page = it }
            ).commitNow()
        }
        // Binding happens after commitNow has set page, so the first state from onServiceConnected
        // reaches the home fragment.
        this.connection.connect(getActivityContext(), this)

        // The callback is always enabled, so the page's onBackPressed decides what back does
        // instead of the default finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                page?.onBackPressed()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        runSafely {
            this.connection.disconnect(getActivityContext())
        }
        this.isFinished = true
    }

    override fun onStart() {
        super.onStart()
        // The timeout is 500 while the activity is started and is set back to 0 in onStop.
        connection.bandwidthTimeout = 500L
    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        // The int is used as an ordinal of BaseService.State; msg is passed along, but changeState
        // only stores and forwards the state.
        changeState(BaseService.State.values()[state], msg)
    }

    override fun onStop() {
        // The timeout is cleared before super.onStop(), mirroring its set after super.onStart().
        connection.bandwidthTimeout = 0L
        super.onStop()
    }
    override fun onRestart() {
        super.onRestart()
        isFinished = false
    }

    @Keep
    private fun changeState(state: BaseService.State, msg: String?) {
        this.state = state
        page?.onServiceStateChanged(state)
    }

    /**
     * After the binder dies, the connection is rebuilt by disconnecting and connecting again.
     */
    override fun onBinderDied() {
        runSafely {
            this.connection.disconnect(getActivityContext())
            this.connection.connect(getActivityContext(), this)
        }
    }

    /**
     * With auto-clear on and a main activity open, this activity finishes and shows a toast at the
     * first match. With auto-clear off, every main activity is finished and a fresh one is started
     * while this stays open. With auto-clear on and none open, it toasts, starts a main activity
     * and finishes itself.
     */
    fun openPrivateBrowser() {
        var runMainActivity = false

        BaseActivity.getActivities().forEach {
            if (it is AppMainActivity) {
                if (DataStore2.isAutoClear()) {
                    finish()
                    ToastUtils.showToast(this, R.string.no_more_tabs)
                    overridePendingTransition(R.anim.move_in, R.anim.move_out)
                    return
                }
                it.finish()
                runMainActivity = true
            }
        }

        if (DataStore2.isAutoClear() && !runMainActivity) {
            ToastUtils.showToast(this, R.string.no_more_tabs)
        }
        // This is false only when auto-clear is on and a main activity was found, but that case
        // has already returned inside the loop.
        if (!DataStore2.isAutoClear() || !runMainActivity) {
            startActivity(
                Intent(this, ActivityRouter.instance.getAppMainActivityClass()).putExtra("extra_b_browser", true)
            )
            if (DataStore2.isAutoClear() && !runMainActivity) {
                finish()
            }
            overridePendingTransition(R.anim.move_in, R.anim.move_out)
        }
    }

}
