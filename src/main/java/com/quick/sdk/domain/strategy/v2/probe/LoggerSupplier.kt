/*
 * A function object that returns LoggerProvider.logger, reading that property again on each call.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.LoggerProvider

internal object LoggerSupplier : () -> ILogger {
    override fun invoke(): ILogger = LoggerProvider.logger
}
