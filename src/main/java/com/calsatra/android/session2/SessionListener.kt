package com.calsatra.android.session2

/**
 * Listener for session changes.
 */
interface SessionListener {
    /**
     * Called when the current session changes.
     */
    fun onSessionChanged(sessionDetails: SessionDetails)

    /**
     * Whether the listener is active.
     */
    fun isEnabled(): Boolean

    /**
     * Data collector type of this listener.
     */
    fun getDataCollectorType(): DataCollectorType

    /**
     * Session details provided to listeners.
     * @param sessionId The session identifier
     */
    data class SessionDetails(val sessionId: String)

    /**
     * Type of data collection component.
     */
    enum class DataCollectorType {
        /**
         * Reordering these constants changes their ordinal values and the order values() returns.
         */
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI
    }
}
