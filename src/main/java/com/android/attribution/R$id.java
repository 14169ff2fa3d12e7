/*
 * Empty holder class with a private constructor blocking outside instantiation.
 */
package com.android.attribution;

public final class R$id {
    private R$id() {
    }
}
