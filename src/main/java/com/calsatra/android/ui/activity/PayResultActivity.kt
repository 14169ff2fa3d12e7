/*
 * Shows the payment result screen hosting the location and VIP fragment, and logs a pay-result
 * event tagged with the screen that started the purchase. Every back press calls backToMain with
 * autoConnect set. backToMain launches the main activity with extras that describe the payment
 * outcome, then finishes this activity.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.R
import com.calsatra.android.adevent.AdEventProvider
import com.calsatra.android.agreement.LocationAndVipFragment as ServerGridFragment
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity

class PayResultActivity : BaseActivity() {

    /**
     * 开通VIP的来源页面
     */
    private var vipRootSource: String? = null

    override fun getNavigationBarColorRes(): Int = R.color.c_1_36_93
    override fun getStatusBarColorRes(): Int = R.color.c_1_36_93

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read only to fill the refer value of the analytics event.
        vipRootSource = intent.getStringExtra("extra_s_vip_root")
        Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.instance.payResultEvent(), mapOf<kotlin.String?, String?>("refer" to vipRootSource.nullToDash()))

        setContentView(R.layout.activity_pay_result)
        super.cancelDelayedInsets(true)

        // Added only on a fresh start, because on recreation the fragment manager restores the
        // existing fragment and adding another would duplicate it.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.container_fragment, ServerGridFragment()).commit()

        AdEventProvider.getInstance().releaseResources()

        // Back never returns to the previous screen. It always goes through backToMain, which
        // asks the main screen to connect the node the user was buying for.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = backToMain(autoConnect = true)
        })
    }

    /**
     * 返回主页面，并说明所需效果
     *
     * @param enterLocation 指示进入位置展示, 默认 false
     * @param autoConnect 指示在进入位置展示前将自动进行连接, 默认情况下 false
     */
    fun backToMain(enterLocation: Boolean = false, autoConnect: Boolean = false) {
        val info = "flow_go, PayResultActivity:onBack, [enterLocation:$enterLocation, autoConnect:$autoConnect]"
        LogUtil.logFlow(info)

        // The main activity gets requestCode 2, RESULT_OK and pay_success, plus the flags given to
        // this method. enter_location is added only when true, so it is otherwise absent rather
        // than false.
        val intent = Intent(this, ActivityRouter.instance.getAppMainActivityClass())
            .putExtra("requestCode", 2)
            .putExtra("resultCode", RESULT_OK)
            .putExtra("pay_success", true)
            .putExtra("extra_b_pay_auto_connect", autoConnect)
            .putExtra("disconnect", true)
        if (enterLocation) intent.putExtra("enter_location", true)

        startActivity(intent)
        // Finishes after starting the main screen so the result screen leaves the back stack.
        finish()
    }
}
