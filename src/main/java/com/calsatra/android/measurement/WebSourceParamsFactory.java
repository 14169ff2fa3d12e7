/*
 * Wraps the WebSourceParams.Builder constructor, passing the registration URI straight to the
 * Android measurement builder.
 */
package com.calsatra.android.measurement;

import android.adservices.measurement.WebSourceParams;
import android.net.Uri;

public final class WebSourceParamsFactory {
    public static WebSourceParams.Builder createWebSourceParamsBuilder(Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }
}
