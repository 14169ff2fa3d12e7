/*
 * Contract for event filters: each reports an integer priority and judges one event from its type,
 * log type string, JSON body and basic data.
 */
package com.calsatra.android.v2;

import androidx.annotation.NonNull;

import com.bytedance.applog.event.EventBasicData;

import org.json.JSONObject;

public interface EventFilter {

    int getPriority();

    FilterResult filter(int eventType,
                        @NonNull String logTypeStr,
                        @NonNull final JSONObject eventJson,
                        @NonNull EventBasicData basicData);
}
