/*
 * Adapts the ads SDK's query-info callback to a QueryInfoListener. A failure passes its error
 * string straight through. A success passes the ad unit id given at construction, the query string
 * and the QueryInfo object.
 */
package com.calsatra.android.th;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;
import com.calsatra.android.lh.QueryInfoListener;

public class AdQueryCallback extends QueryInfoGenerationCallback {
    private String adUnitId;
    private QueryInfoListener listener;

    public AdQueryCallback(String adUnitId2, QueryInfoListener listener2) {
        this.adUnitId = adUnitId2;
        this.listener = listener2;
    }

    @Override
    public void onFailure(String error) {
        this.listener.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        this.listener.onSuccess(this.adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
