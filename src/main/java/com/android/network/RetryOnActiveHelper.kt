/*
 * Runs a block whenever the app process returns to the foreground, and whenever network
 * connectivity changes from disconnected to connected. register and unregister switch to the main
 * thread and guard on a flag, so repeated calls do nothing. They also keep the lifecycle observer
 * and the broadcast receiver added or removed together.
 */
package com.android.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RetryOnActiveHelper(
    private val context: Context,
    private val block: () -> Unit
) : LifecycleEventObserver {

    suspend fun register() = withContext(Dispatchers.Main.immediate) {
        if (registered) return@withContext
        // LifecycleRegistry brings a newly added observer up to the current state, so block can
        // run right away if the app is already resumed.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@RetryOnActiveHelper)
        context.registerReceiver(
            receiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
        )
        registered = true
    }

    @MainThread
    suspend fun unregister() = withContext(Dispatchers.Main.immediate) {
        if (!registered) return@withContext
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this@RetryOnActiveHelper)
        context.unregisterReceiver(receiver)
        registered = false
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            block()
        }
    }

    private val receiver = object : BroadcastReceiver() {
        // Starts at false, so the first broadcast that reports a connection runs block.
        private var wasConnected = false

        override fun onReceive(context: Context, intent: Intent?) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val isConnected = connectivityManager?.activeNetworkInfo?.isConnected ?: false
            // Only state changes count. A sequence of connected, disconnected, connected runs
            // block twice, and repeated broadcasts with the same state are ignored.
            if (wasConnected == isConnected) return
            wasConnected = isConnected
            if (!isConnected) return
            block()
        }
    }

    /**
     * Read and written only inside the main-thread sections of register and unregister.
     */
    private var registered = false
}
