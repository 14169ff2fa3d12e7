/*
 * Offers a static method that takes no arguments and does nothing.
 */
package com.calsatra.android.signals;

public final class SignalsNoop {

    public static void doNothing() {
    }
}
