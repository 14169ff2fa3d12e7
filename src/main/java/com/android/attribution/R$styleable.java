/*
 * Holds five public static int arrays of fixed values, read statically, since the private
 * constructor prevents creating instances from outside. Some values appear in more than one array.
 */
package com.android.attribution;

public final class R$styleable {
    public static final int[] ARRAY_A = {16843173, 16843551, 16844359, 2130968630, 2130969278};
    public static final int[] ARRAY_B = {2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153};
    public static final int[] ARRAY_C = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969145, 2130969154, 2130969155, 2130969156, 2130969975};
    public static final int[] ARRAY_D = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ARRAY_E = {16843173, 16844052};

    private R$styleable() {
    }
}
