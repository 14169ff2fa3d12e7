/*
 * Offers a single static method whose body is empty.
 */
package com.calsatra.android.measurement;

public final class NoOpPlaceholder {
    public static void noOp() {
    }
}
