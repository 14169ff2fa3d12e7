/*
 * Passes every purchase result it receives to BillingManager.onAckResult, with null as the first
 * argument; the constructor argument is not kept.
 */
package com.calsatra.android.ads5;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calsatra.android.billing.BillingCallbackHost;
import com.calsatra.android.billing.PurchaseCallback;

public final class PurchaseRestoreListener implements PurchaseCallback {
    public PurchaseRestoreListener(BillingCallbackHost activity) {
    }

    @Override // com.calsatra.android.billing.PurchaseCallback
    public final void onPurchaseResult(BillingResult result, Purchase purchase) {
        BillingManager.onAckResult(null, result, purchase);
    }
}
