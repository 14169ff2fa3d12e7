/*
 * Empty holder class whose private constructor stops outside instantiation.
 */
package com.android.attribution;

public final class R$string {
    private R$string() {
    }
}
