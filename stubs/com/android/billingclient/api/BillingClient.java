// Stand-in for Google Play Billing (com.android.billingclient:billing; no single served version has every
// call the app makes: SkuDetails beside QueryProductDetailsResult and enableAutoServiceReconnection).
// No store runs on this host: the client connects at once to a store that knows the products of products.tsv
// (beside this file) and answers each product query from its ids and type; purchase queries answer unpaid
// (nothing owned) and a purchase flow ends failed (ERROR: the user cannot pay here). Only a test's own call to
// TestStore.offer / TestStore.payNextFlow changes a product's offer or hands the app a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The store behind every client: products.tsv's products; only tests call its hooks. */
    public static final class TestStore {
        static final List<ProductDetails> known = load();
        static final List<ProductDetails> offered = Collections.synchronizedList(new ArrayList<>());
        static final List<Purchase> ownedInApp = Collections.synchronizedList(new ArrayList<>());
        static final List<Purchase> ownedSubs = Collections.synchronizedList(new ArrayList<>());
        static Purchase nextPurchase;

        /** A subscription has its base plan, and with trial days also a free-trial offer; prices in USD. */
        private static List<ProductDetails> load() {
            List<ProductDetails> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    BillingClient.class.getResourceAsStream("products.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\t");
                    String price = "$" + f[3];
                    long micros = Math.round(Double.parseDouble(f[3]) * 1_000_000);
                    if (ProductType.INAPP.equals(f[1])) {
                        list.add(new ProductDetails(f[0], f[1], new ProductDetails.OneTimePurchaseOfferDetails(price, micros, "USD"), null));
                        continue;
                    }
                    ProductDetails.PricingPhase paid = new ProductDetails.PricingPhase(price, micros, "USD");
                    List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
                    offers.add(new ProductDetails.SubscriptionOfferDetails(f[0] + ":base", new ProductDetails.PricingPhases(Collections.singletonList(paid))));
                    if (!"0".equals(f[4])) offers.add(new ProductDetails.SubscriptionOfferDetails(f[0] + ":trial" + f[4],
                            new ProductDetails.PricingPhases(Arrays.asList(new ProductDetails.PricingPhase("Free", 0L, "USD"), paid))));
                    list.add(new ProductDetails(f[0], f[1], null, offers));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing stand-in: products.tsv", e);
            }
            return list;
        }

        /** Test hook: the store offers this product (in place of a known product with its id). */
        public static void offer(ProductDetails details) { offered.add(details); }

        /** Test hook: the next purchase flow ends paid with this purchase, which is owned from then on. */
        public static void payNextFlow(Purchase purchase) { nextPurchase = purchase; }

        /** Test hook: back to an empty store. */
        public static void reset() { offered.clear(); ownedInApp.clear(); ownedSubs.clear(); nextPurchase = null; }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public Builder enableAutoServiceReconnection() { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        if (!TestStore.offered.contains(details) && !TestStore.known.contains(details)) return result(BillingResponseCode.ITEM_UNAVAILABLE);
        Purchase paid = TestStore.nextPurchase;
        TestStore.nextPurchase = null;
        if (paid != null) (ProductType.SUBS.equals(details.getProductType()) ? TestStore.ownedSubs : TestStore.ownedInApp).add(paid);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (paid != null) listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(paid));
            else listener.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        });
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            List<ProductDetails> byTest;
            synchronized (TestStore.offered) { byTest = new ArrayList<>(TestStore.offered); }
            for (List<ProductDetails> source : Arrays.asList(byTest, TestStore.known)) {
                ProductDetails d = source.stream().filter(x -> x.getProductId().equals(p.getProductId())
                        && x.getProductType().equals(p.getProductType())).findFirst().orElse(null);
                if (d != null) { found.add(d); break; }
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = ProductType.SUBS.equals(params.getProductType()) ? TestStore.ownedSubs : TestStore.ownedInApp;
        synchronized (owned) {
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
        }
    }
}
