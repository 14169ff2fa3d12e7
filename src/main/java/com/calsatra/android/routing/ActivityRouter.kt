/*
 * Gives callers one place to get each screen's Activity class without importing the Activity types
 * themselves. Every getter returns a Class literal fixed at compile time, creates no instance and
 * touches no state, so the getters can be called in any order and from any thread. The instance
 * property returns the same object, for code that reaches the router through an instance accessor.
 * The feedback and support screen is imported from a separate package root, so moving that class
 * changes only this file's imports, not its callers.
 */
package com.calsatra.android.routing

import com.calsatra.android.ui3.CommonWebActivity
import com.calsatra.android.ui3.RequestServersActivity
import com.calsatra.android.ui.activity.AboutActivity
import com.calsatra.android.ui.activity.AccountInfoActivity
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.AppearanceActivity
import com.calsatra.android.ui.activity.BlockedOnlyActivity
import com.calsatra.android.ui.activity.CollectLogsActivity
import com.calsatra.android.ui.activity.ConnectionReportActivity
import com.calsatra.android.ui.activity.ConnectionReportActivity2
import com.mibelor.naos.ui.activity.FeedbackAndSupportActivity
import com.calsatra.android.ui.activity.FilterActivity
import com.calsatra.android.ui.activity.ManageSubscriptionActivity
import com.calsatra.android.ui.activity.NodeSearchActivity
import com.calsatra.android.ui.activity.NodesListActivity
import com.calsatra.android.ui.activity.PromotionPayActivity
import com.calsatra.android.ui.activity.SettingsActivity
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.ui.activity.Try3DayPayActivity
import com.calsatra.android.ui.activity.VipActivity

/**
 * As a Kotlin object, the router exists once per class loader and has no backing fields, since
 * instance is computed on each read. Adding a screen means one import plus one getter returning
 * its ::class.java. Removing a getter affects only the callers of that getter. Return types are
 * Class<*>, so a caller that needs a typed Class must cast it.
 */
object ActivityRouter {
    /** The router itself, for callers that reach it as ActivityRouter.instance. */
    val instance: ActivityRouter
        get() = this

    /**
     * 获取关于页 Activity
     */
    fun getAboutActivityClass(): Class<*> = AboutActivity::class.java

    /**
     * 获取账户信息页 Activity
     */
    fun getAccountInfoActivityClass(): Class<*> = AccountInfoActivity::class.java

    /**
     * 获取主页 Activity
     */
    fun getAppMainActivityClass(): Class<*> = AppMainActivity::class.java

    /**
     * 获取外观设置页 Activity
     */
    fun getAppearanceActivityClass(): Class<*> = AppearanceActivity::class.java

    /**
     * 获取仅限拦截页 Activity
     */
    fun getBlockedOnlyActivityClass(): Class<*> = BlockedOnlyActivity::class.java

    /**
     * 获取收集日志页 Activity
     */
    fun getCollectLogsActivityClass(): Class<*> = CollectLogsActivity::class.java

    /**
     * 获取公共 WebView Activity
     */
    fun getCommonWebActivityClass(): Class<*> = CommonWebActivity::class.java

    /**
     * 获取连接报告页 Activity
     */
    fun getConnectionReportActivityClass(): Class<*> = ConnectionReportActivity::class.java

    /**
     * 获取连接报告页2 Activity
     */
    fun getConnectionReportActivity2Class(): Class<*> = ConnectionReportActivity2::class.java

    /**
     * 获取反馈与支持页 Activity
     */
    fun getFeedbackAndSupportActivityClass(): Class<*> = FeedbackAndSupportActivity::class.java

    /**
     * 获取过滤页 Activity
     */
    fun getFilterActivityClass(): Class<*> = FilterActivity::class.java

    /**
     * 获取节点列表页 Activity
     */
    fun getNodesListActivityClass(): Class<*> = NodesListActivity::class.java

    /**
     * 获取管理订阅页 Activity
     */
    fun getManageSubscriptionActivityClass(): Class<*> = ManageSubscriptionActivity::class.java

    /**
     * 获取节点搜索页 Activity
     */
    fun getNodeSearchActivityClass(): Class<*> = NodeSearchActivity::class.java

    /**
     * 获取促销支付页 Activity
     */
    fun getPromotionPayActivityClass(): Class<*> = PromotionPayActivity::class.java

    /**
     * 获取请求服务器页 Activity
     */
    fun getRequestServersActivityClass(): Class<*> = RequestServersActivity::class.java

    /**
     * 获取设置页 Activity
     */
    fun getSettingsActivityClass(): Class<*> = SettingsActivity::class.java

    /**
     * 获取启动页 Activity
     */
    fun getSplash2ActivityClass(): Class<*> = Splash2Activity::class.java

    /**
     * 获取3日支付页 Activity
     */
    fun getTry3DayPayActivityClass(): Class<*> = Try3DayPayActivity::class.java

    /**
     * 获取VIP页 Activity
     */
    fun getVipActivityClass(): Class<*> = VipActivity::class.java
}
