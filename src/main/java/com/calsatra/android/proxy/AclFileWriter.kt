/*
 * Builds the proxy ACL file dl.acl in the app's data package directory from three JSON host lists.
 * writeAclFile turns each JSONArray into an ordered set without duplicates and adds fixed hosts to
 * the bypass set. It then writes a [proxy_all] header followed by one section per non-empty list.
 * The class is a process-wide singleton reached through getInstance(), and the write is
 * synchronized on that instance, so concurrent calls cannot interleave on the same file.
 */
package com.calsatra.android.proxy

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.calsatra.android.store.DataStore2
import com.calsatra.android.storage2.PathUtil
import org.json.JSONArray
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * The holder object is initialized on its first access, so the single instance is created lazily
 * on the first getInstance() call.
 */
class AclFileWriter private constructor() {
    private object InstanceHolder {
        private val instance = AclFileWriter()

        fun getInstance(): AclFileWriter {
            return instance
        }
    }

    /**
     * A null array gives an empty set, and empty strings are skipped; LinkedHashSet keeps the
     * first-seen order and drops repeats, so ["a","","a","b"] becomes {a, b}.
     */
    private fun parseList(array: JSONArray?): MutableSet<String> {
        val set: MutableSet<String> = LinkedHashSet()
        if (array != null) {
            val length = array.length()
            if (length > 0) {
                for (i in 0 until length) {
                    val value = array.optString(i)
                    if (!TextUtils.isEmpty(value)) {
                        set.add(value)
                    }
                }
            }
        }
        return set
    }

    @Synchronized
    fun writeAclFile(
        bypass_list_arry: JSONArray,
        dl_list_arry: JSONArray?,
        si_list_arry: JSONArray?,
        context: Context?
    ) {
        val denyAnalyticsHosts: Set<String> = setOf(
            "app.adjust.com",
            "firebaseinstallations.googleapis.com",
            "firebase.googleapis.com",
            "www.google-analytics.com",
        )

        // These analytics hosts are removed from the bypass section only when the VIP check
        // passes; otherwise the parsed list is kept as is.
        val bypassHosts: MutableSet<String> = if (DataStore2.isVipCheckPassed()) {
            parseList(bypass_list_arry)
                .filterNot { denyAnalyticsHosts.contains(it) }
                .toMutableSet()
        } else {
            parseList(bypass_list_arry)
        }
        // These four hosts are always added after the parsed ones, so the bypass set is never
        // empty and the early return below does not trigger.
        bypassHosts.add(Uri.parse("https://api.vendor.example").host.toString())
        bypassHosts.add("app.othervendor.example")
        bypassHosts.add("cdn.vendor.example")
        bypassHosts.add("ad.vendor.example")

        val dlHosts = parseList(dl_list_arry)
        val siHosts = parseList(si_list_arry)
        try {
            // A null context throws NullPointerException here, which the IOException handler does
            // not catch.
            val filePath = PathUtil.getDataPkgPath(context!!)
            val file = File(filePath, "dl.acl")
            // The old file is deleted first, so stale rules never survive, even when the method
            // returns without writing.
            if (file.exists()) {
                file.delete()
            }
            if (bypassHosts.isEmpty() && dlHosts.isEmpty() && siHosts.isEmpty()) {
                return
            }
            if (!file.parentFile.exists()) {
                file.getParentFile().mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            val fileOutputStream = FileOutputStream(file)
            val outputStreamWriter = OutputStreamWriter(fileOutputStream, "UTF-8")
            val bw = BufferedWriter(outputStreamWriter)
            // use closes the whole writer chain, flushing it first, even if a write throws.
            bw.use {
            bw.write("[proxy_all]")
            bw.newLine()
            // Each section writes a leading newline, its header, a newline, and then its hosts
            // separated by newlines with none after the last one; bypass {a,b} and dl {c} give the
            // lines [proxy_all], blank, [bypass_list], a, b, [dl_list], c.
            if (!bypassHosts.isEmpty()) {
                bw.newLine()
                bw.write("[bypass_list]")
                val size = bypassHosts.size
                bw.newLine()
                var i = 0
                for (value in bypassHosts) {
                    bw.write(value)
                    if (i != size - 1) {
                        bw.newLine()
                    }
                    i++
                }
            }
            if (dlHosts.isNotEmpty()) {
                bw.newLine()
                bw.write("[dl_list]")
                val size = dlHosts.size
                bw.newLine()
                var i = 0
                for (value in dlHosts) {
                    bw.write(value)
                    if (i != size - 1) {
                        bw.newLine()
                    }
                    i++
                }
            }
            if (siHosts.isNotEmpty()) {
                bw.newLine()
                bw.write("[si_list]")
                val size = siHosts.size
                bw.newLine()
                var i = 0
                for (value in siHosts) {
                    bw.write(value)
                    if (i != size - 1) {
                        bw.newLine()
                    }
                    i++
                }
            }
            }
        } catch (e: IOException) {
            // I/O errors are only printed, so the file may be left partly written or missing.
            e.printStackTrace()
        }
    }

    companion object {
        fun getInstance(): AclFileWriter {
            return InstanceHolder.getInstance()
        }
    }
}
