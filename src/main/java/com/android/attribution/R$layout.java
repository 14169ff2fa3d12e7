/*
 * Empty holder class, made non-instantiable from outside by its private constructor.
 */
package com.android.attribution;

public final class R$layout {
    private R$layout() {
    }
}
