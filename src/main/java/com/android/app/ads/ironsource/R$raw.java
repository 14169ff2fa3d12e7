/*
 * Holds no raw resource IDs; the private constructor forbids any instance.
 */
package com.android.app.ads.ironsource;

public final class R$raw {
    private R$raw() {
    }
}
