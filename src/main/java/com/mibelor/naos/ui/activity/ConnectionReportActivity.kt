/*
 * Shows the current connection's flag, country, area, IP, elapsed time and data figure, all read
 * from b. onResume fills the fixed fields from b.j() and starts updateDuration, which reschedules
 * itself every second on a main-looper Handler. onDestroy removes those callbacks and drops the
 * handler so no tick outlives the screen. The area line shows the app name when vip is 2 and the
 * city otherwise.
 */
package com.mibelor.naos.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.calsatra.android.ui3.BaseActivity
import com.github.shadowsocks.preference.b
import com.calsatra.android.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 连接报告
 */
class ConnectionReportActivity : BaseActivity() {
    private var serverView: TextView? = null
    private var areaView: TextView? = null
    private var ipView: TextView? = null
    private var durationView: TextView? = null
    private var dataView: TextView? = null

    private fun initViews() {
        flagView = findViewById(R.id.iv_flag)
        serverView = findViewById(R.id.textViewServer)
        areaView = findViewById(R.id.textViewArea)
        ipView = findViewById(R.id.tv_ip)
        durationView = findViewById(R.id.tv_duration)
        dataView = findViewById(R.id.tv_data)

    }

    private var handler: Handler? = null
    private var elapsedTime: Long = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_report)
        initWindow()
        initViews()
        handler = Handler(Looper.getMainLooper())
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    private fun updateDuration() {
        // A -1 from b.i() stops the ticking; the 00:00:00 reset is shown only while nothing has
        // been counted, so a time already shown stays.
        if (b.i() != -1L) {
            elapsedTime = System.currentTimeMillis() - b.i()
            // Past 24 h, the count of whole days is put in front. For example, 25 h
            // (90,000,000 ms) gives "01 01:00:00".
            val dayMs = 24 * 3600 * 1000L
            val days = elapsedTime / dayMs
            // GMT keeps the device's zone offset out of the formatted elapsed time.
            val format = SimpleDateFormat("HH:mm:ss", Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            val timeStr = format.format(Date(elapsedTime % dayMs))
            val resultStr = if (days > 0) String.format(Locale.US, "%02d %s", days, timeStr) else timeStr
            durationView?.text = resultStr
            dataView?.text = b.e() ?: "0B"
            // Each call posts the next one a second later, for as long as b.i() is not -1.
            handler?.postDelayed({
                updateDuration()
            }, 1000L)
        } else if (elapsedTime <= 0L) {
            durationView?.text = "00:00:00"
        }
    }

    private var flagView: ImageView? = null
    override fun onResume() {
        super.onResume()
        // Looks up a drawable named by an underscore plus the trimmed, lowercased country_abbr,
        // falling back to flag_default when that lookup returns null; for example "US " looks for
        // "_us".
        flagView?.setImageDrawable(
            com.calsatra.android.res.ResourceUtil.getDrawableByName(this, "_${com.github.shadowsocks.preference.b.j()?.country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault())}") ?: com.calsatra.android.res.ResourceUtil.getDrawableByName(
                this,
                "flag_default"
            )
        )
        ipView?.text = com.github.shadowsocks.preference.b.j()?.ip
        serverView?.text = com.github.shadowsocks.preference.b.j()?.country
        areaView?.text =
            if (com.github.shadowsocks.preference.b.j()?.vip == 2) com.github.shadowsocks.preference.b.j()?.app?.name else com.github.shadowsocks.preference.b.j()?.city
        updateDuration()
    }

}
