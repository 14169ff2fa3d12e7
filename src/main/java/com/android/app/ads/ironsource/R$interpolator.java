/*
 * Holds no interpolator resource IDs; the private constructor blocks instantiation.
 */
package com.android.app.ads.ironsource;

public final class R$interpolator {
    private R$interpolator() {
    }
}
