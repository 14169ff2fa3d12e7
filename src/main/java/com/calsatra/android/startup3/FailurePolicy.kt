/*
 * Enumerates three failure options: BlockApp, Continue and SkipDependents.
 */
package com.calsatra.android.startup3

enum class FailurePolicy {
    BlockApp,

    Continue,

    SkipDependents
}
