/*
 * Holds no boolean resource IDs; the private constructor blocks any instance.
 */
package com.android.app.ads.ironsource;

public final class R$bool {
    private R$bool() {
    }
}
