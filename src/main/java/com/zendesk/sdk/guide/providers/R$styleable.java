/*
 * Exposes five fixed int arrays as static fields. The static initializer assigns each one once,
 * when the class is first used.
 */
package com.zendesk.sdk.guide.providers;

public final class R$styleable {
    /**
     * The arrays hold 5, 7, 10, 12 and 2 entries, in field order. The references are final, but
     * the array contents are not.
     */
    public static final int[] colorItem;
    public static final int[] fontProvider;
    public static final int[] fontItem;
    public static final int[] gradient;
    public static final int[] gradientItem;

    static {
        int[] iArr;
        iArr = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969278};
        colorItem = iArr;
        iArr = new int[]{2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153};
        fontProvider = iArr;
        iArr = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969145, 2130969154, 2130969155, 2130969156, 2130969975};
        fontItem = iArr;
        iArr = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        gradient = iArr;
        iArr = new int[]{16843173, 16844052};
        gradientItem = iArr;
    }

    /**
     * The private constructor blocks instantiation, so access goes through the static fields only.
     */
    private R$styleable() {}
}
