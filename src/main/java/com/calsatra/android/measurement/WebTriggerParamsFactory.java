/*
 * Wraps the WebTriggerParams.Builder constructor, passing the registration URI straight to the
 * Android measurement builder.
 */
package com.calsatra.android.measurement;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public final class WebTriggerParamsFactory {
    public static WebTriggerParams.Builder createWebTriggerParamsBuilder(Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }
}
