// Stand-in for Google Play Billing (com.android.billingclient:billing; no single served version has every
// call the app makes: SkuDetails beside QueryProductDetailsResult and enableAutoServiceReconnection).
// The older product description, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException { json = new JSONObject(jsonSkuDetails); }

    public String getPrice() { return json.optString("price"); }
}
