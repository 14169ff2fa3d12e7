// Stand-in for ByteDance applog's event data (com.bytedance.applog, not served): the basic fields of an
// event handed to an event filter.
package com.bytedance.applog.event

class EventBasicData(val eventName: String? = null, val timestamp: Long = 0L)
