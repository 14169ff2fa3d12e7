/*
 * Draws the currently selected node from DataStore.curNode into the home banner: flag image,
 * title, subtitle, VIP or free tag, card style and icon margin. updateState is the only entry
 * point; it moves itself onto the main thread, stops if the host activity is gone, then takes one
 * of two looks. With no node, or a node that counts as recommended, the banner shows the generic
 * smart-connection look. Otherwise it shows that node's own flag and titles. Every view reference
 * is nullable and reached through safe calls, so a layout may omit any of them.
 */
package com.calsatra.android.home

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.R
import com.calsatra.android.databinding.LayoutNodeBannerBinding
import com.calsatra.android.databinding.LayoutServerButtonBinding
import com.calsatra.android.home2.HomeFragment
import com.calsatra.android.base.BaseUtils
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.ImageLoader

/**
 * 管理节点状态UI显示的组件
 */
class NodeStatusView(
    private val fragment: Fragment,
    private val binding: LayoutNodeBannerBinding?,
    private val stubLlCountry: LayoutServerButtonBinding?,
    private val ivCountry: ImageView?,
    private val tvCountry: TextView?,
    private val tvCity: TextView?
) {

    /**
     * Callable from any thread; the same state is simply re-applied on the main thread, and the
     * last call wins.
     */
    fun updateState(state: BaseService.State) {
        // Views may only be touched on the main thread, so the call is reposted there; the
        // re-entered call then passes this check and runs normally.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { updateState(state) }
            return
        }
        val activity = fragment.activity
        // Skips work for a dead host, because Glide.with rejects a destroyed activity and views
        // would be stale anyway.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }
        val bean = DataStore.curNode
        val llLocation = tvCity
        // The banner flag and the parent HomeFragment's tab icon get the same image for a specific
        // node; the second entry is null when the parent is not a HomeFragment.
        val sameAsCountrys = listOf<ImageView?>(ivCountry, (fragment.parentFragment as? HomeFragment)?.tabIcon)
        // Disabled by default; only the recommended paths re-enable it, and then only for
        // VIP-checked users, so a specific node leaves it disabled.
        tvCountry?.setEnabled(false)
        binding?.ivVip?.setSelected(DataStore2.isVipCheckPassed())
        (tvCountry?.parent as? ViewGroup)?.setSelected(DataStore2.isVipCheckPassed())

        var isRecommend = false
        // No node selected: the banner falls back to the smart-connection look with the subtitle
        // hidden.
        if (bean == null) {
            isRecommend = true
            stubLlCountry?.cvCountry?.cardElevation = 0f
            stubLlCountry?.cvCountry?.setCardBackgroundColor(fragment.resources.getColor(R.color.theme_bg))
            ImageLoader.loadResource(activity, if (DataStore2.isVipCheckPassed()) R.drawable.ic_unknow_red else R.drawable.ic_unknow, ivCountry)
            tvCountry?.setEnabled(DataStore2.isVipCheckPassed())
            ImageLoader.loadResource(activity, R.drawable.ic_home_location_show, (fragment.parentFragment as? HomeFragment)?.tabIcon)
            tvCountry?.setVisibility(View.VISIBLE)
            tvCountry?.setText(R.string.smart_connection)
            llLocation?.setVisibility(View.GONE)
            // Core.stopService() runs only in the null-bean branch and only while Connected.
            if (state == BaseService.State.Connected) {
                Core.stopService()
            }
        } else {
            DataStore.state
            // 显示为智能连接: 节点可用、选择最佳且尚未尝试连接
            isRecommend = (bean.vip == 0 || DataStore2.isVipCheckPassed()) && bean.selectBest && bean.hadTryConnect != true
            // A recommended node gets a flat card on the theme background; a specific node gets a
            // raised white card.
            if (isRecommend) {
                stubLlCountry?.cvCountry?.cardElevation = 0f
                stubLlCountry?.cvCountry?.setCardBackgroundColor(fragment.resources.getColor(R.color.theme_bg))
            } else {
                stubLlCountry?.cvCountry?.cardElevation = 3f
                stubLlCountry?.cvCountry?.setCardBackgroundColor(fragment.resources.getColor(R.color.white))
            }
            llLocation?.setVisibility(View.VISIBLE)
            if (isRecommend) {
                ImageLoader.loadResource(activity, if (DataStore2.isVipCheckPassed()) R.drawable.ic_unknow_red else R.drawable.ic_unknow, ivCountry)
                tvCountry?.setEnabled(DataStore2.isVipCheckPassed())
                ImageLoader.loadResource(activity, R.drawable.ic_home_location_show, (fragment.parentFragment as? HomeFragment)?.tabIcon)
            } else {
                val vip = bean.vip
                // Parsed as (vip == 2) || isBt: these nodes load a remote icon, with the default
                // drawable as both placeholder and error image.
                if (vip != null && vip == 2 || bean.isBt) {
                    val defaultDrawable = bean.getDefaultDrawable(DataStore2.getApplicationInstance())
                    sameAsCountrys.forEach { imageView ->
                        ImageLoader.load(activity, bean.icon, defaultDrawable, defaultDrawable, imageView)
                    }
                } else {
                    sameAsCountrys.forEach { imageView ->
                        if (imageView != null) {
                            // Cancels any pending Glide load first, so a late remote icon cannot
                            // overwrite the local flag set below.
                            Glide.with(activity).clear(imageView)
                        }
                        if (imageView != null) {
                            // The flag is looked up by resource name, with "flag_default" used
                            // when no drawable matches.
                            var drawable = BaseUtils.getDrawableByName(DataStore2.getApplicationInstance(), bean.getLocationDrawName())
                            if (drawable == null) {
                                drawable = BaseUtils.getDrawableByName(DataStore2.getApplicationInstance(), "flag_default")
                            }
                            imageView.setImageDrawable(drawable)
                        }
                    }
                }
            }
            tvCountry?.setText(
                if (isRecommend) fragment.getString(R.string.smart_connection) else bean.getTitle(DataStore2.getApplicationInstance())
            )
            llLocation?.setText(bean.getSubTitle(DataStore2.getApplicationInstance()))
            // The subtitle text is always set but stays hidden for a recommended node.
            llLocation?.setVisibility(if (isRecommend) View.GONE else View.VISIBLE)
        }

        // The icon's start-side margin is dp_21 for the recommended look and dp_11_8 otherwise; it
        // is the left margin in LTR layouts and the right margin in RTL.
        if (DataStore2.getApplicationInstance().resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            (ivCountry?.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = DataStore2.getApplicationInstance().resources.getDimension(if (isRecommend) R.dimen.dp_21 else R.dimen.dp_11_8).toInt()
        } else {
            (ivCountry?.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = DataStore2.getApplicationInstance().resources.getDimension(if (isRecommend) R.dimen.dp_21 else R.dimen.dp_11_8).toInt()
        }
        // Reads curNode again instead of bean. A null node or null vip shows neither tag, vip > 0
        // shows VIP, vip == 0 shows free, and the recommended look hides both.
        binding?.tagVip?.visibility = if ((DataStore.curNode?.vip ?: 0) > 0 && !isRecommend) View.VISIBLE else View.GONE
        binding?.tagFree?.visibility = if ((DataStore.curNode?.vip == 0) && !isRecommend) View.VISIBLE else View.GONE
        // Ends any loading state: hides the spinner, re-enables the server button and unselects
        // its arrow.
        stubLlCountry?.loadingView?.setVisibility(View.GONE)
        stubLlCountry?.llServer?.isEnabled = true
        stubLlCountry?.ivServerArrow?.isSelected = false
    }

}
