/*
 * Forwards analytics events to a single pluggable EventSink; until setReporter is called, every
 * event is silently dropped.
 */
package com.calsatra.android.analytics5

object EventTracker {

    /** 事件上报接口，与 reportEventWithFailure 参数一致 */
    interface EventSink {
        fun onEvent(
            subPlatform: String?,
            eventKey: String,
            callby: String?,
            hash: Int?,
            listenerCalled: Boolean?,
            placementId: String?,
            activityStatus: String?,
            failureReason: String?
        )
    }

    /**
     * Volatile, so a sink set on one thread is seen by reporting threads; a later setReporter
     * replaces the earlier sink.
     */
    @Volatile private var reporter: EventSink? = null

    fun setReporter(r: EventSink) { reporter = r }

    /**
     * Same as reportEventWithFailure with a null failure reason; platform is passed through as the
     * sink's subPlatform.
     */
    fun reportEvent(
        platform: String?,
        eventKey: String,
        callby: String? = "",
        hash: Int? = null,
        listenerCalled: Boolean? = null,
        placementId: String? = "",
        activityStatus: String? = null
    ) = reportEventWithFailure(platform, eventKey, callby, hash, listenerCalled, placementId, activityStatus, null)

    fun reportEventWithFailure(
        platform: String?,
        eventKey: String,
        callby: String? = "",
        hash: Int? = null,
        listenerCalled: Boolean? = null,
        placementId: String? = "",
        activityStatus: String? = null,
        failureReason: String? = null
    ) {
        reporter?.onEvent(platform, eventKey, callby, hash, listenerCalled, placementId, activityStatus, failureReason)
    }
}
