/*
 * Keeps a most-recent-first list of node keys in NodeManager.recentIds and saves it as JSON under
 * "lastNodeIds". The key depends on the node. For a purchased user with vip equal to 0, it is the
 * app name when tabIndex is not 0, or the country when tabIndex is 0. Otherwise it is the node id.
 */
package com.landerex.ui.fragment

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.landerex.bean.AccNodeBean
import com.calsatra.android.common.UserManager
import com.calsatra.android.node.NodeManager

/**
 * Moves the key of the given node to the front of the recent node list and saves the list.
 */
internal class RecentNodeUpdateJob(
    private val bean: AccNodeBean
) {
    fun update() {
        val vip = bean.vip
        val purchased = UserManager.isPurchased()

        // A null vip or any vip other than 0 falls through to the id branch, as does any user who
        // has not purchased.
        if (purchased && vip != null && vip == 0) {
            if (bean.tabIndex != 0) {
                // A null app or name skips the reorder, but the unchanged list is still saved
                // below.
                bean.app?.name?.let { appName ->
                    NodeManager.recentIds.remove(appName)
                    // Removing before inserting keeps each key once; for example, [a, b, c]
                    // updated with b becomes [b, a, c].
                    NodeManager.recentIds.add(0, appName)
                }
            } else {
                bean.country?.let { country ->
                    NodeManager.recentIds.remove(country)
                    NodeManager.recentIds.add(0, country)
                }
            }
        } else {
            NodeManager.recentIds.remove(bean.id)
            NodeManager.recentIds.add(0, bean.id)
        }

        // The true argument writes with commit, synchronously, rather than apply.
        SPUtils.getInstance().put(
            "lastNodeIds",
            GsonUtils.toJson(NodeManager.recentIds),
            true
        )
    }
}
