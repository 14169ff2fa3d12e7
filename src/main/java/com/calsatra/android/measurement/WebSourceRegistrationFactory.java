package com.calsatra.android.measurement;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebSourceRegistrationFactory {
    /**
     * Creates a builder for {@link WebSourceRegistrationRequest}.
     * @return A new {@link WebSourceRegistrationRequest.Builder}.
     */
    public static WebSourceRegistrationRequest.Builder createWebSourceRegistrationBuilder(
            List sourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(sourceParams, topOriginUri);
    }
}
