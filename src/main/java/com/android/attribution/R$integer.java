/*
 * Empty holder class; a private constructor keeps it from being instantiated.
 */
package com.android.attribution;

public final class R$integer {
    private R$integer() {
    }
}
