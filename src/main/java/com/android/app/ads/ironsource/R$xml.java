/*
 * Holds no xml resource IDs; the private constructor prevents any instance.
 */
package com.android.app.ads.ironsource;

public final class R$xml {
    private R$xml() {
    }
}
