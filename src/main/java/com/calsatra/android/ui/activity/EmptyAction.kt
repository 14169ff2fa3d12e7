/*
 * A no-op action for callers that require a Unit-returning function.
 */
package com.calsatra.android.ui.activity

object EmptyAction : Function0<Unit> {
    override fun invoke() {

    }
}
