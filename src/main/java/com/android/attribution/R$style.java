/*
 * Empty holder class; outside code cannot instantiate it past the private constructor.
 */
package com.android.attribution;

public final class R$style {
    private R$style() {
    }
}
