/*
 * String constants for ring type values: one start-steps value and two exception kinds.
 */
package com.quick.sdk.domain.strategy.v2.cursor

object RingType {
    const val START_STEPS = "start_steps"
    const val DNS_EXCEPTION = "DNS_EXCEPTION"
    const val OTHER_EXCEPTION = "OTHER_EXCEPTION"
}
