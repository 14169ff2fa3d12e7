/*
 * Empty final holder; the private constructor permits no instances.
 */
package com.android.app.ads.aggregate;

public final class R$font {
    private R$font() {
    }
}
