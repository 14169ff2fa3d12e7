/*
 * Holds no constants; a private constructor and final modifier allow no instances.
 */
package com.android.app.ads.aggregate;

public final class R$animator {
    private R$animator() {
    }
}
