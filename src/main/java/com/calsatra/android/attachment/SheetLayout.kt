/*
 * Enumerates three sheet arrangements: top, bottom and horizontal.
 */
package com.calsatra.android.attachment

public enum class SheetLayout {
    TOP, BOTTOM, HORIZONTAL
}
