// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): sends nothing. Each logged
// event and the default parameters are kept in memory for reading back; the app instance id is made
// once per process.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics private constructor() {
    val events = mutableListOf<Pair<String, Bundle?>>()
    var defaultEventParameters: Bundle? = null
        private set
    private val instanceId = UUID.randomUUID().toString().replace("-", "")

    val appInstanceId: Task<String> get() = Tasks.forResult(instanceId)

    fun logEvent(name: String, params: Bundle?) { synchronized(events) { events += name to params } }

    fun setDefaultEventParameters(params: Bundle?) { defaultEventParameters = params }

    companion object {
        private val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
