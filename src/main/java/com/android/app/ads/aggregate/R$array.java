/*
 * Empty holder; its private constructor blocks instances from outside the class.
 */
package com.android.app.ads.aggregate;

public final class R$array {
    private R$array() {
    }
}
