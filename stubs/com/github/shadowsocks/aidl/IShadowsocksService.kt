// Stand-in for the VPN engine's service interface: the state ordinal of BaseService.State.
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    val state: Int
}
