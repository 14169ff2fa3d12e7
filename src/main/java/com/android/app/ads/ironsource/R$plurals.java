/*
 * Holds no plurals resource IDs; the private constructor blocks instantiation.
 */
package com.android.app.ads.ironsource;

public final class R$plurals {
    private R$plurals() {
    }
}
