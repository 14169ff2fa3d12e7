/*
 * Runs a loopback TCP listener and hands each accepted socket to a ProxyClient, keeping the
 * returned clients so they can be closed together. startListen checks the port, then launches a
 * coroutine that binds a non-blocking ServerSocketChannel, reports the bind result through a
 * deferred and polls accept while the listening flag is set. stopListen clears that flag, cancels
 * the scope's child coroutines and closes the tracked clients under the same lock used when adding
 * them. Uncaught coroutine failures are recorded in lastError.
 */
package com.calsatra.android.proxy

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.channels.ServerSocketChannel

/**
 *Description:ss代理
 */
class SsBridge (val context: Context) {
    companion object PortFinder {
        @Throws(IOException::class)
        fun findAvailablePort(): Int {
            // Binding to port 0 lets the system pick a free port; use closes the socket on return,
            // releasing the port for the caller.
            ServerSocket().use { socket ->
                socket.bind(InetSocketAddress("127.0.0.1", 0))
                val port = socket.localPort
                Log.d("SsBridge", "getAvailablePort:ServerSocket().bind(); $port")
                return port
            }
        }
    }
    /**
     * Written by the bind failure path and by the exception handler, and never cleared here.
     */
    var lastError: Throwable? = null // 记录最后一个错误
    val isListening: Boolean // 外部只读
        get() = listening

    /**
     * Volatile because the accept loop reads it on a Default thread while stopListen writes it
     * from the caller's thread.
     */
    @Volatile
    private var listening = false

    private inner class ExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key),CoroutineExceptionHandler {
        /**
         * Catches uncaught exceptions from coroutines launched in scope; the SupervisorJob keeps
         * one failure from cancelling siblings.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            lastError = exception
            exception.printStackTrace()
            Log.d(
                "SsBridge",
                "e: " + exception.message
            )
        }

    }
    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler.Key)
    // 使用 SupervisorJob 而不是普通 Job，避免子协程失败时影响兄弟协程；cancel 时只取消这个作用域
    private val scope = CoroutineScope(Dispatchers.Default + CoroutineName("SockScope") + exceptionHandler + SupervisorJob())

    /**
     * This is null from stopListen() until the next startListen(), so connections that finish
     * starting in between are not tracked.
     */
    private var connections: MutableList<ProxyClient>? = mutableListOf()

    private val lock = Any()
    //在本地端口上开始监听，返回是否绑定成功
    suspend fun startListen(
        localPort: Int
    ): Boolean {
        val result = CompletableDeferred<Boolean>() // suspend 协程的等待和返回(Deferred),等待同步结果
        //1、检查本地端口是否合法
        if (localPort <=0 || localPort >=65536) {
            Log.e("SsBridge", "startListen: port is unavailable,port=$localPort")
            result.complete(false)
            return result.await() //result 已经完成 计算，await() 会立即返回结果
        }
        // Set before launching so the loop condition already holds when the coroutine starts.
        listening = true
        synchronized(lock) {
            // Recreates the list that stopListen set to null.
            if (connections == null) connections = mutableListOf()
        }
        //2 bind 端口
        //放到子线程中去
        scope.launch{
            ServerSocketChannel.open().use {  listener ->
                //非阻塞的server-channel，这里不用select，直接轮询
                //非阻塞的不代表socket也是非阻塞的,两者不关联
                listener.configureBlocking(false)
                try {
                    listener.socket().bind(InetSocketAddress("127.0.0.1",localPort))//127.0.0.1 只能在手机上访问，192.168.xx可以同wifi提供
                } catch (ex: Exception) {
                    listening = false
                    lastError = ex
                    Log.e("SsBridge", "startListen: bind err,ex=${ex.message}", ex)
                    result.complete(false)
                    return@launch
                }
                result.complete(true)
                // Ends when stopListen clears the flag, or when cancellation is observed at yield.
                while (isListening) {
                    // In non-blocking mode accept returns null when no connection is pending.
                    val client = listener.accept()
                    if(client!=null) {
                        // A child of the listener coroutine, so cancelChildren on the scope also
                        // reaches it.
                        launch(Dispatchers.Default) {
                            val connec = ProxyClient(context, client,  this).proceed()
                            synchronized(lock) {
                                // Closed clients are pruned on each add, so the list holds only
                                // clients that have not closed.
                                connections?.removeAll { it.isClosed }
                                connections?.add(connec)
                            }
                        }
                    } else{
                        // yield is also a cancellation point, which lets cancelChildren end this
                        // loop.
                        yield() //让出 CPU 给 同 Dispatcher 上的其他协程
                    }
                }
            }
        }
        return result.await() //等待绑定结果
    }

    fun stopListen() {
        Log.d("SsBridge", "stopListen: flow_fc")
        listening = false
        // Cancels only the children, so the scope stays usable for a later startListen.
        scope.coroutineContext.cancelChildren()
        synchronized(lock) {
            connections?.forEach { it.close() }
            connections = null
        }
    }
}
