package com.calsatra.android.report

import android.content.Context
import android.os.SystemClock
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * One visit of a report page: show opens it under a report id (a new one when asked, or when none
 * exists yet), resume logs the page coming back, release ends it with the time since show.
 */
class ReportTracker private constructor(val page: ReportPage) {
    var reportId: String? = null
        private set
    private var shownAt = 0L

    /** downloadData adds the session's data total to the show event. */
    fun show(context: Context, downloadData: Boolean, forceNewReportId: Boolean) {
        if (forceNewReportId || reportId == null) reportId = UUID.randomUUID().toString()
        shownAt = SystemClock.elapsedRealtime()
        val params = mutableMapOf<String, Any?>("page" to page.name, "report_id" to reportId)
        if (downloadData) params["data_total"] = DataStore.dataTotal ?: "0B"
        Analytics.logEvent(context, "report_page_show", params)
    }

    fun resume() {
        Analytics.logEvent(DataStore2.applicationInstance, "report_page_resume", mapOf("page" to page.name, "report_id" to reportId))
    }

    /** Does nothing for a page that was not shown. */
    fun release() {
        if (shownAt == 0L) return
        val stay = SystemClock.elapsedRealtime() - shownAt
        shownAt = 0L
        Analytics.logEvent(DataStore2.applicationInstance, "report_page_end", mapOf("page" to page.name, "report_id" to reportId, "stay_ms" to stay))
    }

    companion object {
        private val trackers = ConcurrentHashMap<ReportPage, ReportTracker>()

        fun forPage(page: ReportPage): ReportTracker = trackers.getOrPut(page) { ReportTracker(page) }
    }
}
