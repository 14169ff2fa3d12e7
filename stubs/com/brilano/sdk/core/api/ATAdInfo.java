// Stand-in for TopOn's ad info (see com.brilano.sdk.core.api.ATSDK).
package com.brilano.sdk.core.api;

import java.util.HashMap;
import java.util.Map;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }
    /**
     * Every ad gets fixed zero or empty values here, unlike TopOn, which reports the network that
     * filled the ad.
     */
    public int getNetworkFirmId() { return 0; }
    public String getNetworkName() { return ""; }
    public String getFormat() { return "Interstitial"; }
    public String getAdsourceId() { return ""; }
    public String getNetworkPlacementId() { return ""; }
    public String getShowId() { return ""; }
    public double getEcpm() { return 0.0; }
    public Map<String, Object> getExtInfoMap() { return new HashMap<>(); }

    @Override
    public String toString() { return "ATAdInfo(" + placementId + ")"; }
}
