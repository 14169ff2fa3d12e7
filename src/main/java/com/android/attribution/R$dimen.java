/*
 * Empty holder class; its private constructor prevents outside instantiation.
 */
package com.android.attribution;

public final class R$dimen {
    private R$dimen() {
    }
}
