/*
 * Contains no constants; final and private-constructed, so never instantiated externally.
 */
package com.android.app.ads.aggregate;

public final class R$interpolator {
    private R$interpolator() {
    }
}
