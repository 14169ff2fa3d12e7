/*
 * Returns a new WebTriggerRegistrationRequest.Builder for the given trigger parameter list and
 * registration origin. Any checking of those arguments is left to the Android builder's
 * constructor; the raw List type means element types are not checked here.
 */
package com.calsatra.android.measurement;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebTriggerRegistrationFactory {
    /**
     * Creates a builder for {@link WebTriggerRegistrationRequest}.
     * @return A new {@link WebTriggerRegistrationRequest.Builder}.
     */
    public static WebTriggerRegistrationRequest.Builder createWebTriggerRegistrationBuilder(
            List triggerParams, Uri registrationOrigin) {
        return new WebTriggerRegistrationRequest.Builder(triggerParams, registrationOrigin);
    }
}
