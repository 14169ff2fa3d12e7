/*
 * No fields present; the private constructor prevents creating instances.
 */
package com.android.app.ads.aggregate;

public final class R$plurals {
    private R$plurals() {
    }
}
