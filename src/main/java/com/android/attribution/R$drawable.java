/*
 * Empty holder class, not instantiable from outside because of its private constructor.
 */
package com.android.attribution;

public final class R$drawable {
    private R$drawable() {
    }
}
