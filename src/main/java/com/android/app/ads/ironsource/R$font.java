/*
 * Holds no font resource IDs; its private constructor rules out any instance.
 */
package com.android.app.ads.ironsource;

public final class R$font {
    private R$font() {
    }
}
