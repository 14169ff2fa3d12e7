package com.base.common;

/**
 * Drawables of this module; res/values/public.xml pins each value.
 */
public final class R$drawable {
    /** The progress dialog's window background. */
    public static final int a = 0x7f080700;
    /** The loading icon. */
    public static final int e = 0x7f080701;
}
