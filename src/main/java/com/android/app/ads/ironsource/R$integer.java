/*
 * Holds no integer resource IDs; the private constructor forbids instances.
 */
package com.android.app.ads.ironsource;

public final class R$integer {
    private R$integer() {
    }
}
