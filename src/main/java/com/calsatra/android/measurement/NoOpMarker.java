/*
 * Offers one static method that takes nothing and does nothing.
 */
package com.calsatra.android.measurement;

public final class NoOpMarker {
    public static void noOp() {
    }
}
