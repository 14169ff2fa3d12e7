/*
 * Picks a random node from nodeList and passes it, with updatedNodes, to the activity. Afterwards
 * it calls l.b2 with the activity, the value of l.a.B0(), and a map of the current network's name.
 */
package com.calsatra.android.ui.activity

import com.google.firebase.l
import com.calsatra.android.AppContext
import com.landerex.bean.AccNodeBean
import com.calsatra.android.config.ColdLaunchConfig
import com.calsatra.android.config.NetworkNames

class SaveNodeAction(
    private val nodeList: List<AccNodeBean>,
    private val activity: MainActivity,
    private val updatedNodes: List<AccNodeBean>
) : Function0<Unit> {
    override fun invoke() {
        // Needs a non-empty nodeList, since the index must fall in 0 until size; with three nodes,
        // randomInt(3) picks the index.
        val selectedNode = nodeList[AppContext.randomInt(nodeList.size)]
        activity.updateAccNodes(selectedNode, updatedNodes)
        l.b2(
            activity, l.a.B0(),
            mapOf("current_network" to NetworkNames.nameOf(ColdLaunchConfig.currentNetwork()))
        )
    }
}
