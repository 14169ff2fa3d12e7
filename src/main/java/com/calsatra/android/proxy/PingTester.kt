/*
 * Runs the system ping command and reduces its output to an average round-trip time. ping keeps
 * only output lines containing time=, and averagePingTime pulls the number before each " ms"
 * through extractAll and returns their mean. When no times are found, the result is 1e6.
 */
package com.calsatra.android.proxy

import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

object PingTester {
    /**
     * 利用正则表达式从字符串中提取目标字符串
     */
    fun extractAll(soap: String?, rgex: String?): List<String> {
        val list: MutableList<String> = ArrayList()
        val pattern = Pattern.compile(rgex)
        val m = pattern.matcher(soap)
        // Each match contributes its first capture group, so the pattern passed in needs at least
        // one group.
        while (m.find()) {
            val str = m.group(1)
            list.add(str)
        }
        return list
    }

    /**
     * 计算ping的平均响应时间
     * @param log ping的输出结果
     * @param host 目标ip地址
     */
    fun averagePingTime(log: String?, host: String?): Float {
        val list = extractAll(log, "time=(.*?) ms")
        var sum = 0f
        if (list.size > 0) {
            for (str in list) {
                // An unparsable entry adds nothing but is still counted in the divisor, so times
                // 10, x and 20 average to 10 rather than 15.
                try {
                    sum += str.toFloat()
                } catch (ignored: Exception) {
                }
            }
        }
        return if (list.isNotEmpty()) sum / list.size else 1e6f
    }

    fun ping(host: String?, count: Int): Float {
        val buff = StringBuffer()
        // For a count of 3 this builds ping -c 3 -i 0.6 host, which sends three requests 0.6
        // seconds apart.
        val cmd = "ping -c $count -i 0.6 $host"
        var p: Process? = null
        var br: BufferedReader? = null
        try {
            p = Runtime.getRuntime().exec(cmd)
            br = BufferedReader(InputStreamReader(p!!.inputStream))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                if (!TextUtils.isEmpty(line) && line?.contains("time=") == true) {
                    buff.append(line)
                    buff.append("\n")
                }
            }
            p.waitFor()
            p.destroy()
        } catch (e: Exception) {
            p?.destroy()
        } catch (e: Throwable) {
            p?.destroy()
        }
        try {
            br?.close()
        } catch (ignored: IOException) {
        }
        val log = buff.toString()
        return averagePingTime(log, host)
    }
}
