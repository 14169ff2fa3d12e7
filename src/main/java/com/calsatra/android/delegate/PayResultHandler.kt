/*
 * Consumes the payment-related extras of an incoming intent. It forwards a requestCode 2 result,
 * may open the node list, and after a successful payment stops a connection on a non-VIP node,
 * clears the current node and can reconnect to DataStore2.lastNode. Each extra is reset after it
 * is read, so handling the same intent again repeats none of these steps.
 */
package com.calsatra.android.delegate

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.DataStore
import com.landerex.ui.fragment.MainFragment
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventBus
import kotlinx.coroutines.launch

class PayResultHandler(
    private val activity: AppCompatActivity,
    private val getMainFragment: () -> MainFragment?,
    private val onActivityResult2: (Int, Int, Intent?) -> Unit,
) {

    fun handle(intent: Intent) {
        if (intent.getIntExtra("requestCode", 0) == 2) {
            onActivityResult2(
                intent.getIntExtra("requestCode", 0),
                intent.getIntExtra("resultCode", 0),
                intent,
            )
            // Resetting requestCode to 0 makes the forward happen once per intent.
            intent.putExtra("requestCode", 0)
        }

        // Both flags are read and reset to false before either is acted on.
        val enterLocation = intent.getBooleanExtra("enter_location", false)
        intent.putExtra("enter_location", false)
        val payAutoConnect = intent.getBooleanExtra("extra_b_pay_auto_connect", false)
        intent.putExtra("extra_b_pay_auto_connect", false)

        // Opens the node list with request code 2 and refer set to congratulation; in this case
        // handlePayAutoConnect skips resetNodes.
        if (enterLocation) {
            val intent2 = Intent(
                activity,
                ActivityRouter.instance.getNodesListActivityClass()
            ).putExtra("refer", "congratulation")
            activity.startActivityForResult(intent2, 2)
        }

        if (intent.getBooleanExtra("pay_success", false)) {
            intent.putExtra("pay_success", false)
            LogUtil.logFlow("flow_go, PayResultHandler:handle,onPaySuccess,[mainFragment:${getMainFragment()}]")
            handlePayAutoConnect(enterLocation, payAutoConnect)
        }
    }


    private fun handlePayAutoConnect(enterLocation: Boolean, payAutoConnect: Boolean) {
        val mainFragment = getMainFragment()
        val currentState = mainFragment?.currentServiceState()

        if (currentState != null && currentState.canStop) {
            val selectNode = DataStore.curNode

            // A null node counts as vip 0, so Core.stopService() still runs in that case.
            val vip = selectNode?.vip ?: 0
            if (vip < 1) {
                Core.stopService()
            }
        }

        // Cleared whether or not the service was stopped; handleAutoConnect may set it again from
        // lastNode.
        DataStore.curNode = null

        if (payAutoConnect) {
            handleAutoConnect(mainFragment)
        }

        if (!enterLocation && mainFragment != null) {
            mainFragment.mainViewModel?.resetNodes(payAutoConnect) { bConnected ->
                resetPayState(bConnected)
            }
        }
    }

    private fun handleAutoConnect(fragment: MainFragment?) {
        // Without a remembered node there is nothing to reconnect to.
        if (DataStore2.lastNode == null) return

        LogUtil.logInfo("PayResultHandler:onPaySuccess,[开始处理支付后自动连接]")

        // A loopback address emits a wait event on the app scope before the reconnect starts.
        if (DataStore2.lastNode?.ip == "127.0.0.1") {
            LogUtil.logInfo("PayResultHandler:onPaySuccess,[检测到本地IP，发送等待真实IP事件]")
            AppDispatchers.appScope.launch {
                EventBus.emitWait(true)
            }
        }

        DataStore.curNode = DataStore2.lastNode
        // connectIfStopped() changes fragment UI, so it must run on the main thread.
        activity.runOnUiThread {
            startAutoConnect(fragment)
        }
    }

    private fun startAutoConnect(fragment: MainFragment?) {
        LogUtil.logFlow("flow_go, PayResultHandler:onPaySuccess,[auto connecting]")
        fragment?.connectIfStopped()
    }

    /**
     * Clearing lastNode makes later handleAutoConnect calls return early until a node is stored
     * again.
     */
    private fun resetPayState(bConnected: Boolean) {
        DataStore2.lastNode = null
    }
}
