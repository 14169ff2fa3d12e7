/*
 * Collects event attributes in a per-instance JSON object through chained put calls and passes the
 * event to EventReporter once the user has agreed. Until the shared agreed flag is true, report
 * queues the key and its object in a companion-level synchronized list. The first
 * setBiInited(true) schedules one background flush that drains that list. All instances share
 * agreed, biInited and the queue, so a queued event is sent only after setBiInited(true) is
 * called.
 */
package com.calsatra.android.bi

import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.report.EventReporter
import com.calsatra.android.tasks.ThreadUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

class BiReporter {

    /**
     * Created on first use; every put call and report on this instance work on this same object.
     */
    val jsonObject by lazy { JSONObject() }

    companion object {

        private const val tag = "BiReport"

        private var eventKeys = ArrayList<String>()

        fun create() = BiReporter()

        @Volatile
        var agreed: Boolean? = null

        @Volatile
        private var biInited = false

        private data class PendingEvent(val key: String, val data: JSONObject?)

        // Events reported before the user agreed; flushed once after agreement
        private val pendingEvents = Collections.synchronizedList(mutableListOf<PendingEvent>())

        fun setBiInited(agree: Boolean) {
            Companion.agreed = agree

            LogUtil.info(tag, "setBiInited: ${Companion.agreed}")

            /**
             * The flush is scheduled only while biInited is still false, so a later true call does
             * not flush again; a false call only updates agreed.
             */
            if (agree && !biInited) {
                scheduleFlush()
                biInited = true
            }
        }

        private fun scheduleFlush() {
            ThreadUtils.execute {
                flushPendingEvents()
            }
        }

        private fun flushPendingEvents() {
            val toFlush: List<PendingEvent>
            // The snapshot and the clear happen under the list's own lock, so an event added by a
            // concurrent report is neither lost nor sent twice; reporting then runs outside the
            // lock.
            synchronized(pendingEvents) {
                if (pendingEvents.isEmpty()) return
                toFlush = pendingEvents.toList()
                pendingEvents.clear()
            }

            LogUtil.info(tag, "flushPendingEvents: flushing ${toFlush.size} cached events")

            // Each event is reported inside its own try, so a failure is logged and the remaining
            // events are still sent.
            toFlush.forEach { pe ->
                try {
                    if (pe.data == null) {
                        EventReporter.report(pe.key)
                    } else {
                        EventReporter.report(pe.key, pe.data)
                    }
                } catch (ex: Exception) {
                    LogUtil.debug(tag, "flushPendingEvents: failed to report ${pe.key}$ex")
                }
            }
        }

    }

    fun report(key: String) {
        if (agreed != true) {
            LogUtil.debug(tag, "apply: not agreed, caching event: $key")
            // The queued entry holds this instance's object itself, not a copy, so values put
            // after this call are included when the queue is flushed.
            pendingEvents.add(PendingEvent(key, jsonObject))
            return
        }

        // An instance with no attributes is reported by key alone.
        if (jsonObject.length() == 0) {
            LogUtil.info(tag, "apply: jsonObject is empty")
            EventReporter.report(key)
            return
        }

        EventReporter.report(key, jsonObject)
    }

    fun putDouble(key: String, eventVal: Double): BiReporter {
        jsonObject.put(key, eventVal)
        return this
    }

    fun putFloat(key: String, eventVal: Float): BiReporter {
        jsonObject.put(key, eventVal)
        return this
    }

    fun putInt(key: String, eventVal: Int): BiReporter {
        jsonObject.put(key, eventVal)
        return this
    }

    fun putLong(key: String, eventVal: Long): BiReporter {
        jsonObject.put(key, eventVal)
        return this
    }

    fun putString(key: String, eventVal: String?): BiReporter {
        jsonObject.put(key, eventVal)
        return this
    }

    fun putJsonArray(key: String, eventVal: JSONArray): BiReporter {
        jsonObject.put(key, eventVal)
        return this
    }

    fun putBoolean(key: String, eventVal: Boolean): BiReporter {
        jsonObject.put(key, eventVal)
        return this
    }

    /**
     * A null map adds nothing; each value is stored by its runtime type, and any other type, such
     * as a Short 5, is stored as the string "5".
     */
    fun putAll(map: Map<String, Any>?): BiReporter {
        map?.forEach { (key, value) ->
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is JSONArray -> putJsonArray(key, value)
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Double -> putDouble(key, value)
                else -> putString(key, value.toString())
            }
        }
        return this
    }
}
