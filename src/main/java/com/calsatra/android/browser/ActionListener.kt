package com.calsatra.android.browser

/** Told of the browser toolbar's actions (CustomToolbar -> BrowserHomeFragment), e.g. 1 "reload", 3 "stop". */
interface ActionListener {
    fun onToolbarAction(code: Int, action: String)
}
