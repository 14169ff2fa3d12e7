package com.calsatra.android.proxy

import android.content.Context
import android.util.Log
import com.calsatra.android.nio.SelectorLoop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SelectionKey
import java.nio.channels.SocketChannel

/**
 * [SocketChannel.socket]返回的是对应的socket（[java.net.Socket]对象），
 *  然后调用[java.net.Socket.getLocalPort],即可
 * **/
class  ProxyClient(context: Context, acceptedSocketChannel: SocketChannel, proceedScope: CoroutineScope)
{
    /**
     * Handshake phase flags: the first client read is treated as the greeting, the second as the
     * connect request, and everything after that as plain data.
     */
    private var greeted = false
    private var connected = false
    private val acceptedSocket = acceptedSocketChannel
    private val scope = proceedScope
    private val logTag = "SsClient"
    private val selectorLoop: SelectorLoop = SelectorLoop()
    private val packageName = context.packageName
    /**
     * Remote port of the accepted client, used only to tag log lines; localPort below is this
     * side's port of the same socket.
     */
    private val clientPort = acceptedSocketChannel.socket().port

    private val localPort = acceptedSocketChannel.socket().localPort
    /**
     * Opened in blocking mode during construction. If opening fails, the accepted client is closed
     * and the IOException propagates out of the constructor.
     */
    private var serverChannel = try {
        SocketChannel.open(InetSocketAddress("127.0.0.1", 11089))
    } catch (e: IOException) {
        acceptedSocketChannel.close()
        throw e
    }
    /**
     * A capacity of Int.MAX_VALUE makes these channels unlimited, so the trySend calls in the read
     * callbacks never wait for the writer coroutines.
     */
    private val serverInbox = Channel<ByteBuffer>(Int.MAX_VALUE)
    private val clientInbox = Channel<ByteBuffer>(Int.MAX_VALUE)

    /**
     * Stays empty until the connect request is parsed, and is read only by log messages.
     */
    private var host:String = ""


    /**
     * Loops until the buffer is drained, because a non-blocking channel may accept zero bytes. On
     * IOException the rest of the buffer is dropped after logging, and the caller still recycles
     * it.
     */
    private fun writeAll(channel: SocketChannel, buffer: ByteBuffer) {
        try {
            while (buffer.hasRemaining()) {
                val written = channel.write(buffer)
                if (written == 0) {
                    Thread.yield()
                }
            }
        } catch (e: IOException) {
            Log.e(logTag, "Write failed: ${e.message}")
        }
    }


    /**
     * Reads a SOCKS5 CONNECT request with absolute gets, so the buffer's position is untouched for
     * the forwarding that follows. For example, 05 01 00 03 0B followed by the 11 bytes of
     * example.com copies indices 5 until 16 and returns example.com. A buffer shorter than 10
     * bytes, a mismatch on version 5, command 1 or reserved 0, or any exception yields an empty
     * string.
     */
    private fun parseHost(dataBuffer: ByteBuffer): String {
        // 检查最小长度以确保索引不会越界
        if (dataBuffer.remaining() < 10) return ""

        val version = dataBuffer.get(0)
        val cmd = dataBuffer.get(1)
        val rsv = dataBuffer.get(2)

        // 检查版本和命令
        if (version != 0x05.toByte() || cmd != 0x01.toByte() || rsv != 0x00.toByte()) return ""

        return try {
            when (dataBuffer.get(3)) {
                0x01.toByte() -> {
                    // getHostName on an address built from raw bytes may perform a reverse DNS
                    // lookup on the IPv4 bytes at indices 4 to 7.
                    val ip = InetAddress.getByAddress(dataBuffer.array().copyOfRange(4, 8)).hostName
                    ip ?: ""
                }
                0x03.toByte() -> {
                    val length = dataBuffer.get(4).toInt()
                    dataBuffer.array().copyOfRange(5, 5 + length).decodeToString()
                }
                0x04.toByte() -> {
                    val ip = InetAddress.getByAddress(dataBuffer.array().copyOfRange(4, 20)).hostName
                    ip ?: ""
                }
                else -> ""
            }
        } catch (ex: Exception) {
            Log.e(logTag, "getHost: ex=${ex.message}")
            ""
        }
    }



    //send to client
    private suspend fun prepareClient()
    {
        // Non-blocking mode is required before the selector registration below, and it is the
        // reason writeAll can see zero-length writes.
        acceptedSocket.configureBlocking(false)
        scope.launch (Dispatchers.IO)
        {
            // Writer loop: waits on clientInbox, writes each server chunk fully to the client,
            // recycles it, and ends once the client socket no longer reports connected.
            if(!acceptedSocket.isConnected) return@launch
            while (true)
            {
                val buffer = clientInbox.receive()
                Log.d(logTag,
                    "$clientPort C\uD83D\uDCBB ⬅\uFE0F i\uD83C\uDF00。           B:$buffer size=${buffer.remaining()}")
                writeAll(acceptedSocket,buffer)
                BufferPool.recycle(buffer)
                if(!acceptedSocket.isConnected) break
            }
        }
        selectorLoop.listen(acceptedSocket,SelectionKey.OP_READ) {key-> onClientReadable(key) }
    }

    private fun onClientReadable(key: SelectionKey) {
        if(!key.isValid) return
        if(!key.isReadable) return
        val buffer = BufferPool.obtain()
        val len = readInto(acceptedSocket,buffer)
        // A count of 0 or -1 (end of stream, or an error reported by readInto) tears down both
        // sides.
        if(len<=0){
            BufferPool.recycle(buffer)
            close()
            return
        }
        // 按握手阶段转发：先 hello，再 connect（附带包名），之后为普通数据
        run {
            when
            {
                // The client's own greeting is discarded, and a fixed greeting offering only the
                // no-authentication method (05 01 00) is queued for the server instead.
                !greeted->
                {
                    Log.d(logTag,
                        "$clientPort C\uD83D\uDCBB ➡\uFE0F i\uD83C\uDF00。                hand hello,B:$buffer size=${buffer.remaining()}")
                    serverInbox.trySend(ByteBuffer.wrap(byteArrayOf(0x05,0x01,0x00)))
                    buffer.flip()
                    BufferPool.recycle(buffer)
                    greeted = true
                }
                !connected->
                {
                    // The request is forwarded after its reserved byte at index 2 is overwritten
                    // with 0x01 and the package-name trailer is appended.
                    host = parseHost(buffer)
                    Log.d(logTag,
                        "$clientPort C\uD83D\uDCBB ➡\uFE0F i\uD83C\uDF00。                hand connect,$buffer size=${buffer.remaining()}")
                    buffer.put(2, 0x01)
                    serverInbox.trySend(wrapTunnelHeader(buffer))
                    buffer.flip()
                    BufferPool.recycle(buffer)
                    connected = true
                }
                else->{
                    Log.d(logTag,
                        "$clientPort C\uD83D\uDCBB ➡\uFE0F i\uD83C\uDF00。                hand common data,$buffer size=${buffer.remaining()}")
                    // Plain data hands the pooled buffer itself to the server writer, which
                    // recycles it after writing.
                    serverInbox.trySend(buffer)
                }
            }
        }

    }





    //send to server
    private suspend fun prepareServer()
    {
        serverChannel.configureBlocking(false)
        scope.launch (Dispatchers.IO)
        {
            if(!serverChannel.isConnected)
            {
                Log.d(logTag,"prepareServer: serverSocks.isDisconnected")
                return@launch
            }
            while (true)
            {
                val buffer = serverInbox.receive()
                Log.d(logTag,
                    "                i\uD83C\uDF00 ➡\uFE0F S\uD83C\uDF10:11089。               $clientPort B:$buffer size=${buffer.remaining()},host=${host}")
                writeAll(serverChannel,buffer)
                BufferPool.recycle(buffer)
                if(!serverChannel.isConnected){
                    Log.d(logTag,"prepareServer: serverSocks.isDisconnected")
                    break
                }
            }
        }
        selectorLoop.listen(serverChannel,SelectionKey.OP_READ) {key-> onServerReadable(key) }
    }

    /**
     * Server replies, handshake responses included, go to the client unchanged.
     */
    private fun onServerReadable(key: SelectionKey) {
        if(!key.isValid) return
        if(!key.isReadable) return
        val buffer = BufferPool.obtain()
        val len = readInto(serverChannel,buffer)
        if(len<=0){
            BufferPool.recycle(buffer)
            close()
            return
        }
        run {
            Log.d(logTag,
                "                i\uD83C\uDF00 ⬅\uFE0F S\uD83C\uDF10:11089。               $clientPort B:$buffer size=${buffer.remaining()}")
            clientInbox.trySend(buffer)
        }
    }

    /**
     * Returns the read count with the buffer flipped for reading. Any exception is logged and
     * reported as -1, so callers close the proxy.
     */
    private fun readInto(socketChannel: SocketChannel, byteBuffer: ByteBuffer):Int
    {
        try
        {
            byteBuffer.clear()
            val len: Int = socketChannel.read(byteBuffer)
            byteBuffer.flip()
            return len
        } catch (ex: Exception)
        {
            Log.d(logTag,"read: ex=${ex.message},port=${socketChannel.socket().port},host=$host")
        }
        return -1
    }

     /**
      * Builds a direct buffer holding the remaining request bytes, then one byte holding
      * packageName.length, then the package name bytes; connect's remaining bytes are consumed.
      */
     private fun wrapTunnelHeader(connect: ByteBuffer): ByteBuffer {
        // packageName 的字节
        val packageBytes = packageName.toByteArray()

        val combined = ByteBuffer.allocateDirect(
            connect.remaining() + 2 + packageBytes.size
        )

        // 填充数据
        combined.put(connect)
        combined.put(packageName.length.toByte())
        combined.put(packageBytes)

        // 准备读取
        combined.flip()

        return combined
    }


    /**
     * Reflects only the accepted client socket, not the upstream channel.
     */
    val isClosed: Boolean get() = !acceptedSocket.isOpen

    /**
     * Called by either read callback on end-of-stream or error; it stops the selector loop before
     * closing both channels.
     */
    fun close()
    {
        selectorLoop.stop(scope)
        acceptedSocket.close()
        serverChannel.close()
    }


    /**
     * Sets up the upstream side before the client side, then returns this for chaining.
     */
    suspend  fun proceed():ProxyClient
    {
        Log.e(logTag,"clientSocket,$clientPort《==》$localPort")
        prepareServer()
        prepareClient()
        return this
    }


}
