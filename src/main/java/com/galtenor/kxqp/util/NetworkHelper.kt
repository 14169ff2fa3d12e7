/*
 * Keeps a process-wide "any network available" flag in the companion, read through
 * isNetworkAvailable, isConnected and isNetworkConnected, and starting as false. The lazily
 * created shared instance registers a ConnectivityManager callback that counts available networks.
 * It flips the flag only when that count moves between 0 and 1. If registering the callback
 * throws, it falls back to a connectivity-change broadcast receiver that sets the flag from each
 * broadcast directly. registerNetworkCallback and unregisterNetworkCallback are synchronized and
 * guarded by registered, and registration must run off the main thread.
 */
package com.galtenor.kxqp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Looper
import com.calsatra.android.extension.registerReceiverWithFlags
import java.util.concurrent.atomic.AtomicInteger

class NetworkHelper {
    @Volatile
    private var registered: Boolean = false
    /**
     * After a registration, at most one of networkCallback and broadcastReceiver is non-null,
     * because a failed callback is cleared before the fallback starts.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Networks reported available minus networks lost since the last registration. It is only used
     * on the callback path.
     */
    private val networkCounter = AtomicInteger(0)

    companion object {
        private val instance: Lazy<NetworkHelper> = lazy { createInstance() }
        @Volatile
        private var isNetworkAvailable: Boolean = false

        private var onNetworkChange: (Boolean) -> Unit = { isAvailable ->
            LogUtil.debug("NetworkHelper", "onNetworkChange isNetworkAvailable = $isAvailable")
            this@Companion.isNetworkAvailable = isAvailable
        }

        fun getInstance(): NetworkHelper {
            return instance.value
        }

        fun isNetworkAvailable(): Boolean {
            return isNetworkAvailable
        }

        fun isConnected(): Boolean = isNetworkAvailable

        fun isNetworkConnected(): Boolean = isNetworkAvailable

        private fun createInstance(): NetworkHelper {
            return NetworkHelper()
        }
    }

    private fun notifyNetworkState(state: Int) {
        // 0 means a first network appeared and -1 means the last one was lost; other values do
        // nothing.
        when (state) {
            0 -> onNetworkChange(true)
            -1 -> onNetworkChange(false)
        }
    }

    @Synchronized
    fun registerNetworkCallback(context: Context) {
        // Because the method is synchronized, this check cannot interleave with
        // unregisterNetworkCallback resetting the flag.
        if (registered) {
            LogUtil.debug("NetworkHelper", "Network callback already registered, skipping")
            return
        }
        
        // 检查是否在主线程，如果是则抛出异常
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.error("NetworkHelper", "registerNetworkCallback called on main thread! This will cause ANR.")
            throw IllegalStateException("registerNetworkCallback must not be called on main thread to avoid ANR. Call from background thread (e.g., Dispatchers.IO)")
        }
        
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // getAndIncrement returns the old count, so only the first network notifies. For
                // example, with wifi then cellular, 0→1 reports available and 1→2 is silent;
                // losing wifi takes it 2→1 silently, and losing cellular takes it 1→0 and reports
                // lost.
                if (networkCounter.getAndIncrement() == 0) {
                    notifyNetworkState(0)
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                if (networkCounter.decrementAndGet() == 0) {
                    notifyNetworkState(-1)
                }
            }
        }
        
        try {
            val networkRequest = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
            // Set only once the system call has returned, so a thrown registration leaves this
            // false until the fallback succeeds.
            registered = true
            LogUtil.debug("NetworkHelper", "Network callback registered successfully")
        } catch (e: Exception) {
            LogUtil.error("NetworkHelper", "Failed to register network callback, fallback to BroadcastReceiver: ${e.message}")
            networkCallback = null
            // 如果 NetworkCallback 注册失败，尝试使用 BroadcastReceiver 作为后备方案
            registerBroadcastReceiverInternal(context)
            // If the fallback rethrows, this line is skipped and the exception leaves the method
            // with registered still false.
            registered = true
        }
    }

    @Synchronized
    fun unregisterNetworkCallback(context: Context) {
        if (!registered) {
            LogUtil.debug("NetworkHelper", "Network callback not registered, skipping unregister")
            return
        }
        
        try {
            // 反注册 NetworkCallback
            networkCallback?.let { callback ->
                val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
                connectivityManager.unregisterNetworkCallback(callback)
                LogUtil.debug("NetworkHelper", "Network callback unregistered successfully")
                networkCallback = null
            }
            
            // 反注册 BroadcastReceiver
            broadcastReceiver?.let { receiver ->
                try {
                    context.unregisterReceiver(receiver)
                    LogUtil.debug("NetworkHelper", "BroadcastReceiver unregistered successfully")
                } catch (e: IllegalArgumentException) {
                    // Receiver already unregistered, ignore
                    LogUtil.warn("NetworkHelper", "BroadcastReceiver already unregistered: ${e.message}")
                } catch (e: Exception) {
                    LogUtil.error("NetworkHelper", "Failed to unregister BroadcastReceiver: ${e.message}")
                }
                // Cleared whether or not unregisterReceiver succeeded, so a later unregister does
                // not try it again.
                broadcastReceiver = null
            }
        } catch (e: Exception) {
            LogUtil.error("NetworkHelper", "Failed to unregister network callback: ${e.message}")
        } finally {
            // 无论成功与否，都标记为已反注册
            registered = false
            // Resetting the counter makes the next registration's first onAvailable start again
            // from 0 and notify.
            networkCounter.set(0)
        }
    }

    private fun registerBroadcastReceiverInternal(context: Context) {
        val intentFilter = IntentFilter()
        // On this path there is no counter, and each broadcast overwrites the flag.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null) {
                    // The "noConnectivity" extra is true when there is no connection, so the next
                    // line negates it. A missing extra defaults to false and is reported as
                    // available.
                    val isConnected = intent.getBooleanExtra("noConnectivity", false)
                    onNetworkChange(!isConnected)
                }
            }
        }
        
        try {
            context.registerReceiverWithFlags(broadcastReceiver!!, intentFilter, 2)
            LogUtil.debug("NetworkHelper", "BroadcastReceiver registered successfully")
        } catch (e: Exception) {
            LogUtil.error("NetworkHelper", "Failed to register BroadcastReceiver: ${e.message}")
            broadcastReceiver = null
            throw e  // 重新抛出异常，让调用者知道注册失败
        }
    }
}
