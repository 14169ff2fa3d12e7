/*
 * Holds no array resource IDs; the private constructor rules out any instance.
 */
package com.android.app.ads.ironsource;

public final class R$array {
    private R$array() {
    }
}
