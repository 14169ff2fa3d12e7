/*
 * Asks the ads SDK to build a query signal for an ad unit. generateQuery makes an AdRequest from
 * the factory and wraps the listener and config in a QueryInfoForwarder. That forwarder goes
 * inside an AdQueryCallback tagged with the ad unit id. QueryInfo.generate reports its result
 * later through that callback, not as a return value. generateQueryDefault does the same, using
 * the id that getAdUnitId gives for the ad type.
 */
package com.calsatra.android.th;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.calsatra.android.ih.QueryListener;
import com.calsatra.android.kh.AdType;
import com.calsatra.android.lh.QueryCollector;
import com.calsatra.android.lh.QueryCollectorBase;
import com.calsatra.android.lh.QueryConfig;
import com.calsatra.android.lh.QueryInfoForwarder;
import com.calsatra.android.rh.AdRequestFactory;

public class AdQueryGenerator extends QueryCollectorBase implements QueryCollector {
    private AdRequestFactory adRequestFactory;

    public AdQueryGenerator(AdRequestFactory adRequestFactory2) {
        this.adRequestFactory = adRequestFactory2;
    }

    @Override
    public void generateQuery(Context context, String adUnitId, AdType adFormat, QueryListener listener, QueryConfig config) {
        AdRequest request = this.adRequestFactory.createAdRequest();
        AdQueryCallback adQueryCallback = new AdQueryCallback(adUnitId, new QueryInfoForwarder<>(listener, config));
        QueryInfo.generate(context, toAdFormat(adFormat), request, adQueryCallback);
    }

    @Override
    public void generateQueryDefault(Context context, AdType adFormat, QueryListener listener, QueryConfig config) {
        generateQuery(context, getAdUnitId(adFormat), adFormat, listener, config);
    }

    /**
     * BANNER and REWARDED map to their own formats and every other AdType becomes INTERSTITIAL. A
     * null argument throws NullPointerException in the switch.
     */
    public AdFormat toAdFormat(AdType adFormat) {
        switch (adFormat) {
            case BANNER:
                return AdFormat.BANNER;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.INTERSTITIAL;
        }
    }
}
