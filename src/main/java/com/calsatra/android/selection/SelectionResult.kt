/*
 * Lists four possible outcomes of a selection, visible within the module.
 */
package com.calsatra.android.selection

internal enum class SelectionResult {
    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED
}
