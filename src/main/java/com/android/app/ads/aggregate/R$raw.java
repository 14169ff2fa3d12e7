/*
 * Empty final class; only its private constructor exists.
 */
package com.android.app.ads.aggregate;

public final class R$raw {
    private R$raw() {
    }
}
