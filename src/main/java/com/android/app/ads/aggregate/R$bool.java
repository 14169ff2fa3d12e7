/*
 * No constants here; final plus a private constructor leave nothing to instantiate.
 */
package com.android.app.ads.aggregate;

public final class R$bool {
    private R$bool() {
    }
}
