package com.calsatra.android.connect

import com.github.shadowsocks.a.a_4

object ConnectTimeUtil {
    /** How long the package's session has run (HH:MM:SS) from its start in the engine's map; empty when it has none. */
    @JvmStatic
    fun getConnectTime(pkg: String?): String {
        val start = a_4.g()[pkg] ?: return ""
        val s = (System.currentTimeMillis() - start).coerceAtLeast(0) / 1000
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    }
}
