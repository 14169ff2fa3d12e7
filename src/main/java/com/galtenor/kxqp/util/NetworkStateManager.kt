/*
 * Tracks whether the device has usable internet as an Int in LiveData, where 0 counts as connected
 * and 1 as not. startMonitoring registers a system callback that resets the state to 0 on each
 * network gain or loss and schedules a delayed background check, which may then post 1. release
 * cancels pending work, unregisters the callback and rebuilds the coroutine scope so monitoring
 * can start again.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 监听网络变化
 */
class NetworkStateManager private constructor() {

    /**
     * Kept so that release can unregister the same callback instance; it is null before
     * startMonitoring and after release.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    // 用于管理异步网络检测任务
    private var job = SupervisorJob()
    private var scope = CoroutineScope(Dispatchers.Default + job)
    /**
     * Only the latest pending check is kept, because each new schedule cancels this one, so a
     * burst of callbacks ends in a single check.
     */
    private var networkCheckJob: Job? = null

    private val mutableConnectionState = MutableLiveData<Int>(0)//默认初始状态为0
    private val connectionState: LiveData<Int> = mutableConnectionState

    /**
     * 判断当前状态是否为0
     */
    fun isConnected(): Boolean {
        // This is also true before any check has run, since the initial value is 0, and it misses
        // posted values that have not yet been dispatched to the main thread.
        return connectionState.value == 0
    }

    fun checkNetworkNow(context: Context) {
        scheduleNetworkCheck(context)
    }

    fun release(context: Context) {
        // 取消网络检测任务
        networkCheckJob?.cancel()

        // 注销网络回调
        networkCallback?.let {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
        networkCallback = null

        // 清理协程作用域
        job.cancel()
        // A cancelled job cannot launch children, so a fresh job and scope are needed for checks
        // to run after release.
        job = SupervisorJob()
        scope = CoroutineScope(Dispatchers.Default + job)
    }

    fun startMonitoring(context: Context) {
        // 检查是否在主线程，如果是则记录警告
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.w("NetworkStateManager", "NetworkStateManager.init called on main thread! This may cause ANR.")
        }
        
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // 网络可用，先重置状态，再重新检测
                mutableConnectionState.postValue(0)
                scheduleNetworkCheck(
                    context
                )
            }

            override fun onLost(network: Network) {
                // 网络丢失，先重置状态，再重新检测
                mutableConnectionState.postValue(0)
                scheduleNetworkCheck(context)
            }
        }

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        try {
            // The !! holds because the callback was assigned just above, and a check is also run
            // at once for the current network.
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
            // 在后台协程检测一次当前状态，不阻塞主线程
            checkNetworkNow(context)
        } catch (e: Exception) {
            LogUtil.e("NetworkStateManager", "Failed to register network callback: ${e.message}")
        }
    }

    private fun scheduleNetworkCheck(context: Context) {
        // 取消之前可能未完成的检测任务
        networkCheckJob?.cancel()
        
        // 在后台协程执行网络检测
        networkCheckJob = scope.launch {
            // 延迟一秒后再检测
            delay(1000)

            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val capabilities = activeNetwork?.let { network ->
                    connectivityManager.getNetworkCapabilities(network)
                }

                // 无INTERNET能力，或仅有VPN传输而无WIFI/CELLULAR时，状态设为1
                val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                val isVpn = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                val isWifi = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                val isCellular = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true

                // A network with only VPN transport and INTERNET capability posts 1, while VPN
                // over WiFi keeps the state; a passing check posts nothing, leaving whatever value
                // the state already holds.
                if (!hasInternet || (!(isWifi || isCellular) && isVpn)) {
                    // 注意：postValue是线程安全的，可以在任何线程调用
                    mutableConnectionState.postValue(1)
                }
            } catch (e: Exception) {
                // 网络检测失败时，状态设为1
                mutableConnectionState.postValue(1)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: NetworkStateManager? = null

        /**
         * The volatile read skips the lock once the instance exists, and the second check under
         * the lock stops two threads from each creating one.
         */
        fun getInstance(): NetworkStateManager =
            instance ?: synchronized(this) {
                instance ?: NetworkStateManager().also { instance = it }
            }
    }
}
