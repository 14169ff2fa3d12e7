package com.calsatra.android.nodes

import com.landerex.bean.AccNodeBean

internal object NodeFormatter {
    private var idSeed: Int = 0

    fun nodeKey(accNodeBean: AccNodeBean): String =
        accNodeBean.country + accNodeBean.country_abbr + accNodeBean.city + accNodeBean.vip

    /**
     * Writes tab, tabIndex, connectId, id and selectId.
     *
     * @param tabIndex 0 uses [nodeKey] for selectId, otherwise country and app name are used
     * @param listIndex appended to [id]
     */
    fun fillNodeFields(accNodeBean: AccNodeBean, tabIndex: Int, listIndex: Int) {
        accNodeBean.tab = tabName(tabIndex)
        accNodeBean.tabIndex = tabIndex
        accNodeBean.connectId = accNodeBean.ip + accNodeBean.port + accNodeBean.key + accNodeBean.outUp
        // This is string concatenation, not addition: tabIndex 1, idSeed 0 and listIndex 3 give
        // "203".
        accNodeBean.id = ("" + (tabIndex + 1)) + idSeed + listIndex
        accNodeBean.selectId = if (tabIndex == 0) {
            nodeKey(accNodeBean)
        } else {
            // A null app adds the text "null" to the key.
            accNodeBean.country + accNodeBean.country_abbr + accNodeBean.app?.name
        }
    }

    /**
     * Tab 0 gives "0", and tab 1 gives "2", so "1" never appears.
     */
    fun tabName(tabIndex: Int): String = if (tabIndex == 0) "0" else "${tabIndex + 1}"
}
