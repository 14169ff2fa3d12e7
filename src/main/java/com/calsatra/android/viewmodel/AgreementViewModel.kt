package com.calsatra.android.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.calsatra.android.privacy.PrivacyHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The privacy agreement page's state: accept stores the agreement, which releases the startup
 * tasks waiting on it, then tells the page.
 */
class AgreementViewModel(application: Application) : AndroidViewModel(application) {

    private val acceptEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Reads the stored agreement state. */
    fun initialize() {
        PrivacyHelper.init(getApplication())
    }

    fun accept() {
        PrivacyHelper.setPrivacyAgreed(getApplication(), true)
        acceptEvents.tryEmit(Unit)
    }

    fun acceptEvents(): Flow<Unit> = acceptEvents
}
