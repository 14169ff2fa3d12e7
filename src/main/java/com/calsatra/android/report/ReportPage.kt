package com.calsatra.android.report

/**
 * The report pages. The ordinal travels as the report screen's "key_i_report_open_type" extra, so
 * the order is fixed.
 */
enum class ReportPage {
    ConnectReportPageConnected,
    ConnectReportPageDisconnect,
    ConnectReportPageView,
    LocationPage,
}
