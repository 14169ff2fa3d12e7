/*
 * Listener for loaded node lists; a null list is skipped by the safe call.
 */
package com.calsatra.android.ui.activity

import com.calsatra.android.node.NodeItem
import com.calsatra.android.node.NodeListListener

class NodeListCallback : NodeListListener {
    override fun onNodesLoaded(nodeList: List<NodeItem>?) {
        nodeList?.forEach { node ->

        }
    }
}
