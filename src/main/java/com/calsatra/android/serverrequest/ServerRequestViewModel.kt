/*
 * Submits a feedback request, made of location, app, reason, country and a VIP flag, with
 * DataStore2.deviceDetail through the Retrofit API service, with a loading indicator. Success
 * shows a thanks toast and sets submitResult to true. Failure shows a network error toast.
 */
package com.calsatra.android.serverrequest

import androidx.lifecycle.MutableLiveData
import com.calsatra.android.R
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.model.FeedbackRequest
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2
import com.calsatra.android.viewmodel2.BaseViewModel
import kotlinx.coroutines.withTimeout

class ServerRequestViewModel : BaseViewModel() {

    /**
     * Starts false and is only set to true, after a successful submit; nothing here resets it.
     */
    val submitResult = MutableLiveData(false)

    fun submitRequest(location: String, app: String, reason: String) {
        launchWithResult({
            // Caps the call at 6000 ms; withTimeout throws TimeoutCancellationException when time
            // runs out.
            withTimeout(6000L) {
                // A null country is sent as "-", so that field is never null.
                RetrofitManager.getApiService().submitFeedback(
                    DataStore2.deviceDetail, FeedbackRequest(
                        app = app,
                        country = DataStore2.getCountry() ?: "-",
                        isvip = if (DataStore2.isVipCheckPassed()) 1 else 0,
                        location = location,
                        reason = reason,
                    )
                )
            }
        }, { _, _ ->
            ToastUtils.showToast(DataStore2.getApplicationInstance(), R.string.feedback_thanks)
            submitResult.value = true
        }, {
            ToastUtils.showToast(DataStore2.getApplicationInstance(), R.string.network_error)
        }, showLoading = true)
    }
}
