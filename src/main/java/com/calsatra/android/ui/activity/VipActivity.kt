/*
 * Hosts VipPayFragment as the VIP purchase screen and reports how the screen was opened and
 * closed. onCreate resolves the free-trial type, adds the fragment, starts ad caching for non-VIP
 * users and logs a page-show event from the launch extras. The back callback logs a close event
 * built from clickClose, set through updateClickClose, and from the fragment's refer and
 * SKU-loaded state.
 */
package com.calsatra.android.ui.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.calsatra.android.R
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils2.DailyCallLimiter
import com.calsatra.android.vip.VipPayFragment

class VipActivity : BaseActivity() {

    private var fragment: VipPayFragment? = null
    private var clickClose = false

    /**
     * Readable from outside, but assigned only in onCreate.
     */
    var freeTryType = 0
        private set

    private fun handleIntentExtras() {
        // A forced page logs its own event with the user's age, paid state and today's cold-launch
        // popup count. isNewUserFlagSet() returning true reports "no", while false or null reports
        // "yes". Other launches log page-show from the refer extra.
        if (intent.getBooleanExtra("extra_b_force_page", false)) {
            Analytics.logEvent(
                this,
                Analytics.EventNames.vipForcePageShow(),
                mutableMapOf(
                    "age" to DataStore2.userAge,
                    "ispaid" to if (DataStore2.isNewUserFlagSet() == true) "no" else "yes",
                    "launch_time" to DailyCallLimiter.getTodayCallCount(
                        this,
                        "cold_launch_vip_popup"
                    )
                )
            )
        } else {
            intent.getStringExtra("extra_s_vip_root")?.let {
                // These refers are not reported
                val refer =
                    if (it in arrayOf(
                            "vip_server", "worldwide_locations", "stream_servers", "game_servers"
                        )
                    ) null else it
                if (refer != null) {
                    Analytics.logEvent(
                        this,
                        Analytics.EventNames.vipPageShow(),
                        mutableMapOf("timestamp" to System.currentTimeMillis(), "refer" to refer)
                    )
                }
            }
        }
    }

    override fun getStatusBarColorRes(): Int = R.color.popup_theme_primary
    override fun getNavigationBarColorRes(): Int = R.color.white

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A nonzero extra is kept as is. A 0 or missing extra becomes 1 when getPremiumGuide() is
        // true and 2 otherwise; for example, no extra with premium guide on gives 1.
        freeTryType = intent.getIntExtra("EXTRA_I_FREE_TRY_TYPE", 0).run {
            if (this == 0) {
                if ((DataStore2.getPremiumGuide() == true)) 1 else 2
            } else {
                this
            }
        }

        setContentView(R.layout.cn_activity_vip_pay)
        cancelDelayedInsets(true)

        // The fragment is kept so the back callback can ask for its refer and SKU state; while it
        // is null, "sku_loaded" logs "-".
        supportFragmentManager.beginTransaction()
            .replace(R.id.pay_fragment, VipPayFragment().also {
                fragment = it
            })
            .commit()

        Analytics.EventNames.trackLaunchIntent(intent)
        if (!DataStore2.isVipCheckPassed()) SplashAdManager.requestCache(
            this,
            AdPosition.AD_I_PARALLEL_CACHE.ordinal,
            "vip_page"
        )
        handleIntentExtras()

        onBackPressedDispatcher.addCallback(
            this, // 生命周期感知
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Analytics.logEvent(
                        this@VipActivity,
                        Analytics.EventNames.vipPageClose(),
                        mutableMapOf(
                            "cancel_type" to if (clickClose) "click" else "back",
                            "refer" to fragment?.getVipRoot().nullToDash(),
                            "sku_loaded" to if (fragment == null) "-"
                            else if (fragment?.isSkuLoaded() == true) "yes"
                            else "no"
                        )
                    )

                    // Reset so that the next back press counts as "back" unless
                    // updateClickClose(true) is called again.
                    clickClose = false
                    UserInfoRepository.expiredLiveData.postValue(false)

                    // A forced page finishes itself instead of the default back handling.
                    if (intent.getBooleanExtra("extra_b_force_page", false)) {
                        finish()
                    } else {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            })
    }

    fun updateClickClose(isClickClose: Boolean) {
        clickClose = isClickClose
    }
}
