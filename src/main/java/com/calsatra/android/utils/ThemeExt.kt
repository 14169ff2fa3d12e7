package com.calsatra.android.utils

import android.content.res.Resources
import android.util.TypedValue

/** The resource id an attribute of this theme points to; throws when the theme does not set it. */
fun Resources.Theme.resolveResourceId(attr: Int): Int {
    val value = TypedValue()
    if (!resolveAttribute(attr, value, true)) throw Resources.NotFoundException("attribute $attr")
    return value.resourceId
}
