package com.calsatra.android.browser

import android.graphics.Bitmap

/** One tab of the private browser's tab overview: title, page snapshot, site icon, current mark. */
class BrowserTab(
    val title: String,
    val preview: Bitmap?,
    val icon: Bitmap?,
    var isSelected: Boolean,
) {
    override fun toString(): String = "BrowserTab(title=$title, isSelected=$isSelected)"
}
