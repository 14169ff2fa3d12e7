// Stand-in for TopOn's network adapter base (see com.brilano.sdk.core.api.ATSDK): no network adapter
// runs here, so its tracking eCPM is 0.
package com.brilano.sdk.core.api.bridge;

public abstract class ATBaseAdAdapter {
    public static class TrackingInfo {
        public double uv() { return 0.0; }
    }

    private final TrackingInfo trackingInfo = new TrackingInfo();

    public TrackingInfo getTrackingInfo() { return trackingInfo; }
}
