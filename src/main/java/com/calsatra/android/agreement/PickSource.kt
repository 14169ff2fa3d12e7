/*
 * Names how a node was picked, each value with a string key; every value except FIND_BEST is
 * trackable.
 */
package com.calsatra.android.agreement

enum class PickSource(val key: String) {
    CLICK("click"),
    SELECT("select"),
    AUTO_SELECT("auto_select"),
    AUTO("auto"),
    FIND_BEST("findBest"),
    NAVIGATION("navigation_country"),
    PRE_SELECT("pre_select");

    open fun isTrackable(): Boolean {
        return this in setOf(CLICK,NAVIGATION,SELECT,AUTO_SELECT,AUTO,PRE_SELECT)
    }
}
