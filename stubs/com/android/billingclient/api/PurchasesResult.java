// Stand-in for Google Play Billing (com.android.billingclient:billing; no single served version has every
// call the app makes: SkuDetails beside QueryProductDetailsResult and enableAutoServiceReconnection).
package com.android.billingclient.api;

import java.util.List;

public final class PurchasesResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
        this.billingResult = billingResult;
        this.purchasesList = purchasesList;
    }

    public BillingResult getBillingResult() { return billingResult; }
    public List<Purchase> getPurchasesList() { return purchasesList; }
}
