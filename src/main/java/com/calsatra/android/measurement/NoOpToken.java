/*
 * Provides a static method that accepts nothing and has no effect.
 */
package com.calsatra.android.measurement;

public final class NoOpToken {
    public static void noOp() {
    }
}
