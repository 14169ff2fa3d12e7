/*
 * Empty holder class whose private constructor blocks outside instantiation.
 */
package com.android.attribution;

public final class R$color {
    private R$color() {
    }
}
