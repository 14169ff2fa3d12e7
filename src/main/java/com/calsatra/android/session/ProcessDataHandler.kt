/*
 * Contract for a named handler that checks, processes and resets keyed ProcessData maps.
 */
package com.calsatra.android.session

interface ProcessDataHandler {
    val name: String

    fun canProcess(processDataMap: Map<String, ProcessData>): Boolean
    fun isFinished(processDataMap: Map<String, ProcessData>): Boolean
    fun reset()
    /**
     * Default data is the result of processing an empty map.
     */
    fun getDefaultData(): Map<String, ProcessData> = process(emptyMap())
    fun process(processDataMap: Map<String, ProcessData>): Map<String, ProcessData>
}
