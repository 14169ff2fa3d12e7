// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): this host has no
// Google Play services, so a token request fails with SERVICE_NOT_AVAILABLE, as the real client does
// there. FirebaseMessagingService and RemoteMessage carry what a push would deliver.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}

class RemoteMessage(private val bundle: Bundle, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)

    val data: Map<String, String>
        get() = bundle.keySet().associateWith { bundle.get(it).toString() }

    fun toIntent(): Intent = Intent().putExtras(bundle)
}

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
