package com.calsatra.android.nio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.nio.channels.SelectableChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * One NIO selector on its own thread. listen registers a channel (switched to non-blocking) for the
 * given ops, and the handler runs on that thread whenever the channel is ready; stop closes the
 * selector and ends the thread.
 */
class SelectorLoop {
    private class Registration(val channel: SelectableChannel, val ops: Int, val handler: (SelectionKey) -> Unit)

    private val selector: Selector = Selector.open()
    private val pending = ConcurrentLinkedQueue<Registration>()

    @Volatile
    private var running = true

    init {
        Thread({ loop() }, "SelectorLoop").apply { isDaemon = true }.start()
    }

    fun listen(channel: SelectableChannel, ops: Int, handler: (SelectionKey) -> Unit) {
        pending.add(Registration(channel, ops, handler))
        selector.wakeup()
    }

    fun stop(scope: CoroutineScope) {
        running = false
        scope.launch(Dispatchers.IO) {
            runCatching { selector.close() }
        }
    }

    private fun loop() {
        while (running) {
            try {
                selector.select()
                while (true) {
                    val registration = pending.poll() ?: break
                    if (registration.channel.isOpen) {
                        registration.channel.configureBlocking(false)
                        registration.channel.register(selector, registration.ops, registration.handler)
                    }
                }
                val keys = selector.selectedKeys().iterator()
                while (keys.hasNext()) {
                    val key = keys.next()
                    keys.remove()
                    @Suppress("UNCHECKED_CAST")
                    (key.attachment() as (SelectionKey) -> Unit).invoke(key)
                }
            } catch (e: Exception) {
                // A closed selector ends the loop; other failures (a channel closed meanwhile)
                // only skip this round.
                if (!running || !selector.isOpen) break
            }
        }
    }
}
