/*
 * Runs the navigation drawer menu. bindItems finds each listed item in the header's menu
 * container, makes this listener handle its clicks and sets its icon and label. onClick closes the
 * drawer and sends each item to a screen, a purchase or an invite event. The VIP item, badge and
 * status text are cached while binding, and refreshVipState restyles them from
 * DataStore2.isVipCheckPassed and SkuDetailsUtil. Until bindItems has run, those cached views are
 * null and refreshVipState changes nothing.
 */
package com.calsatra.android.delegate

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.databinding.DrawerLayoutBinding
import com.calsatra.android.viewmodel3.MainActivityViewModel
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ads5.StateConstants
import com.calsatra.android.vip.VipPayFragment

class DrawerMenuClickListener(
    private val activity: AppCompatActivity,
    private val binding: DrawerLayoutBinding,
) : View.OnClickListener {

    /**
     * Menu container inside the navigation header, found once and reused by every later bindItem
     * call.
     */
    private var vipMenuView: View? = null
    /**
     * The VIP menu item, kept so refreshVipState can hide it or switch its label between menu_vip
     * and menu_renew.
     */
    private var memberItemView: View? = null
    /**
     * Badge and status text are taken from the header root and styled by refreshVipState according
     * to VIP state.
     */
    private var vipBadgeView: View? = null
    private var vipStatusText: TextView? = null

    fun bindItems() {
        // Each id is bound on its own; an id with no matching view leaves item null, so its
        // listener and content are skipped.
        val items = intArrayOf(
            R.id.menu_account_info,
            R.id.menu_free_coin, R.id.menu_account_info,
            R.id.menu_vip,
            R.id.menu_blocked_apps,
            R.id.menu_filter,
            R.id.menu_privacy_policy,
            R.id.menu_settings,
            R.id.menu_feedback_support
        )

        items.forEach { bindItem(it) }
    }

    /**
     * For example, a VIP user with selected details and a guide flag of false gets a visible item
     * labeled menu_renew, a shown badge and primary-colored status text; a non-VIP user gets
     * menu_vip, no badge and normal text.
     */
    fun refreshVipState() {
        // Hidden only for a VIP user with no selected details, the same case onClick treats as
        // nothing to renew.
        memberItemView?.visibility =
            if (DataStore2.isVipCheckPassed
                && !SkuDetailsUtil.hasSelectedDetails()
            ) View.GONE else View.VISIBLE

        memberItemView?.findViewById<TextView>(R.id.menu_text)?.setText(
            if (DataStore2.isVipCheckPassed && DataStore2.getGuideFlag() == false) {
                R.string.menu_renew
            } else {
                R.string.menu_vip
            }
        )

        vipBadgeView?.visibility =
            if (DataStore2.isVipCheckPassed) View.VISIBLE else View.GONE

        vipStatusText?.setTextColor(
            if (DataStore2.isVipCheckPassed) {
                ContextCompat.getColor(activity, R.color.primary)
            } else {
                ContextCompat.getColor(activity, R.color.color_normal_text)
            }
        )
    }

    override fun onClick(view: View?) {
        // The drawer closes on every click before the id is matched, so even an unmatched view
        // closes it.
        binding.drawerLayout.closeDrawers()
        when (view?.id) {
            R.id.menu_account_info -> {
                Analytics.logEvent(activity, Analytics.EventNames.menuAccountInfoClick())
                activity.startActivity(
                    Intent(activity, ActivityRouter.instance.getAccountInfoActivityClass())
                )
            }
            R.id.menu_vip -> {
                // Non-VIP users go to the pay screen with get_vip as its entry source, and the
                // renew steps below are skipped.
                if (!DataStore2.isVipCheckPassed) {
                    Analytics.logEvent(activity, Analytics.EventNames.menuGetVipClick())
                    activity.startActivity(
                        VipPayFragment.createVipIntent(activity).putExtra("extra_s_vip_root", "get_vip")
                    )
                    return
                }

                // The user is VIP but has no selected details, so there is nothing to renew.
                // Refreshing hides the item instead of calling launchPurchase without details.
                if (!SkuDetailsUtil.hasSelectedDetails()) {
                    refreshVipState()
                    return
                }

                // Only a VIP user with selected details reaches this point; those details go to
                // the purchase flow tagged menu_renew.
                Analytics.logEvent(activity, Analytics.EventNames.menuRenewClick())
                BillingManager.launchPurchase(
                    activity,
                    SkuDetailsUtil.getInstance().selectedDetails,
                    "menu_renew"
                )
            }
            R.id.menu_free_coin -> {
                Analytics.logEvent(activity, Analytics.EventNames.menuFreeCoinClick())
                // Starts no activity itself; it posts an invite event to the object returned by
                // openInviteActivity().
                StateConstants.openInviteActivity().postValue(StateConstants.inviteEvent())

            }
            R.id.menu_filter -> {
                Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.menuFilterClick())
                activity.startActivity(
                    Intent(activity, ActivityRouter.instance.getFilterActivityClass())
                )
            }
            R.id.menu_blocked_apps -> {
                activity.startActivity(
                    Intent(activity, ActivityRouter.instance.getBlockedOnlyActivityClass())
                )
            }
            R.id.menu_privacy_policy -> {
                Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.menuPrivacyPolicyClick())
                // Wraps the share intent from MainActivityViewModel in a system chooser titled
                // with the menu_privacy_policy string.
                activity.startActivity(
                    Intent.createChooser(
                        MainActivityViewModel.createShareIntent(activity),
                        activity.getString(R.string.menu_privacy_policy)
                    )
                )
            }
            R.id.menu_settings -> {
                Analytics.logEvent(activity, Analytics.EventNames.menuSettingsClick())
                activity.startActivity(
                    Intent(activity, ActivityRouter.instance.getSettingsActivityClass())
                )
            }
            R.id.menu_feedback_support -> {
                Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.menuFeedbackClick())
                activity.startActivity(
                    Intent(activity, ActivityRouter.instance.getFeedbackAndSupportActivityClass())
                )
            }

        }
    }


    private fun bindItem(id: Int) {
        // The lookup runs lazily; if header 0 is missing, vipMenuView stays null and the lookup is
        // tried again on the next call.
        if (vipMenuView == null) {
            getRootView()?.let { root ->
                vipMenuView = root.findViewById(R.id.menu_container)
                if (vipBadgeView == null) vipBadgeView = root.findViewById(R.id.vip_badge)
                if (vipStatusText == null) vipStatusText = root.findViewById(R.id.vip_status_text)
            }
        }

        // A missing item also leaves icon and text null, and setItemContent then does nothing.
        val item = vipMenuView?.findViewById<View>(id)
        item?.setOnClickListener(this)

        val icon = item?.findViewById<ImageView>(R.id.menu_icon)
        val text = item?.findViewById<TextView>(R.id.menu_text)

        when (id) {
            R.id.menu_account_info ->
                setItemContent(icon, R.drawable.drawer_account_icon, text, R.string.menu_get_vip)
            R.id.menu_free_coin -> {
                // Hidden at bind time, but it still gets its listener and content.
                item?.visibility = View.GONE

                setItemContent(icon, R.drawable.ic_menu_free_coin, text, R.string.free_coin)

            }

            R.id.menu_blocked_apps ->
                setItemContent(icon, R.drawable.drawer_menu_blcok_inactive, text, R.string.menu_blocked_apps)
            R.id.menu_feedback_support ->
                setItemContent(icon, R.drawable.menu_feedback_support, text, R.string.menu_faq)
            R.id.menu_settings ->
                setItemContent(icon, R.drawable.menu_settings_icon, text, R.string.menu_contact_us)

            R.id.menu_privacy_policy ->
                setItemContent(icon, R.drawable.menu_privacy_policy_icon, text, R.string.menu_legal)

            R.id.menu_filter -> {
                setItemContent(icon, R.drawable.menu_filter_icon, text, R.string.menu_filter)
            }

            R.id.menu_vip -> {
                setItemContent(icon, R.drawable.menu_vip_icon, text, R.string.menu_vip)
                // Fake bold is added to the existing flags, keeping the others set.
                text?.let { it.paintFlags = it.paintFlags or Paint.FAKE_BOLD_TEXT_FLAG }
                text?.setTextColor(ContextCompat.getColor(activity, R.color.primary))
                // Only the first VIP item bound is kept, so later refreshVipState calls keep
                // targeting it.
                if (memberItemView == null) memberItemView = item
                refreshVipState()
            }
        }
    }

    private fun setItemContent(icon: ImageView?, iconRes: Int, text: TextView?, textRes: Int) {
        icon?.setImageResource(iconRes)
        text?.setText(textRes)
    }

    private fun getRootView(): View? = binding.navigationView.getHeaderView(0)
}
