package com.calsatra.android.session2

import com.calsatra.android.session.SessionRepository

object SessionManager {
    lateinit var sharedSessionRepository: SessionRepository

    /**
     * Obtains the shared repository on first use and updates it when it reports that it needs to.
     */
    @JvmStatic
    fun refresh() {
        try {
            if (!::sharedSessionRepository.isInitialized) {
                // If getInstance throws, the property stays uninitialized and the next refresh
                // call tries again.
                sharedSessionRepository = SessionRepository.getInstance()
            }

            if (sharedSessionRepository.needsUpdate()) {
                sharedSessionRepository.update()
            }
        } catch (e: Exception) {
            // Errors are ignored.
        }
    }
}
