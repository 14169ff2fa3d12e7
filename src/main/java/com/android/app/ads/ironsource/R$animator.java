/*
 * Holds no animator resource IDs; the private constructor blocks any instantiation.
 */
package com.android.app.ads.ironsource;

public final class R$animator {
    private R$animator() {
    }
}
