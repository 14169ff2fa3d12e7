/*
 * Holds an in-memory, thread-synchronized set of tracked order ids and moves it to and from the
 * "tracked_order_ids" string set in the SPUtils preference file. Both the load and the save run on
 * Dispatchers.Default.
 */
package com.calsatra.android.store

import android.app.Application
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.utils2.PreferenceFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Collections

object ComDataStore {

    val application: Application
        get() = DataStore2.getApplicationInstance()

    /** The tracked order ids, read from and saved to the SPUtils file. */
    val searchHistory: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    suspend fun readTradedNormalOrderIds() = withContext(Dispatchers.Default) {
        val application = ComDataStore.application
        val stringSet = KeyValueStore.getInstance(application, PreferenceFile.SPUtils.getFileName()).getStringSet("tracked_order_ids", null)
        if (stringSet != null) {
            // Loaded ids are merged into the set rather than replacing it, so ids added earlier
            // stay and duplicates collapse. A missing key yields null and changes nothing.
            ComDataStore.searchHistory.addAll(stringSet)
        }
    }

    suspend fun saveTrackedNormalOrderIds() = withContext(Dispatchers.Default) {
        val application = ComDataStore.application
        // The set is copied under its own lock because iterating a synchronizedSet is not
        // synchronized by itself, and the copy constructor iterates it.
        KeyValueStore.getInstance(application, PreferenceFile.SPUtils.getFileName()).putStringSet("tracked_order_ids", synchronized(ComDataStore.searchHistory) { LinkedHashSet(ComDataStore.searchHistory) })
    }
}
