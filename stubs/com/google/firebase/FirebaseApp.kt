// Stand-in for Firebase's app registry (com.google.firebase:firebase-common; the Firebase AAR closure is
// not linked here): initializeApp registers the default app, with no options and no server.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp? =
            apps.firstOrNull() ?: FirebaseApp(context.applicationContext).also { apps += it }

        @JvmStatic
        @Synchronized
        fun getApps(context: Context): List<FirebaseApp> = apps.toList()
    }
}
