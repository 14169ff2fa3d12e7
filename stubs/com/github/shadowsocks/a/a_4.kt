// Stand-in for the VPN engine's per-app session map (the engine's scrambled a.a_4, not served): package name ->
// start time (ms) of its accelerated session. The engine stand-in moves no packets and starts no per-app session.
package com.github.shadowsocks.a

import java.util.concurrent.ConcurrentHashMap

object a_4 {
    private val sessions = ConcurrentHashMap<String, Long>()

    @JvmStatic
    fun g(): MutableMap<String, Long> = sessions
}
