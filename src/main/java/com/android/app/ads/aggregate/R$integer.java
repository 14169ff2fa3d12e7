/*
 * Final holder with no fields; the private constructor blocks instances.
 */
package com.android.app.ads.aggregate;

public final class R$integer {
    private R$integer() {
    }
}
