/*
 * Exposes one static no-argument method that performs no work.
 */
package com.calsatra.android.measurement;

public final class NoOpStub {
    public static void noOp() {
    }
}
