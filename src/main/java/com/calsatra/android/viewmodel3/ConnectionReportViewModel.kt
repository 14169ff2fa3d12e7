/*
 * Drives a connection report screen from a bound service connection and a one-second ticker. Each
 * traffic update writes the formatted sent-plus-received total into DataStore.dataTotal. The timer
 * loop copies the elapsed connection time and that stored total into uiState while DataStore.state
 * is Connected. onResume refreshes once even when the loop is stopped. The polling methods adjust
 * the connection's bandwidthTimeout, and a dead binder or failed disconnect drops the connection,
 * turning later calls into no-ops.
 */
package com.calsatra.android.viewmodel3

import android.app.Application
import android.text.format.Formatter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class ConnectionReportViewModel(application: Application) :
    AndroidViewModel(application),
    ShadowsocksConnection.Callback {

    /**
     * Defaults shown until the first refresh finds a recorded start time.
     */
    data class UiState(
        val duration: String = "00:00:00",
        val dataTotal: String = "0B"
    )


    /**
     * Only stored and returned here.
     */
    private var reportType: Int = 0

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    private var timerJob: Job? = null

    /**
     * Binding starts as soon as the view model is constructed, with this instance receiving the
     * service callbacks.
     */
    private var connection: ShadowsocksConnection? = ShadowsocksConnection(listenForDeath = true).also {
        it.connect(
            getApplication<Application>(),
            this
        )
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        // 可以在这里根据实际需求处理服务连接成功的逻辑
    }

    override fun onBinderDied() {
        super.onBinderDied()
        // Clearing the reference turns later polling and disconnect calls into no-ops through
        // their safe calls.
        connection = null
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
    }

    override fun getIdentifier() = "ReportPage"

    /**
     * 慢轮询间隔
     */
    fun startSlowPolling() {
        // Sets bandwidthTimeout on the live connection and does nothing if the binder has died.
        connection?.bandwidthTimeout = 500L
    }

    /**
     * 快轮询间隔
     */
    fun startFastPolling() {
        connection?.bandwidthTimeout = 0L
    }

    fun getReportType() = reportType

    fun setReportType(type: Int) {
        reportType = type
    }

    // 流量统计更新时调用
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        val context = getApplication<Application>()
        // The total is stored in DataStore rather than uiState, so it reaches the screen on the
        // next refresh.
        val totalBytes = stats.txTotal + stats.rxTotal
        val humanReadable = Formatter.formatFileSize(context, totalBytes)
        DataStore.dataTotal = humanReadable

    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {}

    override fun trafficPersisted(profileId: Long) {}

    fun startTimer() {
        // Cancelling first keeps at most one ticking loop running.
        timerJob?.cancel() // 取消可能存在的旧Job
        timerJob = viewModelScope.launch {
            // State is checked before each tick, so the loop ends itself once the service leaves
            // Connected. If the service is not connected at start, no refresh happens.
            while (isActive && DataStore.state == BaseService.State.Connected) {
                refreshUiState()
                delay(1000) // 每秒更新一次
            }
        }
    }

    fun stopTimer() {
        timerJob?.cancel()
    }

    fun onResume() {
        // A one-off refresh that ignores the connection state, so values are current even when the
        // loop is not running.
        viewModelScope.launch {
            refreshUiState()
        }
    }

    fun onPauseHook() {}

    fun disconnect() {
        try {
            connection?.disconnect(getApplication<Application>())
        } catch (e: Exception) {
            // A failing unbind drops the reference so that no later call retries it.
            connection = null
        }
    }
    private fun refreshUiState() {
        // -1 means no start time is recorded, and the state is then left unchanged.
        DataStore.connectStartElapsed.takeIf { it != -1L }?.let {
            // 计算单次运行时长
            _uiState.update { state ->
                state.copy(
                    duration = formatUsageDuration(),
                    dataTotal = DataStore.dataTotal ?: "0B"
                )
            }
        }
    }

    private fun formatUsageDuration(): String {
        val startTimestamp = DataStore.connectStartElapsed

        val duration = if (startTimestamp != -1L) {
            android.os.SystemClock.elapsedRealtime() - startTimestamp
        } else 0L
        // 24小时内使用 HH:MM:SS，超过24小时使用 DD HH:MM:SS
        val format = "HH:mm:ss"
        // 90,061,000 ms gives the day prefix "01 " and a remainder of 3,661,000 ms, formatted in
        // GMT so no local offset shifts the hours. The result is "01 01:01:01".
        val dayPrefix = if (duration < 86400000) "" else String.format(java.util.Locale.US, "%02d ", duration / 86400000)
        return dayPrefix + SimpleDateFormat(format, java.util.Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }.format(Date(duration % 86400000))
    }

}
