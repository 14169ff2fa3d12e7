/*
 * Binds one row of a node list in a RecyclerView and handles taps on it. bind() branches on the
 * view type: type 1 is a banner row whose text depends on item.vip and on whether the host is
 * NodeSearchActivity, and every other type draws a node or group row with its flag or icon, name,
 * VIP or sign icon and selection state. onClick either expands or collapses a group through the
 * adapter, sends an unpaid VIP choice to a purchase screen, or selects the node through
 * connectNode. connectNode writes DataStore.curNode and selectedNodeId, refreshes the old row and
 * reports back to the host activity. bind() must run before onClick, because item is lateinit, and
 * looked-up views are cached for the life of the holder.
 */
package com.calsatra.android.nodelist

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.base.BaseUtils
import com.calsatra.android.databinding.CheckRowBinding
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.NodeSearchActivity
import com.calsatra.android.utils2.ImageLoader
import com.calsatra.android.utils2.VpnEventReporter
import com.calsatra.android.ads5.StateConstants
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.promotion2.PurchaseTracker
import com.calsatra.android.vip.VipPayFragment
import zendesk.chat.R
import java.util.Locale

class NodeViewHolder(
    private val activity: FragmentActivity?,
    private val adapter: NodeAdapter,
    itemView: View,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    /**
     * Maps a view id to the view found under itemView, so repeated binds of a recycled holder skip
     * findViewById.
     */
    private val viewCache: SparseArray<View> = SparseArray<View>()
    /**
     * Set by bind(). onClick, connectNode and onFreeLabClick all read it, so a tap before the
     * first bind would throw on this lateinit property.
     */
    lateinit var item: AccNodeBean
    private val context: Context = itemView.context

    /**
     * Rotates the arrow from 180 to 0 degrees about its centre. fillAfter keeps the final rotation
     * drawn after the animation ends, because the view's own rotation is never changed. direct
     * uses a 1 ms duration, so the state is restored without a visible turn.
     */
    private fun collapseArrow(arrow: View?, direct: Boolean) {
        val animation1: Animation = RotateAnimation(
            180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation1.setDuration((if (direct) 1 else 300).toLong())
        animation1.fillAfter = true
        if (arrow != null) {
            arrow.startAnimation(animation1)
        }
    }

    /**
     * The reverse turn, from 0 to 180 degrees. bind() calls it with direct = true to restore an
     * expanded arrow on a recycled row, and onClick calls it with the 300 ms duration.
     */
    private fun expandArrow(arrow: View?, direct: Boolean) {
        val animation1: Animation = RotateAnimation(
            0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation1.setDuration((if (direct) 1 else 300).toLong())
        animation1.fillAfter = true
        if (arrow != null) {
            arrow.startAnimation(animation1)
        }
    }

    private fun canToggle(): Boolean {
        return true
    }

    /**
     * Fills the row from data. Type 1 rows only set banner texts and visibilities. Other rows
     * reset every flag, icon and selection state, because the holder may still show a previous
     * item.
     */
    fun bind(isLoaction: Boolean, data: AccNodeBean) {
        this.item = data
        // Search mode is decided by the type of the host context, not by the adapter.
        val isSearch = this.itemView.context is NodeSearchActivity
        if (this.itemViewType == 1) {
            findViewCached<View?>(R.id.free_node_tv_bottom)?.setVisibility(View.GONE)
            findViewCached<RelativeLayout?>(R.id.order_content_rl)?.setVisibility(View.GONE)
            findViewCached<TextView?>(R.id.free_node_subtitle_tv)?.setVisibility(View.GONE)
            // vip 2 and vip 1 rows share the paid-banner background. Only vip 2 in search mode
            // shows the filtered count, formatted into one of two strings chosen by tabIndex (1 or
            // any other value).
            if (this.item.vip == 2 || data.vip == 1) {
                if (this.item.vip == 2) {
                    if (isSearch) {
                        findViewCached<TextView?>(R.id.free_node_tv)?.setText(
                            itemView.context.resources
                                .getString(
                                    if (this.item.tabIndex == 1) 2131887588 else 2131886821,
                                    this.item.filterCount.toString()
                                )
                        )
                    } else {
                        findViewCached<TextView?>(R.id.free_node_tv)?.setText(2131887729)
                        showVipBanner()
                    }
                    (if (isSearch) findViewCached<View?>(R.id.v20_free_node_tv_bottom) else null)
                        ?.setVisibility(View.GONE)
                } else {
                    findViewCached<TextView?>(R.id.free_node_tv)?.setText(2131887726)
                    showVipBanner()
                }
                findViewCached<View?>(R.id.v20_free_node_tv_bottom)?.setBackgroundResource(2131099777)
            } else {
                // Any other vip value shows the limited-list text: with the filtered count in
                // search mode, or with the search hint label and arrow otherwise.
                if (isSearch) {
                    findViewCached<TextView?>(R.id.free_node_tv)?.setText(
                        itemView.context.resources
                            .getString(
                                R.string.limited_server,
                                this.item.filterCount.toString()
                            )
                    )
                } else {
                    findViewCached<TextView?>(R.id.free_node_tv)?.setText(R.string.v20_limited_list_node_tip)
                    findViewCached<TextView?>(2131363828)?.setText(R.string.v20_search_more_server_noti)
                    findViewCached<ImageView?>(R.id.order_content_right_icon)?.setBackgroundResource(R.drawable.v20_list_arrow)
                }
                findViewCached<View?>(R.id.v20_free_node_tv_bottom)?.setBackgroundResource(R.color.transparent)
            }
            // Search mode then hides the bottom strip, the label and the arrow whatever the vip
            // value, which overrides what the branches above set.
            if (isSearch) {
                findViewCached<View?>(R.id.v20_free_node_tv_bottom)?.setVisibility(View.GONE)
                findViewCached<View?>(2131363828)?.setVisibility(View.GONE)
                findViewCached<View?>(R.id.order_content_right_icon)?.setVisibility(View.GONE)
                findViewCached<View?>(R.id.search_free_node_masks)
                    ?.setBackgroundResource(2131099745)
            }
        } else {
            findViewCached<TextView?>(R.id.order_warmback_tv)?.setVisibility(View.GONE)
            this.itemView.setEnabled(true)
            if (this.itemViewType != 1) {
                this.itemView.setOnClickListener(this)
            }
            val name = findViewCached<TextView?>(R.id.country_name_tv)
            // Best-node and free-group rows hide the second name line; all others show it.
            name?.setVisibility(if (!item.isBestNode && !item.isFreeGroup) View.VISIBLE else View.GONE)
            val subtitle = findViewCached<TextView?>(R.id.subtitle_tv)
            // The plural "nodes" string takes the number of child nodes, with a null list counted
            // as 0. For example, 3 children give the quantity 3 for both the plural choice and the
            // number shown.
            if (item.isCountryGroup && subtitle != null) {
                subtitle.setText(
                    context.resources
                        .getQuantityString(
                            R.plurals.nodes, item.countryChild?.size ?: 0,
                            item.countryChild?.size ?: 0
                        )
                )
            }
            // A recycled holder may still hold another item's arrow animation. Expanded groups get
            // an instant 180-degree turn, and collapsed ones have the animation cleared so the
            // arrow returns to its unrotated state.
            if (item.isSpecialGroup) {
                if (item.isExpanded) {
                    expandArrow(itemView.findViewById<View?>(R.id.check_iv), true)
                } else {
                    itemView.findViewById<View?>(R.id.check_iv)?.clearAnimation()
                }
            }
            val bottom: ImageView? = findViewCached<ImageView?>(R.id.cross_iv)
            val cardView = findViewCached<CardView?>(R.id.flag_card_view)
            // Best-node rows get a flat card with a blue background. Other rows get elevation 3
            // and white.
            if (item.isBestNode) {
                cardView?.setCardElevation(0f)
                cardView?.setCardBackgroundColor(itemView.context.resources.getColor(R.color.v20_blue_f1f))
            } else {
                cardView?.setCardElevation(3f)
                cardView?.setCardBackgroundColor(itemView.context.resources.getColor(R.color.white))
            }
            // These tags are hidden first so that no earlier item's markers stay on a reused row.
            findViewCached<View?>(R.id.v20_node_list_tag_vip_new)?.setVisibility(View.GONE)
            findViewCached<View?>(R.id.v20_node_list_item_mark)?.setVisibility(View.GONE)
            findViewCached<View?>(R.id.v20_vip_icon_mask)?.setVisibility(View.GONE)
            // The "new" tag shows only on vip 0 rows that are not the best node, and only while
            // DataStore2.isVipCheckPassed() is false.
            findViewCached<View?>(R.id.v20_vip_new_tag)
                ?.setVisibility(if (data.vip != 0 || DataStore2.isVipCheckPassed() || data.isBestNode) View.GONE else View.VISIBLE)
            if (data.vip != 0) { //vip 区域
                // VIP rows show the VIP icon in cross_iv unless auto config is enabled or the row
                // is the best node.
                bottom?.setVisibility(if (GlobalConfig.isAutoConfigEnabled() || data.isBestNode) View.GONE else View.VISIBLE)
                bottom?.setImageResource(R.drawable.v20_vip_icon) //VIP icon
                val viewById = findViewCached<View?>(R.id.v20_node_list_tag_vip_new)
                // The VIP "new" tag needs all of these: the experiment enabled, the VIP icon
                // actually visible, and either an AppMainActivity host or a failed VIP check.
                viewById?.setVisibility(
                    if (!ExperimentManager.isVipTagEnabled() || bottom == null || bottom.visibility != View.VISIBLE || !(activity is AppMainActivity || !DataStore2.isVipCheckPassed())
                    ) View.GONE else View.VISIBLE
                )
            } else {
                // A signLevel outside 1..4 is reloaded from DataStore.signLevels by node id. A missing
                // entry becomes 0, which falls to the else icon.
                if (item.signLevel < 1 || item.signLevel >= 5) {
                    item.signLevel =
                        (DataStore.signLevels.get(item.id) as Int?) ?: 0
                }
                // Levels 1, 2 and 3 have their own icons. Every other value, including 4 and the 0
                // fallback, uses the last icon.
                bottom?.setImageResource(
                    when (item.signLevel) {
                        1 -> R.drawable.online_node_lock
                        2 -> R.drawable.server_sign_1_2_list
                        3 -> R.drawable.server_sign_2_2_list
                        else -> R.drawable.server_sign_3_2_list
                    }
                )
                bottom?.setVisibility(View.GONE)
            }
            // Best-node rows use the fixed best-node string. Other rows use the localized country
            // name for the show-name code, or the raw data.country when that lookup returns null.
            findViewCached<TextView?>(R.id.name_go_tv)?.let { nameTv ->
                val nameText: String?
                if (item.isBestNode) {
                    nameText = nameTv.context
                        .getString(R.string.best_node)
                } else {
                    val countryNameByCode =
                        BaseUtils.getCountryName(nameTv.context, item.getCountryShowNameCode())
                    if (countryNameByCode != null) {
                        nameText = countryNameByCode
                    } else {
                        nameText = data.country
                    }
                }
                nameTv.text = nameText
            }
            // Passes the literal "null" when the view or its text is missing. highlightSearchMatch
            // only acts inside NodeSearchActivity.
            highlightSearchMatch(
                findViewCached<TextView?>(R.id.name_go_tv)?.text?.toString() ?: "null",
                findViewCached<TextView?>(R.id.name_go_tv)
            )
            val appIconIv = findViewCached<ImageView?>(R.id.app_icon_iv)
            // Special groups show the stream avatar for app type 0 and the server-app avatar
            // otherwise. Plain vip 0 or 1 rows that are not isBt show a local flag, and all
            // remaining rows load data.icon remotely.
            if (item.isSpecialGroup) {
                appIconIv?.setImageResource(
                    if (item.app?.type == 0) R.drawable.icon_group_avatar_stream else R.drawable.icon_avatar_server_app
                )
            } else if (item.vip == 0 || item.vip == 1) {
                if (!item.isBt) {
                    if (appIconIv != null) {
                        // Clears any Glide request still tied to this ImageView, so that an
                        // earlier asynchronous load for a reused row cannot replace the flag set
                        // below.
                        Glide.with(itemView.context).clear(appIconIv)
                    }
                    if (appIconIv != null) {
                        // Looks up the flag drawable by name and falls back to the drawable named
                        // "flag_default" when that lookup returns null.
                        BaseUtils.getDrawableByName(appIconIv.context, item.getLocationDrawName())
                            ?.let { appIconIv.setImageDrawable(it) }
                            ?: appIconIv.setImageDrawable(
                                BaseUtils.getDrawableByName(
                                    appIconIv.context,
                                    "flag_default"
                                )
                            )
                    }
                } else {
                    val defaultDrawable: Int =
                        data.getDefaultDrawable(context)
                    // The default drawable from data is passed as both the placeholder and the
                    // error image.
                    ImageLoader.load(
                        context, data.icon, defaultDrawable,
                        defaultDrawable, appIconIv
                    )
                }
            } else {
                val defaultDrawable: Int = data.getDefaultDrawable(context)
                ImageLoader.load(
                    context, data.icon, defaultDrawable,
                    defaultDrawable, appIconIv
                )
            }
            // vip 0 or 1 rows take their subtitle from data. Special groups get a fixed stream or
            // app title plus a subtitle, chosen by app type 0 versus any other type, and the
            // remaining rows show appShowName.
            if (item.vip == 0 || item.vip == 1) {
                name?.setText(
                    data.getSubTitle(DataStore2.getApplicationInstance())
                )
            } else {
                if (data.isSpecialGroup) {
                    if (data.app?.type == 0) {
                        name?.setText(this.itemView.context.getString(R.string.stream_name))
                        findViewCached<TextView?>(R.id.subtitle1_tv)
                            ?.setText(
                                DataStore2.getApplicationInstance().getString(
                                    R.string.stream_list_subtitle
                                )
                            )
                    } else {
                        name?.setText(this.itemView.context.getString(R.string.app_name))
                        findViewCached<TextView?>(R.id.subtitle1_tv)
                            ?.setText(
                                DataStore2.getApplicationInstance().getString(
                                    R.string.game_list_subtitle
                                )
                            )
                    }
                } else {
                    name?.setText(data.appShowName)
                }
                // The name background's drawable level follows the app type, or 0 without an app,
                // so a level-list background can switch its look per type.
                name?.getBackground()?.setLevel(data.app?.type ?: 0)
            }
            // A row counts as selected only when its id equals DataStore.selectedNodeId and the
            // service is Connected or Connecting.
            var isSelected =
                item.id == DataStore.selectedNodeId && (DataStore.state == BaseService.State.Connected || DataStore.state == BaseService.State.Connecting)
            // An id of "0" alone does not identify the entry, so the vip level must also match
            // that of DataStore.curNode for the row to count as selected.
            if (isSelected && item.id == "0") {
                isSelected = item.vip == DataStore.curNode?.vip
            }
            findViewCached<ImageView?>(R.id.checkbox)?.setSelected(isSelected)
            // Group rows are marked when any child is the selected node while connected or
            // connecting. The connection test is the same on every pass, so once the flag turns
            // true it stays true. Example: with children a, b and c, b selected and state
            // Connected, the flag goes false, true, true. When disconnected it is always false.
            if (item.isCountryGroup || item.isFreeGroup) {
                var isConnecting: Boolean = false
                for (child in item.countryChild ?: emptyList()) {
                    isConnecting = (isConnecting || child.id == DataStore.selectedNodeId) &&
                            (DataStore.state == BaseService.State.Connected || DataStore.state == BaseService.State.Connecting)
                }
                // On tab 0 the mark goes on name_go_tv, and also on the checkbox for free groups.
                // On other tabs it goes on the second name line.
                if (item.tabIndex == 0) {
                    findViewCached<TextView?>(R.id.name_go_tv)?.setSelected(isConnecting)
                    if (item.isFreeGroup) {
                        findViewCached<ImageView?>(R.id.checkbox)?.setSelected(isConnecting)
                    }
                } else {
                    name?.setSelected(isConnecting)
                }
            } else {
                findViewCached<TextView?>(R.id.name_go_tv)?.setSelected(isSelected)
                name?.setSelected(isSelected)
            }
            findViewCached<View?>(R.id.v20_node_connect_status)?.setSelected(isSelected)
            highlightSearchMatch(
                name?.getText()?.toString() ?: "null",
                name
            )
            // The bottom spacer is shown only while the group is collapsed.
            findViewCached<View?>(R.id.bottom_height_ll)
                ?.setVisibility(if (!item.isExpanded) View.VISIBLE else View.GONE)
        }
    }

    // Looks a view up once and keeps it cached by id.
    fun <T : View?> findViewCached(id: Int): T? {
        var view: View? = viewCache.get(id)
        // findViewById returns null for an id missing from the layout. The null is stored, but
        // get() cannot tell it apart from an absent key, so that lookup repeats on every call.
        if (view == null) {
            view = itemView.findViewById<View>(id)
            viewCache.put(id, view)
        }
        // The cast is unchecked. A caller asking for the wrong view class gets a
        // ClassCastException where the result is used, not here.
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

    /**
     * Turns the banner into the free-lab entry. Its container is visible only with auto config
     * enabled, and a tap goes to onFreeLabClick with this holder.
     */
    private fun showVipBanner() {
        findViewCached<TextView?>(2131363828)?.setText(R.string.free_lab)
        findViewCached<ImageView?>(R.id.order_content_right_icon)?.setBackgroundResource(R.drawable.v20_free_lab)
        val btnContainer = findViewCached<RelativeLayout?>(R.id.order_content_rl)
        btnContainer?.setVisibility(if (GlobalConfig.isAutoConfigEnabled()) View.VISIBLE else View.GONE)
        btnContainer?.setOnClickListener { v -> onFreeLabClick(this, v) }
        if (GlobalConfig.isAutoConfigEnabled()) {
            findViewCached<View?>(R.id.free_node_tv_bottom)?.setVisibility(View.GONE)
        }
    }

    /**
     * Colours the first case-insensitive match of the search field text inside value. Both strings
     * are lowercased with the default locale. Example: value "Japan" and query "pa" give indexOf
     * 2, so characters 2 to 4 get the highlight colour, 4 to 5 get the default colour, and 0 to 2
     * also get the default colour because indexOf > 0.
     */
    private fun highlightSearchMatch(value: String, textView: TextView?) {
        if (activity is NodeSearchActivity) {
            val text = activity.findViewById<EditText>(R.id.search_input).getText().toString()
            val substring = text.toString().lowercase(Locale.getDefault())
            val indexOf =
                value.toString().lowercase(Locale.getDefault()).indexOf(substring, 0, false)
            val contains = value.toString().lowercase(Locale.getDefault()).contains(substring)
            // With no match, the whole string gets the default title colour and the method
            // returns. An empty query is not this case: indexOf is 0, the highlight span is empty
            // and all of the text gets the default colour.
            if (!contains || indexOf == -1) {
                val spannableString = SpannableString(value)
                spannableString.setSpan(
                    ForegroundColorSpan(
                        activity.resources
                            .getColor(R.color.v20_default_title_color)
                    ), 0, value.length, 0
                )
                textView?.text = spannableString
                if (LogUtil.isLoggingEnabled) {
                    LogUtil.logDebug(
                        "LocationOrVipDataAdapter",
                        "v19,2,v19,7,2023/6/2,onBindViewHolder,2:"
                    )
                }
                return
            }
            val spannableString2 = SpannableString(value)
            spannableString2.setSpan(
                ForegroundColorSpan(
                    activity.resources
                        .getColor(R.color.v20_color_0875FF)
                ),
                indexOf, indexOf + substring.length, 0
            )
            spannableString2.setSpan(
                ForegroundColorSpan(
                    activity.resources
                        .getColor(R.color.v20_default_title_color)
                ),
                substring.length + indexOf, value.length, 0
            )
            val spannableString3 = spannableString2
            if (indexOf > 0) {
                spannableString3.setSpan(
                    ForegroundColorSpan(
                        activity.resources
                            .getColor(R.color.v20_default_title_color)
                    ), 0, indexOf, 17
                )
            }
            if (textView != null) {
                textView.setText(spannableString3)
            } else if (LogUtil.isLoggingEnabled) {
                LogUtil.logDebug(
                    "LocationOrVipDataAdapter",
                    "v19,2,v19,7,2023/6/2,onBindViewHolder,1:"
                )
            }
        }
    }

    /**
     * The order of checks is: the click throttle first, then an already-selected plain node, then
     * the choice of the node to connect, group toggling, analytics, the VIP gate, and finally the
     * confirmation dialog or the connection itself.
     */
    override fun onClick(v: View?) {
        if (v != null && ClickThrottle.isFastClick(v)) {
            return
        }
        // Tapping a node that is already selected only closes a host that is not AppMainActivity.
        // Free groups and the best node are excluded, so tapping them again picks a node afresh.
        if (findViewCached<ImageView?>(R.id.checkbox)?.isSelected == true && !this.item.isFreeGroup && !this.item.isBestNode) {
            if (LogUtil.isLoggingEnabled) {
                LogUtil.logDebug("TAG-NODES-OPT", "click return,the node has selected!")
            }
            if (activity !is AppMainActivity && activity != null) {
                activity.finish()
                return
            }
            return
        }
        if (canToggle()) {
            // Captured before anything changes, so it is the previously selected id. connectNode
            // passes it to the adapter to refresh that old row.
            val id = DataStore.selectedNodeId
            var connectingNode: AccNodeBean? = null
            if (this.item.isFreeGroup) {
                // A free group connects to a random child. getOrNull gives null for an empty list
                // or an index out of range, and that null carries through the rest of the method.
                connectingNode = item.countryChild?.let {
                    it.getOrNull(DataStore2.getRandomIndex(it.size))
                }
            } else if (this.item.isBestNode) {
                connectingNode = this.item.bestNode
            } else {
                connectingNode = this.item
            }
            connectingNode?.selectBest = item.isBestNode
            // Group rows only expand or collapse and then return; they never connect.
            if (this.item.isCountryGroup || this.item.isSpecialGroup) {
                // For special groups, one branch logs the group-click event on collapse and the
                // other logs it on expand, so both directions are counted.
                if (this.item.isSpecialGroup && this.item.isExpanded) {
                    if (this.item.app?.type == 0) {
                        Analytics.logEvent(context, Analytics.getStreamGroupClickEvent())
                    } else {
                        Analytics.logEvent(context, Analytics.getAppGroupClickEvent())
                    }
                }
                if (!this.item.isExpanded) {
                    // The adapter is called before isExpanded flips below, so expandGroup and
                    // collapseGroup see the state from before the tap.
                    adapter.expandGroup(this.item)
                    expandArrow(v?.findViewById<View?>(R.id.check_iv), false)
                    if (this.item.isSpecialGroup) {
                        if (this.item.app?.type == 0) {
                            Analytics.logEvent(context, Analytics.getStreamGroupClickEvent())
                        } else {
                            Analytics.logEvent(context, Analytics.getAppGroupClickEvent())
                        }
                    }
                } else {
                    adapter.collapseGroup(this.item)
                    collapseArrow(v?.findViewById<View?>(R.id.check_iv), false)
                }
                this.item.isExpanded = !this.item.isExpanded
                // The spacer is updated directly on the tapped view, because the row is not
                // rebound here.
                v?.findViewById<View?>(R.id.bottom_height_ll)
                    ?.setVisibility(if (!this.item.isExpanded) View.VISIBLE else View.GONE)
                // Without a live connection, both name views lose their selected mark.
                if (DataStore.state != BaseService.State.Connected && DataStore.state != BaseService.State.Connecting) {
                    v?.findViewById<View?>(R.id.name_go_tv)?.setSelected(false)
                    v?.findViewById<View?>(R.id.country_name_tv)?.setSelected(false)
                }
                return
            }
            // Tab 0 sends the select-node event with a timestamp, a best-server YES or NO flag and
            // the node parameters. Other tabs send the special-node event with its own timestamp
            // key.
            if (this.item.tabIndex == 0) {
                VpnEventReporter.sendEvent(
                    v?.context,
                    Analytics.getSelectNodeEvent(),
                    mutableMapOf<String, Any>("vpn_timestamp" to System.currentTimeMillis())
                        .apply {
                            put("isBestServer", if (item.isBestNode) "YES" else "NO")
                            putAll(VpnEventReporter.buildNodeParams(connectingNode))
                        }
                )
            } else {
                VpnEventReporter.sendEvent(
                    v?.context, Analytics.getSelectSpecialNodeEvent(),
                    mutableMapOf<String, Any>(
                        "select_special_time" to
                                System.currentTimeMillis()
                    ).apply {
                        putAll(VpnEventReporter.buildNodeParams(connectingNode))
                    }
                )
            }
            // The VIP gate: a non-zero vip on the chosen node (null counts as 0) with a failed VIP
            // check never connects. Without an activity it only returns.
            if ((connectingNode?.vip ?: 0) != 0 && !DataStore2.isVipCheckPassed()) {
                if (activity != null) {
                    val vipRun = Runnable { navigateToVip(connectingNode, activity, this) }
                    // App type 0 maps to (3, "stream_servers"), types 1 and 2 to (4,
                    // "game_servers"), and anything else, including null, to (2,
                    // "worldwide_locations"). The number goes to the feature dialog and the text
                    // becomes the purchase entry extra.
                    val pair2 = when (connectingNode?.app?.type) {
                        0 -> Pair(3, "stream_servers")
                        1, 2 -> Pair(
                            4,
                            "game_servers"
                        )

                        else -> Pair(
                            2,
                            "worldwide_locations"
                        )
                    }
                    DataStore2.lastNode = connectingNode
                    // A getPremiumGuide() of null counts as not true, so the free-trial screen is
                    // shown. Otherwise the feature dialog opens instead.
                    if (ExperimentManager.isFreeTrialPageEnabled() && !(DataStore2.getPremiumGuide() == true)) {
                        PurchaseTracker.trackVipConnection(activity, connectingNode, pair2.second)
                        activity.startActivityForResult(
                            VipPayFragment.createVipIntent(activity)
                                .putExtra("extra_s_vip_root", pair2.second)
                                .putExtra(
                                    "EXTRA_I_FREE_TRY_TYPE",
                                    2
                                ), 3
                        )
                        return
                    } else {
                        VipPayFragment.showFeatureDialog(activity, pair2.first)
                        return
                    }
                }
                return
            }
            // A fixed local copy that the Runnable captures for connectNode.
            val bt = connectingNode
            val connectNodeRun: Runnable = object : Runnable {
                override fun run() {
                    connectNode(bt, this@NodeViewHolder, id)
                }
            }
            // The app-name check is case-insensitive and uses Locale.ROOT, so the result does not
            // depend on the device language.
            val isTikTok =
                connectingNode?.app?.name?.lowercase(Locale.ROOT)?.contains("tiktok") == true
            if (isTikTok && activity != null) {
                // The dialog is skipped when never-remind is set or the VIP check has not passed.
                // Otherwise it cannot be cancelled, and the connection runs only when its title
                // text is tapped.
                if (DataStore2.getNeverRemindTiktok() == true || !DataStore2.isVipCheckPassed()) {
                    connectNodeRun.run()
                    return
                } else {
                    val dialogCreate = NoticeDialogUtil.createBindingDialog(
                        activity,
                        R.layout.account_dialog_tiktok_tips
                    )
                    val binding: CheckRowBinding? = dialogCreate.second as? CheckRowBinding
                    val dialog = dialogCreate.first as Dialog?
                    dialog?.setCancelable(false)
                    dialog?.setCanceledOnTouchOutside(false)
                    binding?.titleText?.setOnClickListener { dismissAndRun(dialog, connectNodeRun, it) }
                    binding?.checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
                        onAgreementChecked(
                            buttonView,
                            isChecked
                        )
                    }
                }
            } else {
                connectNodeRun.run()
                return
            }
        }
    }

    companion object {
        /**
         * Stores the chosen node as curNode but the row's own id as selectedNodeId. For a free
         * group or the best node these differ, because curNode is a child or bestNode while the id
         * stays the group row's.
         */
        private fun connectNode(
            connectingNode: AccNodeBean?, viewHolder: NodeViewHolder,
            oldNodeId: String?
        ) {
            DataStore.curNode = connectingNode
            DataStore.selectedNodeId = viewHolder.item.id
            viewHolder.adapter.refreshItemById(oldNodeId)
            val checkboxView = viewHolder.findViewCached<ImageView?>(R.id.checkbox)
            checkboxView?.setSelected(true)
            // The host is told what happened in one of three ways. A secondary screen opened with
            // requestCode extra 2 starts the main activity with the result extras. Any other
            // secondary screen returns RESULT_OK with connect = true and finishes. The main
            // activity receives the result directly.
            if (viewHolder.activity != null) {
                if (viewHolder.activity !is AppMainActivity) {
                    if (viewHolder.activity.intent.getIntExtra("requestCode", 0) == 2) {
                        val intent1 = Intent(
                            viewHolder.activity,
                            ActivityRouter.getAppMainActivityClass()
                        )
                            .putExtra("requestCode", 2)
                            .putExtra("resultCode", -1)
                            .putExtra("connect", true)
                        viewHolder.activity.startActivity(intent1)
                    } else {
                        viewHolder.activity.setResult(
                            -1,
                            Intent().putExtra("connect", true)
                        )
                        viewHolder.activity.finish()
                    }
                } else {
                    viewHolder.activity.dispatchActivityResult(
                        2, -1, Intent()
                            .putExtra("connect", true)
                    )
                }
                DataStore2.connectionStatus = "server_connect"
                // postValue delivers 0 to observers on the main thread. Like the status string, it
                // is set only when an activity is present.
                StateConstants.stateLiveData
                    .postValue(0)
            }
        }

        private fun onAgreementChecked(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // Only a check sets never-remind; unchecking leaves the stored value as it is.
            if (isChecked) {
                DataStore2.setNeverRemindTiktok(true)
            }
        }

        private fun dismissAndRun(
            dialog: Dialog?,
            connectNodeRun: Runnable, view: View?
        ) {
            // Dismisses before connecting, because connectNode may finish the host activity.
            dialog?.dismiss()
            connectNodeRun.run()
        }

        /**
         * Throttled like row taps. The event is chosen by tabIndex (1, 2 or any other value) and
         * logged with the application context, and then the purchase screen opens with the entry
         * "free_lab".
         */
        private fun onFreeLabClick(
            viewHolder: NodeViewHolder,
            view: View
        ) {
            if (ClickThrottle.isFastClick(view)) {
                return
            }
            val eventName: String?
            val tabIndex = viewHolder.item.tabIndex
            if (tabIndex == 1) {
                eventName = Analytics.getFreeLabTab1Event()
            } else if (tabIndex == 2) {
                eventName = Analytics.getFreeLabTab2Event()
            } else {
                eventName = Analytics.getFreeLabEvent()
            }
            Analytics.logEvent(DataStore2.getApplicationInstance(), eventName)

            if (viewHolder.activity != null) {
                PurchaseTracker.trackVipConnection(viewHolder.activity, null)
                viewHolder.activity.startActivityForResult(
                    VipPayFragment.createVipIntent(viewHolder.context)
                        .putExtra("extra_s_vip_root", "free_lab"), 3
                )
            }
        }

        /**
         * Maps app type 0 to the stream trial, types 1 and 2 to the game trial, and everything
         * else to the location trial. With auto config enabled it opens the three-day trial
         * activity; otherwise it tracks the event and opens the VIP payment screen. Each purchase
         * launch in this class uses request code 3.
         */
        private fun navigateToVip(
            b: AccNodeBean?, activity: FragmentActivity,
            viewHolder: NodeViewHolder
        ) {
            val vipType = when (b?.app?.type) {
                0 -> "stream_freetrial"
                1, 2 -> "game_freetrial"
                else -> "location_freetrial"
            }
            if (GlobalConfig.isAutoConfigEnabled()) {
                val intent = Intent(activity, ActivityRouter.getTry3DayPayActivityClass())
                intent.putExtra("extra_s_vip_root", "unlock_speed_banner")
                    .putExtra("extra_s_vip_root", vipType)
                intent.setFlags(65536)
                activity.startActivityForResult(intent, 3)
            } else {
                PurchaseTracker.trackVipConnection(activity, b, vipType)
                if (viewHolder.activity != null) {
                    viewHolder.activity.startActivityForResult(
                        VipPayFragment.createVipIntent(viewHolder.context)
                            .putExtra("extra_s_vip_root", vipType), 3
                    )
                }
            }
        }
    }
}
