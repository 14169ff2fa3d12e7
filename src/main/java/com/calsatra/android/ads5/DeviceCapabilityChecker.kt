/*
 * Classifies the device as low-end once and caches the answer. Any one of these makes it low-end:
 * low RAM, four or fewer cores, a top CPU clock of 1600 MHz or less, or no 64-bit ABI.
 */
package com.calsatra.android.ads5

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.io.File
import java.io.RandomAccessFile

object DeviceCapabilityChecker {

    private var cachedResult: Boolean? = null

    private fun isExtraCheckEnabled(): Boolean {
        return false
    }

    fun isLowEndCached(context: Context): Boolean {
        // The checks stop at the first true one, and the stored answer is never recomputed.
        cachedResult?.let { return it }

        val result = (isLowRamDevice2(context)
                || isLowSpec()
                || hasNo64BitAbi()
                || isExtraCheckEnabled())

        cachedResult = result
        return result
    }

    private fun isLowSpec(): Boolean {
        val cores = Runtime.getRuntime().availableProcessors()
        val maxFreqMhz = readMaxCpuFreqMhz()

        // A frequency of -1, meaning none could be read, falls outside 1..1600, so only the core
        // count decides.
        return cores <= 4 || (maxFreqMhz in 1..1600)
    }

    private fun isLowRamDevice2(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        if (activityManager.isLowRamDevice) return true

        val totalGb = readTotalMemoryGb()
        return totalGb > 0 && totalGb <= 2
    }

    private fun hasNo64BitAbi(): Boolean {
        return Build.SUPPORTED_64_BIT_ABIS.isEmpty()
    }

    /**
     * Reads each cpuN core's cpuinfo_max_freq in kHz, takes the highest and converts it to MHz, so
     * 2,400,000 becomes 2400. No readable values, or any exception, give -1.
     */
    private fun readMaxCpuFreqMhz(): Int = try {
        File("/sys/devices/system/cpu/")
            .listFiles { f -> f.name.matches(Regex("cpu[0-9]+")) }
            ?.maxOfOrNull { cpuDir ->
                File(cpuDir, "cpufreq/cpuinfo_max_freq")
                    .takeIf { it.exists() }
                    ?.readText()?.trim()?.toIntOrNull() ?: 0
            }
            ?.takeIf { it > 0 }
            ?.let { it / 1000 }
            ?: -1
    } catch (_: Exception) {
        -1
    }

    private fun readTotalMemoryGb(): Double = try {
        // Strips the non-digits from the first line and treats what remains as kilobytes, so
        // 3,900,000 becomes about 3.7 GB. Failures give -1.0, which the caller's > 0 check treats
        // as not low.
        RandomAccessFile("/proc/meminfo", "r").use { reader ->
            val line = reader.readLine()
            line.replace(Regex("\\D+"), "").toLong() / 1024.0 / 1024.0
        }
    } catch (_: Exception) {
        -1.0
    }
}
