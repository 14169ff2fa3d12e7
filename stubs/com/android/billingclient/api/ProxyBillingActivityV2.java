// Stand-in for Google Play Billing (com.android.billingclient:billing; no single served version has every
// call the app makes: SkuDetails beside QueryProductDetailsResult and enableAutoServiceReconnection).
// The store's newer purchase screen, which the app only recognises.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivityV2 extends Activity {}
