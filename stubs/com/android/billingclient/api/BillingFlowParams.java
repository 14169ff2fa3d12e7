// Stand-in for Google Play Billing (com.android.billingclient:billing; no single served version has every
// call the app makes: SkuDetails beside QueryProductDetailsResult and enableAutoServiceReconnection).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private final String obfuscatedAccountId;
    private final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(String obfuscatedAccountId, List<ProductDetailsParams> list) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.productDetailsParamsList = list;
    }

    public String getObfuscatedAccountId() { return obfuscatedAccountId; }
    public List<ProductDetailsParams> getProductDetailsParamsList() { return productDetailsParamsList; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String obfuscatedAccountId;
        private List<ProductDetailsParams> list;

        public Builder setObfuscatedAccountId(String id) { obfuscatedAccountId = id; return this; }
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { this.list = list; return this; }
        /**
         * Accepts a null or empty product list, whereas Play Billing's build throws
         * IllegalArgumentException when no product details are given.
         */
        public BillingFlowParams build() { return new BillingFlowParams(obfuscatedAccountId, list); }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;
        private final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public ProductDetails getProductDetails() { return productDetails; }
        public String getOfferToken() { return offerToken; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails details) { productDetails = details; return this; }
            public Builder setOfferToken(String token) { offerToken = token; return this; }
            /**
             * Accepts null product details, or a subscription without an offer token, where Play
             * Billing's build throws.
             */
            public ProductDetailsParams build() { return new ProductDetailsParams(productDetails, offerToken); }
        }
    }
}
