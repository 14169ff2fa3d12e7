/*
 * Holds nothing; the private constructor keeps the final class uninstantiable.
 */
package com.android.app.ads.aggregate;

public final class R$xml {
    private R$xml() {
    }
}
