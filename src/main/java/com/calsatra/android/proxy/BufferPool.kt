/*
 * Reuses fixed 65536-byte heap ByteBuffers through a lock-free concurrent queue, so any thread can
 * obtain one and hand it back after use.
 */
package com.calsatra.android.proxy

import java.nio.ByteBuffer
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

object BufferPool {

    private const val TAG = "ByteBufferManager"

    private val bufferQueue: Queue<ByteBuffer> = ConcurrentLinkedQueue<ByteBuffer>()

    /**
     * 获取一个ByteBuffer。如果队列为空，则分配一个新的。
     * 否则，从队列中取出并重置。
     */
    fun obtain(): ByteBuffer {
        var buffer = bufferQueue.poll()
        // The queue is unbounded and starts empty; clear() resets position and limit but keeps the
        // old bytes.
        if (buffer == null) {
            // 如果队列中没有可用的缓冲区，则新建一个
            buffer = ByteBuffer.allocate(65536)
        } else {
            // 如果有，则重置它的状态，以便重新使用
            buffer.clear()
        }
        return buffer
    }

    /**
     * 回收一个ByteBuffer，将其放回队列中以供重用。
     * @param buffer 要回收的ByteBuffer。
     */
    fun recycle(buffer: ByteBuffer) {
        // 确保回收的缓冲区是我们期望大小的，避免意外
        if (buffer.capacity() == 65536) {
            // Only 65536-capacity buffers are queued and others are dropped, so obtain() only ever
            // returns that size.
            bufferQueue.offer(buffer)
        }
    }
}
