/*
 * Hands callers a new, empty DeletionRequest.Builder from the Android measurement API.
 */
package com.calsatra.android.measurement;

import android.adservices.measurement.DeletionRequest;

public final class DeletionRequestFactory {
    public static DeletionRequest.Builder createDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }
}
