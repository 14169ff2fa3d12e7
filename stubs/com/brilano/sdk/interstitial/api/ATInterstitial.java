// Stand-in for TopOn's interstitial (see com.brilano.sdk.core.api.ATSDK): load fills only after a test's
// ATSDK.fillNextLoad(); show reports shown then closed.
package com.brilano.sdk.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdStatusInfo;
import com.brilano.sdk.core.api.ATSDK;
import com.brilano.sdk.core.api.AdError;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo loaded;

    public ATInterstitial(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(ATInterstitialListener listener) { this.listener = listener; }

    public void load() {
        boolean fill = ATSDK.takeFill();
        ATSDK.post(() -> {
            if (fill) loaded = new ATAdInfo(placementId);
            if (listener == null) return;
            if (fill) listener.onInterstitialAdLoaded();
            else listener.onInterstitialAdLoadFail(new AdError("4001", "No fill"));
        });
    }

    public boolean isAdReady() { return loaded != null; }

    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(loaded != null, loaded); }

    /**
     * The activity is ignored and close follows show at once, whereas the SDK's interstitial opens
     * an ad screen and reports close only when that screen is dismissed.
     */
    public void show(Activity activity) {
        ATAdInfo info = loaded;
        loaded = null;
        if (listener == null) return;
        if (info == null) { listener.onInterstitialAdVideoError(new AdError("4001", "No fill")); return; }
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdClose(info);
    }
}
