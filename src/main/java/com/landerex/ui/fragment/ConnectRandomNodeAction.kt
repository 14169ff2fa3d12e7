/*
 * Picks a random node from list and selects it on the main activity together with the separate
 * nodes list. It then calls l.L2 with the context, l.a_4.h1() and a map holding the current
 * network type.
 */
package com.landerex.ui.fragment

import com.google.firebase.l
import com.landerex.bean.AccNodeBean
import com.calsatra.android.AppConfig
import com.calsatra.android.common.NetworkUtils
import com.calsatra.android.common.PayChannel

internal class ConnectRandomNodeAction(
    private val list: List<AccNodeBean>,
    private val activity: MainActivity,
    private val nodes: List<AccNodeBean>
) : () -> Unit {
    override fun invoke() {
        // list must be non-empty, since indexing an empty list throws.
        val bean = list[AppConfig.randomIndex(list.size)]
        MainActivity.selectNodeOnActivity(activity, bean, nodes)

        l.L2(
            activity.getSafeContext(),
            l.a_4.h1(),
            mapOf(
                "current_network" to NetworkUtils.networkType(PayChannel.application())
            )
        )
    }
}
