/*
 * Empty holder class; the private constructor prevents instantiation from outside.
 */
package com.android.attribution;

public final class R$attr {
    private R$attr() {
    }
}
