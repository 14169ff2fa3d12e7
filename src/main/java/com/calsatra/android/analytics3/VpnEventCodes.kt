package com.calsatra.android.analytics3

object VpnEventCodes {
    /**
     * Maps event names to short codes. "vpn_resub_success" maps to null, so a lookup gives null
     * just as for an absent key.
     */
    val eventCodes = mapOf(
            "vpn_app_open" to "805l5n",//App打开
            "vpn_main_page" to "cws4f2",//进入VPN主页面
            "vpn_location_page" to "mg8rng",//查看更多位置选项
            "vpn_select_location" to "4yy6xo",//选择位置 (点击浏览列表)
            "vpn_select_special" to "ctyzx3",//选择特殊节点（需要VIP或者试用）
            "vpn_conneting" to "r79m9p",//触发vpn启动
            "vpn_connected" to "qlz1wa",//vpn连接成功
            "vpn_connected_failed" to "1ztxgg",//vpn连接失败
            "vpn_vip_purchase" to "ulal9w",//vip支付页展示
            "vpn_pay_success" to "hlcdk4",//vip支付成功
            "vpn_new_pay_success" to "2ek62l", //vip支付成功2
            "vpn_connected_end" to "tg5zxg",
            "vpn_resub_success" to null,//订阅复购成功
            "vpn_resub_success_yearly" to "o3va0o",//自定义事件 复购-年-续费
            "vpn_resub_success_yearly_day" to "w9ayng",//自定义事件 复购-年-日支出
            "vpn_resub_success_monthly_day" to "7k8naf",//自定义事件 复购-月-日支出
    )
}
