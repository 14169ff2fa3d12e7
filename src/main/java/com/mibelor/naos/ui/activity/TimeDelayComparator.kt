/*
 * Compares two AccNodeBean values only by their timeDelay, delegating the ordering to Kotlin's
 * compareValues.
 */
package com.mibelor.naos.ui.activity

import com.mibelor.naos.bean.AccNodeBean
import java.util.Comparator

// 按延迟从小到大排序节点
class TimeDelayComparator<T : Any> : Comparator<AccNodeBean> {
    override fun compare(o1: AccNodeBean, o2: AccNodeBean): Int {
        return compareValues(o1.timeDelay, o2.timeDelay)
    }
}
