package com.base.common;

/**
 * Styles of this module; res/values/public.xml pins each value.
 */
public final class R$style {
    /** The progress dialog's theme. */
    public static final int a = 0x7f130600;
}
