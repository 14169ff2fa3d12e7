/*
 * Creates an Android ad services UpdateSignalsRequest.Builder from the given update Uri; the
 * caller finishes and builds the request.
 */
package com.calsatra.android.signals;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

public final class UpdateSignalsRequestFactory {
    public static UpdateSignalsRequest.Builder createBuilder(Uri updateUri) {
        return new UpdateSignalsRequest.Builder(updateUri);
    }
}
